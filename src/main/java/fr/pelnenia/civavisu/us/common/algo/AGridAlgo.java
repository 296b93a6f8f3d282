package fr.pelnenia.civavisu.us.common.algo;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.mt.common.algo.ABaseGridAlgo;
import fr.pelnenia.civavisu.mt.common.algo.AlgoResult;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;

/**
 * A grid algorithm over the drawing area of a coordinate context, one cell a pixel. A cell keeps
 * the sample that wins by the accumulation criterion; the image gives each pixel the palette index
 * of its value, laid on the domain as IndexColorModelUtil lays the ramp.
 */
public abstract class AGridAlgo extends ABaseGridAlgo<AlgoResult<DataAcquisition>, DataAcquisition, CellData> {

	public enum CritereCumul {
		/**
		 * The sample of largest absolute amplitude.
		 */
		MAX_AMP
	}

	private static final int NB_COLS = 256;

	private final CoordContext ctx;

	private final IRampColorMap.RampShape rampShape;

	private final FillingProcessor fillingProcessor;

	private final CritereCumul critereCumul;

	protected AGridAlgo(CoordContext ctx, IRampColorMap.RampShape rampShape, FillingProcessor.FillingAlgo fillingAlgo,
			CritereCumul critereCumul) {
		this.ctx = ctx;
		this.rampShape = rampShape;
		fillingProcessor = new FillingProcessor(fillingAlgo);
		this.critereCumul = critereCumul;
	}

	public CoordContext getCoordContext() {
		return ctx;
	}

	/**
	 * @return the value of a cell's data shown in the image
	 */
	protected abstract double getValue(CellData data);

	/**
	 * @return the domain of the values, on which the palette is laid
	 */
	protected abstract Interval getDomain() throws InterruptedException;

	private boolean isBetter(double amplitude, double oldAmplitude) {
		switch (critereCumul) {
		case MAX_AMP:
			return Math.abs(amplitude) > Math.abs(oldAmplitude);
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	protected IGrid<DataAcquisition, CellData> buildGrid() {
		return new Grid(ctx.getDrawWidth(), ctx.getDrawHeight());
	}

	@Override
	protected AlgoResult<DataAcquisition> buildAlgoResult() {
		return new AlgoResult<>(getGrid().getWidth(), getGrid().getHeight());
	}

	@Override
	protected CellData fonctionSelection(CellData oldData, DataAcquisition data, Output position) {
		return isBetter(data.getAmplitude(), oldData.getAmplitude()) ? new CellData(data) : oldData;
	}

	@Deprecated
	@Override
	protected AlgoResult<DataAcquisition> rasterize(Rectangle roi) throws InterruptedException {
		return rasterize(internalGetAlgoResult(), roi);
	}

	/**
	 * @param result null for the algorithm's own result
	 */
	@Override
	protected AlgoResult<DataAcquisition> rasterize(AlgoResult<DataAcquisition> result, Rectangle roi)
			throws InterruptedException {
		AlgoResult<DataAcquisition> res = result != null ? result : internalGetAlgoResult();
		IGrid<DataAcquisition, CellData> grid = getGrid();
		Rectangle zone = fillingProcessor.getZone(grid, roi);
		if (zone.isEmpty()) {
			return res;
		}
		CellData[] data = new CellData[zone.width * zone.height];
		fillingProcessor.fill(grid, zone, data, (a, b) -> isBetter(a.getAmplitude(), b.getAmplitude()));
		Interval domain = getDomain();
		WritableRaster raster = res.getImage().getRaster();
		int[] maxIds = res.getMaxIds();
		for (int k = 0; k < data.length; k++) {
			int x = zone.x + k % zone.width;
			int y = zone.y + k / zone.width;
			raster.setSample(x, y, 0, data[k] != null ? toIndex(getValue(data[k]), domain) : 0);
			maxIds[y * grid.getWidth() + x] = data[k] != null ? data[k].getIndex() : -1;
		}
		return res;
	}

	/**
	 * @return the palette index of a value, in [1, 255]; 0, the transparent index, for NaN
	 */
	private int toIndex(double v, Interval domain) {
		double index;
		switch (rampShape) {
		case SYMETRIC:
			index = Math.abs(v) * NB_COLS / domain.getMax();
			break;
		case LINEAR:
			index = NB_COLS * (v - domain.getMin()) / (domain.getMax() - domain.getMin());
			break;
		case ANTISYMETRIC:
			// Distance from the centre, below it for a negative value.
			double d = Math.abs(v) * (NB_COLS / 2 - 1) / domain.getMax();
			index = v < 0 ? NB_COLS / 2 - 1 - d : NB_COLS / 2 + d;
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return Double.isNaN(index) ? 0 : (int) Math.max(1, Math.min(NB_COLS - 1, index));
	}
}
