package fr.pelnenia.visudck.core.ui.serv.runnable.export;

import java.awt.image.BufferedImage;

import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.core.ui.serv.runnable.ARunnableService;

/**
 * Exports the image of a view. The view is null only for a subclass that overrides export.
 */
public abstract class AExportService extends ARunnableService {

	private final AViewControl view;

	protected AExportService(AViewControl view) {
		this.view = view;
	}

	public abstract void export();

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public final void run() {
		export();
	}

	protected final BufferedImage getImage() {
		return view.getBufferedImage();
	}
}
