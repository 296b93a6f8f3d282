/*
 * Renders a ColTblView of a linear ramp colour map into an image. It checks the palette colours,
 * the cursor lines at the ramp min and max, and that both the view and the ramp follow a change of
 * the domain node.
 */
package fr.pelnenia.civavisu.core.ui.ctbl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.graph.ctbl.RampColorMapNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

class ColTblViewTest {

	/**
	 * Colour that pixels of the min and max cursor lines are compared against.
	 */
	private static final Color CURSOR = new Color(0, 187, 226);

	/**
	 * Looks at column 30 on row y and on the rows just above and below, so a line one pixel off
	 * still counts; a pixel matches when its red is under 40 and its green and blue are each
	 * within 40 of CURSOR.
	 */
	private static boolean hasCursorRow(BufferedImage img, int y) {
		for (int row = y - 1; row <= y + 1; row++) {
			Color c = new Color(img.getRGB(30, row));
			if (c.getRed() < 40 && Math.abs(c.getGreen() - CURSOR.getGreen()) < 40
					&& Math.abs(c.getBlue() - CURSOR.getBlue()) < 40) {
				return true;
			}
		}
		return false;
	}

	@Test
	void paintsThePaletteAndBothCursorsAndFollowsTheDomain() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ValueNode<Interval> domain = new ValueNode<Interval>(new Interval(0., 100.));
			RampColorMapNode map = new RampColorMapNode(domain, null, 0,
					new IRampColorMap.RampShape[] { IRampColorMap.RampShape.LINEAR }, 0);
			// Ramp 20..80 in a 0..100 domain: over the 100-pixel-high view, high values sit at the
			// top, so the max cursor is expected near row 20 and the min cursor near row 80.
			map.getRampNode().getMinNode().setValue(20.);
			map.getRampNode().getMaxNode().setValue(80.);
			ColTblView view = new ColTblView(map, null);
			view.setSize(40, 100);
			BufferedImage img = view.getBufferedImage();

			// Values above the ramp max (top rows) take the last colour, below its min the first.
			assertEquals(Color.RED.getRGB(), img.getRGB(30, 10));
			assertEquals(Color.BLUE.getRGB(), img.getRGB(30, 90));
			// Row 50 is the middle of the ramp, where a strong green is required.
			Color mid = new Color(img.getRGB(30, 50));
			assertTrue(mid.getGreen() > 200, mid.toString());
			assertTrue(hasCursorRow(img, 20), "max cursor");
			assertTrue(hasCursorRow(img, 80), "min cursor");

			// Narrowing the domain to 0..50 must flip the context to y 50 at ymin and 0 at ymax,
			// and bring the ramp max from 80 down to 50, the new domain top.
			domain.setValue(new Interval(0., 50.));
			assertEquals(50., view.getCoordContext().getYmin());
			assertEquals(0., view.getCoordContext().getYmax());
			assertEquals(50., map.getRampNode().getMaxNode().getValue());
		});
	}
}
