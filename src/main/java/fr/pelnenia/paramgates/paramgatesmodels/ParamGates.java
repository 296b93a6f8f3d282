package fr.pelnenia.paramgates.paramgatesmodels;

import fr.pelnenia.xtools.geom.g1d.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * The gates of an analysis: time windows (µs), counted from the synchronisation event of a shot.
 */
public class ParamGates {

	private final List<Interval> gates = new ArrayList<Interval>();

	ParamGates() {
	}

	public List<Interval> getGates() {
		return gates;
	}

	public void setEqualTo(ParamGates other) {
		gates.clear();
		gates.addAll(other.gates);
	}
}
