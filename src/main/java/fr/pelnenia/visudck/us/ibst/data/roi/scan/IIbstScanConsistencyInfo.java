package fr.pelnenia.visudck.us.ibst.data.roi.scan;

/**
 * What makes scans comparable: two consistent scans show the same source on the same axes.
 */
public interface IIbstScanConsistencyInfo {

	boolean isConsistentWith(IIbstScanConsistencyInfo other);
}
