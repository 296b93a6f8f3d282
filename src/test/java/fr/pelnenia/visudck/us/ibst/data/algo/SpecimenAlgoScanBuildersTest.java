/*
 * Builds XY top-view projections of the sample scan file and checks grid cells and rendered image
 * pixels. open loads the file once, through RequestService on the event thread. topView builds a
 * scan from a threshold, the displayed data, a ramp shape and a coordinate context, using
 * whole-signal iteration, kernel-shape filling and maximum-amplitude accumulation, and runs build
 * before returning it. Pixel positions in the tests follow from CTX's 10 pixels per mm.
 */
package fr.pelnenia.visudck.us.ibst.data.algo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap.RampShape;
import fr.pelnenia.civavisu.mt.common.algo.AlgoResult;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor.FillingAlgo;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo.CritereCumul;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.impact.swing.RequestService;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

class SpecimenAlgoScanBuildersTest {

	/**
	 * 10 pixels a mm, pixel (i, j) centred on (i / 10, j / 10).
	 */
	private static final CoordContext CTX = new CoordContext(new RectangularArea(-.05, -.05, 19.95, 9.95),
			new IntDimension(200, 100), null, new AffineTransform());

	/**
	 * Shared by all tests; set once the file has been opened.
	 */
	private static IIBSTSrc src;

