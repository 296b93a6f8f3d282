/*
 * Checks that a SessionIbstViewContext built on the RequestService source node derives its units,
 * colour map ranges, gain and dynamic, gates and bounds from the opened file. It also checks that
 * these nodes update when another file is opened through the same service. The other file is a
 * copy of the sample with its increment unit, tpsMin, depth, one syncEvt, ampReference and control
 * x offset changed. A subclass with no gate definition checks that both gate parameter nodes then
 * come back as one node.
 */
package fr.pelnenia.civavisu.us.ibst.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.pelnenia.ceaaccess.us.IGateDefinition;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.src.ibst.EPlan;
import fr.pelnenia.common.util.units.AngleDegreUnit;
import fr.pelnenia.common.util.units.MmUnit;
import fr.pelnenia.impact.swing.RequestService;
import fr.pelnenia.paramgates.paramgatesmodels.ParamGates;
import fr.pelnenia.xtools.geom.g1d.Interval;

class SessionIbstViewContextTest {

	private static final Path SAMPLE = Path.of("src/main/resources/fr/pelnenia/civavisu/src/ibst/sample.ibst");

	private static String range(IRampColorMapNode map) {
		Interval d = map.getValue().getDomain();
		return String.format("[%.2f, %.2f]", d.getMin(), d.getMax());
	}

	private static String gates(ParamGates gates) {
		StringBuilder s = new StringBuilder();
		for (Interval g : gates.getGates()) {
			s.append(String.format("[%.2f, %.2f]", g.getMin(), g.getMax()));
		}
		return s.toString();
	}

	@Test
	void theNodesOfTheContextFollowTheSource(@TempDir Path dir) throws Exception {
		Path other = dir.resolve("other.ibst");
		Files.writeString(other, Files.readString(SAMPLE).replace("uniteIncrement = Unite_millimetre", "uniteIncrement = Unite_degre")
				.replace("tpsMin = 5", "tpsMin = 4").replace("depth = 0 30 0", "depth = 0 20 0")
				.replace("syncEvt 1 2 0 0 = 6", "syncEvt 1 2 0 0 = 6.5").replace("ampReference = 1", "ampReference = 2")
				.replace("cartesianControlOffsets = 2 4 0", "cartesianControlOffsets = 7 4 0"));
		SwingUtilities.invokeAndWait(() -> {
			RequestService.initInstance();
			RequestService.getInstance().open(SAMPLE.toString());
			SessionIbstViewContext ctx = new SessionIbstViewContext(RequestService.getInstance().getSourceNode());
			assertSame(MmUnit.getDefaultNode(), ctx.getIncrementUnitNode());
			assertEquals("\u00b5s", ctx.getTempsUnitNode().getValue().getName());
			assertEquals(10, ctx.getXUnitNode().getValue().getDisplayed(12), 1e-9);
			assertEquals("[-0.90, 0.90]", range(ctx.getTablesCouleurs()));
			// A second context on the same node, kept so that its colour table can be checked
			// after the other file is opened.
			IRampColorMapNode alone = new SessionIbstViewContext(RequestService.getInstance().getSourceNode()).getTablesCouleurs();
			assertEquals("[5.00, 8.10]", range(ctx.getTofColorMapNode()));
			assertEquals("[0.00, 30.00]", range(ctx.getDepthColorMapNode()));
			assertEquals(1 / 0.9, ctx.getGainNode().getValue(), 1e-9);
			// Gain 1/0.9 went with a ±0.9 table; setting gain 2 must give a dynamic of 1/2 and a
			// table of ±0.5.
			ctx.getGainNode().setValue(2.);
			assertEquals(0.5, ctx.getDynamiqueNode().getValue(), 1e-9);
			assertEquals("[-0.50, 0.50]", range(ctx.getTablesCouleurs()));
			// Expected threshold is the linear value of -36 dB: 10^(-36/20).
			assertEquals(Math.pow(10, -36 / 20.), ctx.getSeuilAlgoProjNode().getValue(), 1e-9);
			assertEquals(EPlan.XZ, ctx.getPlanNode(0).getValue());
			assertEquals(EPlan.YZ, ctx.getPlanNode(1).getValue());

			// Adds a gate 0.2..0.5 and points cursors 0 and 1 at cell 1, 2. The ref gates come out
			// shifted by 6, the syncEvt of cell (1, 2, 0, 0), while the RO gates keep 0.2..0.5.
			ctx.getGateDefinition().getParamGatesNode().getValue().getGates().add(new Interval(0.2, 0.5));
			ctx.getCurseurs()[0].setValue(1);
			ctx.getCurseurs()[1].setValue(2);
			assertEquals("[6.20, 6.50]", gates(ctx.getRefIbstGatesParamNode().getValue()));
			assertEquals("[0.20, 0.50]", gates(ctx.getROIbstGatesParamNode().getValue()));
			// With cursor 3 at 1 there are no ref gates; it is set back to 0 for the rest of the
			// test.
			ctx.getCurseurs()[3].setValue(1);
			assertEquals("", gates(ctx.getRefIbstGatesParamNode().getValue()));
			ctx.getCurseurs()[3].setValue(0);

			RequestService.getInstance().open(other.toString());
			assertEquals(5, ctx.getXUnitNode().getValue().getDisplayed(12), 1e-9);
			// The tof range follows tpsMin 4 and keeps its width of 3.1, giving 4..7.1; the ref
			// gates follow the new syncEvt of 6.5: 6.7..7.0.
			assertEquals("[4.00, 7.10]", range(ctx.getTofColorMapNode()));
			assertEquals("[0.00, 20.00]", range(ctx.getDepthColorMapNode()));
			assertEquals("[6.70, 7.00]", gates(ctx.getRefIbstGatesParamNode().getValue()));
			assertEquals(2, ctx.getGainNode().getValue(), 1e-9);
			assertEquals(1, ctx.getDynamiqueNode().getValue(), 1e-9);
			// With ampReference doubled in the copy, the second context's table reaches ±1.8,
			// twice the earlier 0.9.
			assertEquals("[-1.80, 1.80]", range(alone));
			assertEquals(50, ctx.getAmpUnitNode().getValue().getDisplayed(1), 1e-9);
			ctx.getLocalCalibrationNode().getAmpRefNode().setValue(4.);
			ctx.getUseCalibrationNode().setValue(true);
			assertEquals(25, ctx.getAmpUnitNode().getValue().getDisplayed(1), 1e-9);
			// A time offset of 1 moves the bounds' xmin to 5 and the ref gates up by 1, but leaves
			// the tof range at 4..7.1.
			ctx.getTimeOffsetNode().setValue(1.);
			assertEquals(5, ctx.getExternalBoundsNode(new int[] { 10, 12 }).getValue().getXmin(), 1e-9);
			assertEquals("[4.00, 7.10]", range(ctx.getTofColorMapNode()));
			assertEquals("[7.70, 8.00]", gates(ctx.getRefIbstGatesParamNode().getValue()));
			// A context built on the degree-unit file gets the degree unit for increments, where
			// the first context got the mm default node.
			assertSame(AngleDegreUnit.INSTANCE, new SessionIbstViewContext(RequestService.getInstance().getSourceNode()).getIncrementUnitNode().getValue());

			SessionIbstViewContext noGates = new SessionIbstViewContext(RequestService.getInstance().getSourceNode()) {

				@Override
				protected IGateDefinition getGateDefinition() {
					return null;
				}
			};
			assertSame(noGates.getRefIbstGatesParamNode(), noGates.getROIbstGatesParamNode());
		});
	}
}
