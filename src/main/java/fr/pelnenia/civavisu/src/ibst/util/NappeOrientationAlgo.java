package fr.pelnenia.civavisu.src.ibst.util;

import fr.pelnenia.civavisu.src.ibst.EPlan;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;

/**
 * Finds the plane of the sheet ("nappe") of an acquisition dimension. The sheet holds the axis of
 * the dimension and the depth (third) axis of the frame; its plane is the coordinate plane most
 * across its normal. Lines (0) and rafales (1) follow the first and second axes of the control
 * frame in the specimen; sequences (2) and tirs (3) the first axis of the probe's own frame.
 */
public final class NappeOrientationAlgo {

	private static final double[] PROBE_FRAME = { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1 };

	private NappeOrientationAlgo() {
	}

	public static EPlan findPlan(IInstanceNode<IIBSTSrc> srcNode, int dimNappe) {
		double[] f = PROBE_FRAME;
		int a = 3;
		if (dimNappe < 2) {
			try {
				f = srcNode.getInstance().getRepereControle(0, 0);
			} catch (InterruptedException e) {
				throw new UnavailableInstanceException(e);
			}
			a += 3 * dimNappe;
		}
		double nx = Math.abs(f[a + 1] * f[11] - f[a + 2] * f[10]);
		double ny = Math.abs(f[a + 2] * f[9] - f[a] * f[11]);
		double nz = Math.abs(f[a] * f[10] - f[a + 1] * f[9]);
		if (nz >= nx && nz >= ny) {
			return EPlan.XY;
		}
		return ny >= nx ? EPlan.XZ : EPlan.YZ;
	}
}
