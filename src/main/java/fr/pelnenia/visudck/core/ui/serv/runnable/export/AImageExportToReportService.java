package fr.pelnenia.visudck.core.ui.serv.runnable.export;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import fr.pelnenia.civavisu.us.common.rapport.model.Rapport;
import fr.pelnenia.civavisu.us.common.rapport.model.RapportImageItem;
import fr.pelnenia.visudck.core.ui.AViewControl;

/**
 * Adds the image of a view to the program's report, as an image item whose file lasts as long
 * as the program.
 */
public abstract class AImageExportToReportService extends AExportService {

	protected AImageExportToReportService(AViewControl view) {
		super(view);
	}

	@Override
	public void export() {
		try {
			File file = File.createTempFile("rapport", ".png");
			file.deleteOnExit();
			ImageIO.write(getImage(), "png", file);
			Rapport.getInstance().addItem(new RapportImageItem(file.getPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
