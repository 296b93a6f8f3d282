package fr.pelnenia.civavisu.src.ibst.offset;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.src.ibst.util.AIbstSrcFilterNode;
import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.xtools.dn.IROValueNode;

/**
 * The source of a node with its times of flight shifted by a time offset (µs): the signals, the
 * time range, the synchronisation events and the times of the maxima. The reference times stay
 * those of the source.
 */
public class IbstOffsetScrNode extends AIbstSrcFilterNode {

	private final IROValueNode<Double> offsetNode;

	public IbstOffsetScrNode(IIBSTSrcNode srcNode, IROValueNode<Double> offsetNode) {
		super(srcNode);
		this.offsetNode = offsetNode;
		listenTo(offsetNode);
	}

	@Override
	protected Object filter(String method, Object res) {
		double offset = offsetNode.getValue();
		if (offset == 0) {
			return res;
		}
		switch (method) {
		case "getTpsMin":
		case "getTpsMax":
		case "getTpsMaxTir":
		case "getTimeOfSyncEvt":
			return (Double) res + offset;
		case "getSignal":
			Signal sig = (Signal) res;
			return new Signal(sig.getT0() + offset, sig.getDt(), sig.getRe(), null);
		default:
			return res;
		}
	}
}
