package fr.pelnenia.civavisu.us.ibst.data.echody;

import fr.pelnenia.civavisu.mt.common.algo.Cell;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.visudck.us.ibst.graph.IAlgoResult;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * The echo-dynamic curves of a scan: the maximum absolute amplitude of its cells in each column,
 * along the horizontal user axis, and in each row, along the vertical one; a curve joins the
 * columns or rows that hold cells.
 */
public class EchoDynAlgoResult {

	private final Path2D curveH = new Path2D.Double();

	private final Path2D curveV = new Path2D.Double();

	public EchoDynAlgoResult(IAlgoResult res) throws NoninvertibleTransformException {
		IGrid<?, ? extends ICellData> grid = res.getGrid();
		double[] ampH = new double[grid.getWidth()];
		double[] ampV = new double[grid.getHeight()];
		Arrays.fill(ampH, Double.NaN);
		Arrays.fill(ampV, Double.NaN);
		for (Cell<? extends ICellData> cell : grid.getCells()) {
			if (cell.getI() >= 0 && cell.getJ() >= 0 && cell.getI() < ampH.length && cell.getJ() < ampV.length) {
				double a = Math.abs(cell.getData().getAmplitude());
				ampH[cell.getI()] = Double.isNaN(ampH[cell.getI()]) ? a : Math.max(a, ampH[cell.getI()]);
				ampV[cell.getJ()] = Double.isNaN(ampV[cell.getJ()]) ? a : Math.max(a, ampV[cell.getJ()]);
			}
		}
		AffineTransform draw2User = res.getCoordContext().getUser2DrawTransform().createInverse();
		trace(curveH, ampH, draw2User, true);
		trace(curveV, ampV, draw2User, false);
	}

	private static void trace(Path2D curve, double[] amp, AffineTransform draw2User, boolean horizontal) {
		boolean down = false;
		for (int k = 0; k < amp.length; k++) {
			if (Double.isNaN(amp[k])) {
				continue;
			}
			Point2D p = draw2User.transform(horizontal ? new Point2D.Double(k + .5, 0) : new Point2D.Double(0, k + .5), null);
			double x = horizontal ? p.getX() : amp[k];
			double y = horizontal ? amp[k] : p.getY();
			if (down) {
				curve.lineTo(x, y);
			} else {
				curve.moveTo(x, y);
				down = true;
			}
		}
	}

	/**
	 * @return the curve of the columns: at each user x, the amplitude as y
	 */
	public Path2D getCurveH() {
		return curveH;
	}

	/**
	 * @return the curve of the rows: at each user y, the amplitude as x
	 */
	public Path2D getCurveV() {
		return curveV;
	}
}
