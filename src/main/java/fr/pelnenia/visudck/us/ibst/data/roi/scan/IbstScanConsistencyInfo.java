/*
 * Snapshots the source instance and axis quantities a scan shows and compares two snapshots.
 */
package fr.pelnenia.visudck.us.ibst.data.roi.scan;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;

import java.util.Arrays;

public final class IbstScanConsistencyInfo implements IIbstScanConsistencyInfo {

	private final IIBSTSrc src;

	private final int[] axisQtes;

	private IbstScanConsistencyInfo(IIBSTSrc src, int[] axisQtes) {
		this.src = src;
		this.axisQtes = axisQtes;
	}

	/**
	 * @return the source and axes the scan shows now
	 */
	public static IIbstScanConsistencyInfo build(AScan2D scan) {
		return new IbstScanConsistencyInfo(scan.getNodesSupport().getSourceNode().getInstance(), scan.getAxisQuantities());
	}

	@Override
	public boolean isConsistentWith(IIbstScanConsistencyInfo other) {
		// Sources match by identity, not equals, and a null source matches nothing, not even its
		// own snapshot; axes match element by element and in order, so {1, 2} against {2, 1}
		// fails.
		return other instanceof IbstScanConsistencyInfo && src != null && src == ((IbstScanConsistencyInfo) other).src
				&& Arrays.equals(axisQtes, ((IbstScanConsistencyInfo) other).axisQtes);
	}
}