	@BeforeAll
	static void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RequestService.initInstance();
			RequestService.getInstance().open("src/main/resources/fr/pelnenia/civavisu/src/ibst/sample.ibst");
		});
		// Read after invokeAndWait has returned, so the open has finished.
		src = RequestService.getInstance().getSourceNode().getInstance();
	}

	private static IAlgoScan<? extends ICellData> topView(double seuil, DisplayedData data, RampShape shape) throws Exception {
		return topView(CTX, seuil, data, shape);
	}

	private static IAlgoScan<? extends ICellData> topView(CoordContext ctx, double seuil, DisplayedData data, RampShape shape)
			throws Exception {
		IAlgoScan<? extends ICellData> algo = SpecimenAlgoScanBuilders.getBuilder(IAlgoScan.PLANPROJ.XY).build(null, src,
				DataAccessorBuilder.build(src, null, seuil, 1, DataAccessorBuilder.ITERATE_POLICY.WHOLE_SIGNAL), ctx, data,
				shape, FillingAlgo.KERNEL_SHAPE, CritereCumul.MAX_AMP);
		// Running build here lets callers read the grid and the result directly.
		algo.build(null);
		return algo;
	}

	/**
	 * Line 1 (x 2 + 2), rafale 2 (y 4 + 3), tir 0 straight down: the flaw (0.9), its negative
	 * lobes and the back wall (0.4) all reach pixel (40, 70); the spot is 2 x 1.5 mm.
	 */
	@Test
	void eachCellKeepsTheLargestAmplitudeProjectedIntoIt() throws Exception {
		IAlgoScan<? extends ICellData> algo = topView(0.3, DisplayedData.AMPLITUDE, RampShape.SYMETRIC);
		// Pixel (40, 70) is the point (4 mm, 7 mm).
		ICellData flaw = algo.getGrid().internalGetCellAt(40, 70).getData();
		assertEquals(0.9, flaw.getAmplitude(), 1e-9);
		assertEquals(6.5, flaw.getTimeOfFlight(), 1e-9);
		// The depth is CELERITE times the time of flight, halved.
		assertEquals(DataAccessorBuilder.CELERITE * 6.5 / 2, flaw.getDepth(), 1e-5);
		assertEquals(15, flaw.getNumEch_relative());
		assertEquals(4 * 2 + 2 * 2, flaw.getIndex());
		// Pixel (20, 40), the point (2 mm, 4 mm), holds only the back wall at 0.4.
		assertEquals(0.4, algo.getGrid().internalGetCellAt(20, 40).getData().getAmplitude(), 1e-9);
		AlgoResult<DataAcquisition> res = algo.getResult();
		// The 2×1.5 mm spot covers 20×15 pixels. So pixels up to 9 columns and 7 rows away from
		// (40, 70) still get the flaw's grey level and maximum id 12.
		for (int[] p : new int[][] { { 40, 70 }, { 49, 77 }, { 31, 63 } }) {
			assertEquals(230, res.getImage().getRaster().getSample(p[0], p[1], 0));
			assertEquals(12, res.getMaxIds()[p[1] * 200 + p[0]]);
		}
		// Pixel (40, 95) lies 2.5 mm from the spot centre in y, beyond the spot's 0.75 mm half
		// height, so it gets 0 and id -1.
		assertEquals(0, res.getImage().getRaster().getSample(40, 95, 0));
		assertEquals(-1, res.getMaxIds()[95 * 200 + 40]);
	}

	/**
	 * Above 0.5 only the flaw remains: tir 0 at (4, 7), tir 1 (10°) 19.175 * sin 10° farther along x.
	 */
	@Test
	void samplesUnderTheThresholdAreSkipped() throws Exception {
		IGrid<DataAcquisition, ? extends ICellData> grid = topView(0.5, DisplayedData.AMPLITUDE, RampShape.SYMETRIC).getGrid();
		// At a threshold of 0.5 the back wall (0.4) is dropped, leaving pixel (20, 40) empty.
		assertNull(grid.internalGetCellAt(20, 40));
		List<String> cells = new ArrayList<>();
		grid.getCells().forEach(c -> cells.add(c.getI() + "," + c.getJ() + "=" + c.getData().getAmplitude()));
		// 19.175 × sin 10° ≈ 3.33 mm, or 33 pixels, which puts tir 1 in column 73. The grid lists
		// only the two cells that received samples.
		assertEquals(List.of("40,70=0.9", "73,70=0.7"), cells);
	}

	@Test
	void depthAndTimeOfFlightAreThoseOfTheLargestAmplitudeOnTheirColourTableDomain() throws Exception {
		// [0, 30] mm and [5, 8.1] µs
		assertEquals(163, topView(0.3, DisplayedData.PROFONDEUR, RampShape.LINEAR).getResult().getImage().getRaster()
				.getSample(40, 70, 0));
		assertEquals(123, topView(0.3, DisplayedData.TEMPS_VOL, RampShape.LINEAR).getResult().getImage().getRaster()
				.getSample(40, 70, 0));
	}

	/**
	 * A quarter turn lays the image in the drawing area: (4, 7) is drawn at (59.5, 20.25).
	 */
	@Test
	void aTurnedViewPutsEachPointOnItsDrawingPixel() throws Exception {
		// The rotated context starts y at -0.025 mm, which places (4, 7) at drawing point (59.5,
		// 20.25), inside cell (59, 20).
		AffineTransform turn = new AffineTransform();
		CoordContext.directRotate(turn);
		CoordContext ctx = new CoordContext(new RectangularArea(-.05, -.025, 19.95, 9.975), new IntDimension(200, 100), null, turn);
		assertEquals(0.9, topView(ctx, 0.3, DisplayedData.AMPLITUDE, RampShape.SYMETRIC).getGrid().internalGetCellAt(59, 20)
				.getData().getAmplitude(), 1e-9);
	}

	/**
	 * With x from 4.45, line 1 (x 4) lies 4.5 pixels left of the grid: its 20 pixel wide spot still
	 * fills the first 5 columns; line 2 (x 6, back wall 0.4) fills the next ones.
	 */
	@Test
	void aPointNearTheGridFillsThePixelsItsSpotCovers() throws Exception {
		CoordContext ctx = new CoordContext(new RectangularArea(4.45, -.05, 24.45, 9.95), new IntDimension(200, 100), null,
				new AffineTransform());
		AlgoResult<DataAcquisition> res = topView(ctx, 0.3, DisplayedData.AMPLITUDE, RampShape.SYMETRIC).getResult();
		assertEquals(230, res.getImage().getRaster().getSample(4, 70, 0));
		assertEquals(12, res.getMaxIds()[70 * 200 + 4]);
		assertEquals(102, res.getImage().getRaster().getSample(5, 70, 0));
	}
}
