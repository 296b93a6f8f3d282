/*
 * Checks the grid exporter on a top view of the sample file. The test opens the sample through the
 * request service on the Swing thread. It builds an XY projection algorithm for a 200 x 100 pixel
 * coordinate context, runs it, and exports its grid and max ids to a string writer. It then reads
 * the text line by line: a header, one line per filled cell with its values and shot indices, a
 * "MaxIds" line with the grid size, and one row per pixel line giving the shot id of each pixel.
 */
package fr.pelnenia.visudck.us.ibst.data.algo.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.AffineTransform;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap.RampShape;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor.FillingAlgo;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo.CritereCumul;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.impact.swing.RequestService;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.visudck.us.ibst.data.algo.IAlgoScan;
import fr.pelnenia.visudck.us.ibst.data.algo.SpecimenAlgoScanBuilders;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

class IBSTGridExporterTest {

	/**
	 * Above 0.5 the top view of the sample, 10 pixels a mm, keeps the flaw of line 1, rafale 2:
	 * shot 12 (tir 0) in cell (40, 70), shot 13 (tir 1) in cell (73, 70).
	 */
	@Test
	void eachFilledCellIsWrittenWithItsValuesAndShotThenEachPixelWithItsShot() throws Exception {
		// invokeAndWait blocks until the service is initialised and the file is open, so the
		// source node read next already holds the sample.
		SwingUtilities.invokeAndWait(() -> {
			RequestService.initInstance();
			RequestService.getInstance().open("src/main/resources/fr/pelnenia/civavisu/src/ibst/sample.ibst");
		});
		IIBSTSrc src = RequestService.getInstance().getSourceNode().getInstance();
		// A user area 20 mm wide on 200 pixels gives 10 pixels a mm, starting at -0.05. So x 4
		// maps to (4 + 0.05) * 10 = 40.5, which is column 40, and y 7 maps to row 70 in the same
		// way under the identity transform.
		CoordContext ctx = new CoordContext(new RectangularArea(-.05, -.05, 19.95, 9.95), new IntDimension(200, 100),
				null, new AffineTransform());
		IAlgoScan<? extends ICellData> algo = SpecimenAlgoScanBuilders.getBuilder(IAlgoScan.PLANPROJ.XY).build(null, src,
				DataAccessorBuilder.build(src, null, 0.5, 1, DataAccessorBuilder.ITERATE_POLICY.WHOLE_SIGNAL), ctx,
				DisplayedData.AMPLITUDE, RampShape.SYMETRIC, FillingAlgo.KERNEL_SHAPE, CritereCumul.MAX_AMP);
		// The grid and max ids passed to the exporter below are the ones filled by this run.
		algo.build(null);
		StringWriter out = new StringWriter();
		IBSTGridExporter.export(algo.getGrid(), new PrintWriter(out), algo.getResult()
				.getMaxIds(), src);
		String[] lines = out.toString().split("\n");
		// Four lines come before the pixel rows: the header, two cell lines and the MaxIds line.
		// So exactly two cells are filled, followed by 100 rows, one per pixel row.
		assertEquals(4 + 100, lines.length);
		assertEquals("Cells;i;j;amplitude;depth;timeOfFlight;index;numEch;ligne;rafale;sequence;tir", lines[0]);
		// Only the head and the tail of each cell line are compared, so the depth field between
		// the amplitude and ";6.5" is not pinned.
		assertEquals("40;70;0.9;", lines[1].substring(0, 10));
		assertEquals(";6.5;12;15;1;2;0;0", lines[1].substring(lines[1].indexOf(";6.5")));
		assertEquals("73;70;0.7;", lines[2].substring(0, 10));
		assertEquals(";6.5;13;15;1;2;0;1", lines[2].substring(lines[2].indexOf(";6.5")));
		assertEquals("MaxIds;200;100", lines[3]);
		String[] row = lines[4 + 70].split(";");
		assertEquals(200, row.length);
		assertEquals("-1 12 13", row[0] + " " + row[40] + " " + row[73]);
	}
}
