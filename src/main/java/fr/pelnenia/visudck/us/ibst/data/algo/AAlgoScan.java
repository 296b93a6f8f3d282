/*
 * Holds the source, the displayed-data choice and an accessor built elsewhere, and overrides the
 * grid-algorithm hooks: buildAccessor supplies the acquisitions, while getValue and getDomain both
 * switch on the same displayed data, so a cell's value and the colour scale always refer to the
 * same quantity.
 */
package fr.pelnenia.visudck.us.ibst.data.algo;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.util.UserFrame3D;
import fr.pelnenia.civavisu.mt.common.algo.IAccessor;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo;
import fr.pelnenia.civavisu.us.common.algo.CellData;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService;
import fr.pelnenia.xtools.geom.g1d.Interval;

/**
 * A scan algorithm over the acquisitions of an IBST source; the image shows the displayed data on
 * the domain of its colour table: [-ampReference, ampReference] for the amplitude, the source's
 * times for the time of flight, its depth bounds ([-1, 1] when they are not finite) for the depth.
 */
public abstract class AAlgoScan extends AGridAlgo implements IAlgoScan<CellData> {

	private final IIBSTSrc src;

	private final IDisplayedDataService.DisplayedData displayedData;

	private final IAccessor<DataAcquisition> accessor;

	protected AAlgoScan(IIBSTSrc src, CoordContext ctx, IDisplayedDataService.DisplayedData displayedData,
			IRampColorMap.RampShape rampShape, FillingProcessor.FillingAlgo fillingAlgo, IAccessor<DataAcquisition> accessor,
			AGridAlgo.CritereCumul critereCumul) {
		super(ctx, rampShape, fillingAlgo, critereCumul);
		this.src = src;
		this.displayedData = displayedData;
		this.accessor = accessor;
	}

	protected IIBSTSrc getSrc() {
		return src;
	}

	/**
	 * Returns the instance given to the constructor, so every call yields the same accessor rather
	 * than a new one.
	 */
	@Override
	protected IAccessor<DataAcquisition> buildAccessor() {
		return accessor;
	}

	@Override
	protected double getValue(CellData data) {
		// Reads the cell field matching the displayed data; a DisplayedData constant added without
		// a case here throws UnsupportedOperationException.
		switch (displayedData) {
		case AMPLITUDE:
			return data.getAmplitude();
		case PROFONDEUR:
			return data.getDepth();
		case TEMPS_VOL:
			return data.getTimeOfFlight();
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	protected Interval getDomain() throws InterruptedException {
		switch (displayedData) {
		case AMPLITUDE:
			// abs keeps the interval ordered and centred on zero even for a negative reference: -5
			// and 5 both give [-5, 5].
			double amp = Math.abs(src.getAmpReference());
			return new Interval(-amp, amp);
		case PROFONDEUR:
			UserFrame3D bounds = src.getUserBoundsReference();
			// Double.isFinite is false for infinities and NaN, so if either bound is one of those
			// the colour table falls back to [-1, 1].
			if (Double.isFinite(bounds.getDepthMin()) && Double.isFinite(bounds.getDepthMax())) {
				return new Interval(bounds.getDepthMin(), bounds.getDepthMax());
			}
			return new Interval(-1, 1);
		case TEMPS_VOL:
			return new Interval(src.getTpsMinReference(), src.getTpsMaxReference());
		default:
			throw new UnsupportedOperationException();
		}
	}
}
