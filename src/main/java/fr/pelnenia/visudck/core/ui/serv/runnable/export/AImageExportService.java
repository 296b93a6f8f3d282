package fr.pelnenia.visudck.core.ui.serv.runnable.export;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import fr.pelnenia.civa.ApplicationManager;
import fr.pelnenia.visudck.core.ui.AViewControl;

/**
 * Writes the image of a view to a PNG file the user chooses.
 */
public abstract class AImageExportService extends AExportService {

	/**
	 * The folder of the last exported file, where the next choice starts.
	 */
	public static File LAST_DIRECTORY = null;

	protected AImageExportService() {
		this(null);
	}

	protected AImageExportService(AViewControl view) {
		super(view);
	}

	/**
	 * A name without the .png extension gets it.
	 */
	@Override
	public void export() {
		JFileChooser chooser = new JFileChooser(LAST_DIRECTORY);
		chooser.setFileFilter(new FileNameExtensionFilter("PNG", "png"));
		if (chooser.showSaveDialog(ApplicationManager.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (!file.getName().toLowerCase().endsWith(".png")) {
				file = new File(file.getPath() + ".png");
			}
			LAST_DIRECTORY = file.getParentFile();
			try {
				ImageIO.write(getImage(), "png", file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
