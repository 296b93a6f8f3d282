/*
 * Puts a view's image on the system clipboard: export wraps getImage in a private Transferable
 * that offers only the image flavor, and the clipboard reads the image back through
 * getTransferData.
 */
package fr.pelnenia.visudck.core.ui.serv.runnable.export;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import fr.pelnenia.visudck.core.ui.AViewControl;

/**
 * Copies the image of a view to the system clipboard.
 */
public abstract class AClipBoardService extends AExportService {

	protected AClipBoardService(AViewControl view) {
		super(view);
	}

	@Override
	public void export() {
		// The owner argument is null, so this service gets no notice when another copy replaces
		// the image.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(getImage()), null);
	}

	private static final class ImageSelection implements Transferable {

		private final Image image;

		ImageSelection(Image image) {
			this.image = image;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			// Any flavor other than imageFlavor is refused with the standard exception, as the
			// Transferable contract requires.
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return image;
		}
	}
}
