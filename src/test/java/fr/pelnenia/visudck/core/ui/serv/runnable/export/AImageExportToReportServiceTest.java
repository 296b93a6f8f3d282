/*
 * Runs the image export service twice on a view that returns a 4×3 image. It checks that the
 * report grows by two image items and that each image is written to its own file.
 */
package fr.pelnenia.visudck.core.ui.serv.runnable.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.us.common.rapport.model.ARapportItem;
import fr.pelnenia.civavisu.us.common.rapport.model.Rapport;
import fr.pelnenia.civavisu.us.common.rapport.model.RapportItemCategory;
import fr.pelnenia.visudck.core.ui.AViewControl;

class AImageExportToReportServiceTest {

	@Test
	void eachExportAddsTheViewImageToTheReport() throws Exception {
		AViewControl view = new AViewControl() {

			@Override
			public BufferedImage getBufferedImage() {
				// A 4×3 RGB image lets the test check the width of the saved file.
				return new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
			}
		};
		AImageExportToReportService service = new AImageExportToReportService(view) {
		};
		// The report is a shared singleton, so its size is compared with the count taken before
		// the runs.
		int before = Rapport.getInstance().getItems().size();
		service.run();
		service.run();
		List<ARapportItem<?>> items = Rapport.getInstance().getItems();
		assertEquals(before + 2, items.size());
		ARapportItem<?> item = items.get(before + 1);
		assertEquals(RapportItemCategory.IMAGE, item.getCategory());
		assertEquals("Image", item.getName());
		// The two exports must not share a path, so the second does not overwrite the first.
		assertNotEquals(items.get(before).getImagePath(), item.getImagePath());
		// Reading the file back shows the image was written with its width of 4.
		assertEquals(4, ImageIO.read(new File(item.getImagePath())).getWidth());
	}
}
