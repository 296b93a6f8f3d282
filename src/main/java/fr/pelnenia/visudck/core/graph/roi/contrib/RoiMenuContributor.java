package fr.pelnenia.visudck.core.graph.roi.contrib;

import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;

/**
 * The menu of one region: its fill can be removed.
 */
public class RoiMenuContributor extends ARoiMenuContributor {

	private final IRoiNodeAccessor<IRoiInstance> roiNode;

	public RoiMenuContributor(IRoiNodeAccessor<IRoiInstance> roiNode) {
		super("noBackground");
		this.roiNode = roiNode;
	}

	@Override
	protected void run() {
		roiNode.setBackgroundColorNode(null);
	}
}
