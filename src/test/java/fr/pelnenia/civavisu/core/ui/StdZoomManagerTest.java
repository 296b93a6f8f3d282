/*
 * Checks that the isometric mode of StdZoomManager widens the user bounds along one axis, around
 * its centre, so both axes get the same pixels per unit while the other axis keeps its bounds.
 */
package fr.pelnenia.civavisu.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.AffineTransform;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

class StdZoomManagerTest {

	@Test
	void isoLayoutWidensTheAxisWithTheLongerUnit() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			StdZoomManager zm = new StdZoomManager();
			zm.setExternalUserBounds(new RectangularArea(0., 0., 10., 10.));
			zm.setIsometric(true);

			// 20 px per x unit against 10 per y unit: x is widened around its centre to 20 units.
			CoordContext ctx = zm.getValue().computeCoordContext(new IntDimension(200, 100), null, new AffineTransform(), null);
			assertEquals(-5., ctx.getXmin(), 1e-9);
			assertEquals(15., ctx.getXmax(), 1e-9);
			assertEquals(0., ctx.getYmin(), 1e-9);
			assertEquals(10., ctx.getYmax(), 1e-9);

			// 100 px over 10 x units gives 10 px a unit, against 20 px per y unit, so y is widened
			// to 20 units around its centre 5, giving -5..15, and x keeps 0..10.
			ctx = zm.getValue().computeCoordContext(new IntDimension(100, 200), null, new AffineTransform(), null);
			assertEquals(0., ctx.getXmin(), 1e-9);
			assertEquals(-5., ctx.getYmin(), 1e-9);
			assertEquals(15., ctx.getYmax(), 1e-9);
		});
	}
}
