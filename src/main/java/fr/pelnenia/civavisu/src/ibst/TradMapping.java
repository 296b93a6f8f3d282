/*
 * Groups sequences by their electronic increment offset: each sequence index is read from the
 * adapter once, matched against the increments already built, and appended as a scan position to
 * the matching one or to a new increment. Increments keep the order in which their offset first
 * appears, positions the order of the sequences.
 */
package fr.pelnenia.civavisu.src.ibst;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the sequences of a source into electronic increments, one per distinct increment offset
 * in the order met, each holding its sequences as electronic scan positions.
 */
public class TradMapping {

	private final List<TradIncElec> incElecs = new ArrayList<>();

	public TradMapping(IIBSTServiceAdapter adapter) throws InterruptedException {
		for (int seq = 0; seq < adapter.getNbSequence(); seq++) {
			double deltaInc = adapter.getDeltaIncElec(seq);
			TradIncElec inc = null;
			for (TradIncElec i : incElecs) {
				// Exact == comparison, so sequences with offsets 0, 1, 0 give two increments: 0
				// holding the positions of sequences 0 and 2, and 1 holding that of sequence 1.
				if (i.deltaInc == deltaInc) {
					inc = i;
				}
			}
			if (inc == null) {
				inc = new TradIncElec(deltaInc);
				incElecs.add(inc);
			}
			inc.balElecs.add(new TradBalElec(adapter.getDeltaBalElec(seq)));
		}
	}

	public int getNbIncElecs() {
		return incElecs.size();
	}

	public TradIncElec getTradIncElec(int i) {
		return incElecs.get(i);
	}

	public static final class TradIncElec {

		private final double deltaInc;

		private final List<TradBalElec> balElecs = new ArrayList<>();

		private TradIncElec(double deltaInc) {
			this.deltaInc = deltaInc;
		}

		public double getDeltaInc() {
			return deltaInc;
		}

		public int getNbBalElecs() {
			return balElecs.size();
		}

		public TradBalElec getTradBalElec(int i) {
			return balElecs.get(i);
		}
	}

	public static final class TradBalElec {

		private final double deltaBal;

		private TradBalElec(double deltaBal) {
			this.deltaBal = deltaBal;
		}

		public double getDeltaBal() {
			return deltaBal;
		}
	}
}
