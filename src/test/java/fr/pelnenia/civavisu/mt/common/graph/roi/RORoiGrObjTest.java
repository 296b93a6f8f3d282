/*
 * Checks that an RORoiGrObj added to a CvView paints its rectangle in its colour and asks the view
 * to repaint when its rectangle node gets a new value. The view counts repaint requests instead of
 * queuing them. paint() renders the view straight into an image, so pixels can be read at once on
 * the event thread.
 */
package fr.pelnenia.civavisu.mt.common.graph.roi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civa.dn.rect.IRORectValueNode;
import fr.pelnenia.civa.dn.rect.Rect;
import fr.pelnenia.civavisu.core.ui.CvView;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.ConstValueNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g2d.Point2d;

class RORoiGrObjTest {

	/**
	 * Exposes the corners of the current Rect as constant nodes built afresh at each call, so a
	 * returned corner node does not follow later changes of the rectangle.
	 */
	static class RectNode extends ValueNode<Rect> implements IRORectValueNode {
		RectNode(Rect r) {
			super(r);
		}

		@Override
		public IROValueNode<Point2d> getPoint1Node() {
			return new ConstValueNode<Point2d>(getValue().getPoint1());
		}

		@Override
		public IROValueNode<Point2d> getPoint2Node() {
			return new ConstValueNode<Point2d>(getValue().getPoint2());
		}
	}

	/**
	 * Unit node with no allowed names and no initial value; the same instance is passed for both
	 * unit arguments.
	 */
	static class UnitNode extends ValueNode<IUnit> implements IUnitNode {
		@Override
		public String[] getAllowedUnitNames() {
			return new String[0];
		}

		@Override
		public void setUnit(String name) {
		}
	}

	/**
	 * Draws the whole view into a new 100 by 100 RGB image and returns that image.
	 */
	private static BufferedImage paint(CvView view) {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		view.paint(img.createGraphics());
		return img;
	}

	@Test
	void redrawsWhenItsRectangleNodeChanges() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AtomicInteger repaints = new AtomicInteger();
			// Each repaint request through this overload is counted instead of being scheduled.
			CvView view = new CvView(null) {
				@Override
				public void repaint(long tm, int x, int y, int width, int height) {
					repaints.incrementAndGet();
				}
			};
			view.setDoubleBuffered(false);
			view.setSize(100, 100);
			// User coordinates 0..100 on both axes over 100 pixels, so the rectangle 10..30 covers
			// pixel (20, 20).
			view.setUserCoord(0., 100., 0., 100.);
			RectNode rect = new RectNode(new Rect(new Point2d(10., 10.), new Point2d(30., 30.)));
			UnitNode unit = new UnitNode();
			view.addGraphic(new RORoiGrObj(rect, new ValueNode<Boolean>(true), new ValueNode<Boolean>(true), unit, unit,
					new ValueNode<Boolean>(false), new ValueNode<Boolean>(true), Color.RED));
			assertEquals(Color.RED.getRGB(), paint(view).getRGB(20, 20));

			int before = repaints.get();
			// Moving the rectangle to 60..80 must clear the red at (20, 20) and show it at (75,
			// 65).
			rect.setValue(new Rect(new Point2d(60., 60.), new Point2d(80., 80.)));
			// The change of the rectangle node must have raised at least one repaint request.
			assertTrue(repaints.get() > before);
			BufferedImage img = paint(view);
			assertNotEquals(Color.RED.getRGB(), img.getRGB(20, 20));
			assertEquals(Color.RED.getRGB(), img.getRGB(75, 65));
		});
	}
}
