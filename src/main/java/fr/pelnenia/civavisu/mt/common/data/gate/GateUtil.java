package fr.pelnenia.civavisu.mt.common.data.gate;

import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.xtools.geom.g2d.Point2d;

/**
 * The data gates are computed on.
 */
public final class GateUtil {

	private GateUtil() {
	}

	/**
	 * The shot gates are placed on: its synchronisation event (time, amplitude), null when it has
	 * none, and its signal, for the gates of a definition.
	 */
	public static class DataIn {

		private final Point2d syncEvt;

		private final Signal signal;

		private final int gateDefinitionId;

		public DataIn(Point2d syncEvt, Signal signal, int gateDefinitionId) {
			this.syncEvt = syncEvt;
			this.signal = signal;
			this.gateDefinitionId = gateDefinitionId;
		}

		public Point2d getSyncEvt() {
			return syncEvt;
		}

		public Signal getSignal() {
			return signal;
		}

		public int getGateDefinitionId() {
			return gateDefinitionId;
		}
	}
}
