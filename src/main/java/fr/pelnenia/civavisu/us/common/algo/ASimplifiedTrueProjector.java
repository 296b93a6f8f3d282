package fr.pelnenia.civavisu.us.common.algo;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.mt.common.algo.ABaseGridAlgo;
import fr.pelnenia.civavisu.mt.common.algo.CellCoord;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.mt.common.algo.IProjector;
import fr.pelnenia.civavisu.mt.common.algo.RectShape;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Projects the 3D point of an acquisition to the image plane, in user image coordinates, then to
 * the pixel of the drawing area, which is the cell. The kernel is the acquisition's spot in
 * pixels, from the projection of one corner to that of the other, so that spots that meet in the
 * specimen meet in the image.
 */
public abstract class ASimplifiedTrueProjector implements IProjector<DataAcquisition> {

	private final double depthRef;

	private final AffineTransform user2Image;

	private final Point2D pt = new Point2D.Double();

	private final Point2D corner = new Point2D.Double();

	private final Point2D otherCorner = new Point2D.Double();

	protected ASimplifiedTrueProjector(double depthRef, CoordContext ctx) {
		this.depthRef = depthRef;
		user2Image = ctx.getUser2DrawImageTransform();
	}

	/**
	 * @param dataAcq the acquisition, whose depth may be set; null for a point that only is
	 * projected
	 * @param pt receives the point in user image coordinates
	 * @return false to reject the point
	 */
	protected abstract boolean getProjection(double x, double y, double z, DataAcquisition dataAcq, double depthRef,
			Point2D pt);

	@Override
	public void fonctionProjection(IGrid<DataAcquisition, ?> grid, DataAcquisition data, CellCoord outCoord,
			ABaseGridAlgo.Output outRet) {
		double x = data.getX();
		double y = data.getY();
		double z = data.getZ();
		if (!getProjection(x, y, z, data, depthRef, pt)
				|| !getProjection(x - data.getTacheX() / 2, y - data.getTacheY() / 2, z - data.getTacheZ() / 2, null,
						depthRef, corner)
				|| !getProjection(x + data.getTacheX() / 2, y + data.getTacheY() / 2, z + data.getTacheZ() / 2, null,
						depthRef, otherCorner)) {
			outRet.position = ABaseGridAlgo.Output.EPosition.FAR;
			return;
		}
		user2Image.transform(pt, pt);
		user2Image.transform(corner, corner);
		user2Image.transform(otherCorner, otherCorner);
		int i = (int) Math.floor(pt.getX());
		int j = (int) Math.floor(pt.getY());
		// The pixels whose centre lies in the spot.
		int i0 = (int) Math.ceil(Math.min(corner.getX(), otherCorner.getX()) - .5);
		int j0 = (int) Math.ceil(Math.min(corner.getY(), otherCorner.getY()) - .5);
		int kw = Math.max(1, (int) Math.ceil(Math.max(corner.getX(), otherCorner.getX()) - .5) - i0);
		int kh = Math.max(1, (int) Math.ceil(Math.max(corner.getY(), otherCorner.getY()) - .5) - j0);
		outRet.kernel = new RectShape(new Rectangle(i0 - i, j0 - j, kw, kh));
		outCoord.i = i;
		outCoord.j = j;
		if (i >= 0 && i < grid.getWidth() && j >= 0 && j < grid.getHeight()) {
			outRet.position = ABaseGridAlgo.Output.EPosition.INSIDE;
		} else if (i0 + kw > 0 && i0 < grid.getWidth() && j0 + kh > 0 && j0 < grid.getHeight()) {
			// The kernel reaches into the grid.
			outRet.position = ABaseGridAlgo.Output.EPosition.NEAR;
		} else {
			outRet.position = ABaseGridAlgo.Output.EPosition.FAR;
		}
	}
}
