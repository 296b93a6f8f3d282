/*
 * Checks that MinMaxLabelGrObj writes its labels in inches when the application's distance unit
 * preference is INCH, even when its unit node holds millimetres. labels() draws the labels of a
 * map on a white image and returns its pixels. The test compares three drawings: with mm, with a
 * mm-to-inch unit, and with mm under the INCH preference. The preference lives in the shared
 * application model, so it is set back to MM in a finally block.
 */
package fr.pelnenia.civavisu.core.ui.ctbl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.graph.ctbl.RampColorMapNode;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.common.util.units.MmUnit;
import fr.pelnenia.impact.application.GekkoUtil;
import fr.pelnenia.impact.imagerie.ibst.unit.MmToInchUnit;
import fr.pelnenia.impact.uimodel.EnumUnit;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

class MinMaxLabelGrObjTest {

	static final IUnit MM = MmUnit.getInstance();

	/**
	 * Minimal unit node whose only allowed name is that of its current unit; setUnit does nothing,
	 * so the unit changes only through setValue.
	 */
	static class UnitNode extends ValueNode<IUnit> implements IUnitNode {
		UnitNode(IUnit unit) {
			super(unit);
		}

		@Override
		public String[] getAllowedUnitNames() {
			return new String[] { getValue().getName() };
		}

		@Override
		public void setUnit(String name) {
		}
	}

	/**
	 * @return the pixels of the labels drawn after a change of the unit node
	 */
	private static int[] labels(RampColorMapNode map, IUnit unit) {
		UnitNode unitNode = new UnitNode(unit);
		MinMaxLabelGrObj labels = new MinMaxLabelGrObj(map, unitNode);
		// The value is set once the label object exists, so the drawing happens after a unit node
		// update, as the method's description states.
		unitNode.setValue(unit);
		// User area x 0..1 and y from 254 down to 0 on 100 by 200 pixels, matching the 0..254
		// domain of the map; 254 mm is 10 inches, so inch labels read differently from mm ones.
		CoordContext ctx = new CoordContext(new RectangularArea(0., 254., 1., 0.), new IntDimension(100, 200),
				new CoordContext.MarginDimension(0, 60, 0, 0), new AffineTransform());
		BufferedImage img = new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 200);
		labels.draw(g, ctx);
		g.dispose();
		// Returns every pixel row by row, 100 per row, so two drawings can be compared as flat
		// arrays.
		return img.getRGB(0, 0, 100, 200, null, 0, 100);
	}

	@Test
	void millimetresAreWrittenInInchesWhenTheDistancePreferenceIsInch() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RampColorMapNode map = new RampColorMapNode(new ValueNode<Interval>(new Interval(0., 254.)), null, 0,
					new IRampColorMap.RampShape[] { IRampColorMap.RampShape.LINEAR }, 0);
			IValueNode<EnumUnit> pref = GekkoUtil.getApplication().getImpactModelFacade().getPreferencesNode()
					.getDistanceUnitNode();
			int[] mm = labels(map, MM);
			int[] inch = labels(map, new MmToInchUnit(MM));
			// The mm and inch drawings must differ, otherwise the equality check below would prove
			// nothing.
			assertFalse(Arrays.equals(mm, inch));
			pref.setValue(EnumUnit.INCH);
			// The finally block restores MM so that later code sharing the application model does
			// not see INCH.
			try {
				assertArrayEquals(inch, labels(map, MM));
			} finally {
				pref.setValue(EnumUnit.MM);
			}
		});
	}
}
