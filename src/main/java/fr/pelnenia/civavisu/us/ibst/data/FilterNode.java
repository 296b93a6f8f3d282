package fr.pelnenia.civavisu.us.ibst.data;

import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.xtools.dn.ADataNode;

/**
 * A filter on the acquisitions a scan reads, such as those of a slab of the specimen; it changes
 * when the nodes it listens to change.
 */
public abstract class FilterNode extends ADataNode {

	public abstract boolean accept(DataAcquisition acq);
}
