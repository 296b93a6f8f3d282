/*
 * Holds the four parts of a colour map in final fields; RampColorMapNode builds a new one on each
 * rebuild instead of changing an existing one.
 */
package fr.pelnenia.civavisu.core.graph.ctbl;

import fr.pelnenia.xtools.geom.g1d.Interval;

import java.awt.image.IndexColorModel;

public class RampColorMap implements IRampColorMap {

	private final IndexColorModel colorModel;
	private final Interval domain;
	private final Interval ramp;
	private final RampShape rampShape;

	/**
	 * No argument is checked; null parts are returned as given.
	 */
	public RampColorMap(IndexColorModel colorModel, Interval domain, Interval ramp, RampShape rampShape) {
		this.colorModel = colorModel;
		this.domain = domain;
		this.ramp = ramp;
		this.rampShape = rampShape;
	}

	@Override
	public Interval getDomain() {
		return domain;
	}

	@Override
	public Interval getRamp() {
		return ramp;
	}

	@Override
	public RampShape getRampShape() {
		return rampShape;
	}

	@Override
	public IndexColorModel getIndexColorModel() {
		return colorModel;
	}
}
