package fr.pelnenia.visudck.us.ibst.ui;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.SignalForm;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;
import fr.pelnenia.xtools.geom.g2d.Point2d;

/**
 * The sample under the cursors of a view: its time and amplitude in the signal form shown, read
 * with the limited or the global nodes as the limit node says.
 */
public final class AmplitudeContext {

	private final IInstanceNode<Point2d> timeAmplitudeNode;

	private AmplitudeContext(IInstanceNode<Point2d> timeAmplitudeNode) {
		this.timeAmplitudeNode = timeAmplitudeNode;
	}

	/**
	 * @param voies whether the signals of the channels are read, which no source gives:
	 *            unsupported
	 * @param second whether the sample is under the second cursors
	 */
	public static AmplitudeContext build(final IValueNode<SignalForm> signalFormNode, final IValueNode<Boolean> isLimitedNode,
			final INodesSupport nodes, final INodesSupport limitedNodes, boolean voies, final boolean second) {
		if (voies) {
			throw new UnsupportedOperationException();
		}
		return new AmplitudeContext(new AInstanceNode<Point2d>() {
			{
				listenTo(signalFormNode);
				listenTo(isLimitedNode);
				for (INodesSupport n : new INodesSupport[] { nodes, limitedNodes }) {
					listenTo(n.getSourceNode());
					for (IIntegerNode c : second ? n.getCurseurs2() : n.getCurseurs()) {
						listenTo(c);
					}
				}
			}

			/**
			 * Null without signals or outside the signal; the form is HF, the signal itself.
			 */
			@Override
			protected Point2d newInstance() {
				INodesSupport n = Boolean.TRUE.equals(isLimitedNode.getValue()) ? limitedNodes : nodes;
				IIntegerNode[] c = second ? n.getCurseurs2() : n.getCurseurs();
				IIBSTSrc src = n.getSourceNode().getInstance();
				try {
					if (src == null || !src.hasSignals() || signalFormNode.getValue() != SignalForm.HF) {
						return null;
					}
					Signal signal = src.getSignal(c[0].getValue(), c[1].getValue(), c[2].getValue(), c[3].getValue());
					int k = c[4].getValue();
					return k < 0 || k >= signal.getLength() ? null : new Point2d(signal.getT0() + k * signal.getDt(), signal.getRe()[k]);
				} catch (InterruptedException e) {
					throw new UnavailableInstanceException(e);
				}
			}
		});
	}

	/**
	 * @return the time (x) and the amplitude (y) of the sample, null when there is none
	 */
	public IInstanceNode<Point2d> getTimeAmplitudeNode() {
		return timeAmplitudeNode;
	}
}
