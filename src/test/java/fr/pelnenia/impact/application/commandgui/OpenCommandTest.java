/*
 * Starts a single SdtGui for the whole class and sends it text commands through treat(). The first
 * test opens the sample, then reads its geometry, signal values, maxima and sync times through the
 * source held by RequestService, plus the trajectory set in the global context. The second test
 * checks that an unreadable path and a file with a non-numeric dt each print an error line on
 * System.err and leave the current source instance unchanged.
 */
package fr.pelnenia.impact.application.commandgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.impact.core.DefaultContext;
import fr.pelnenia.impact.core.node.model.MotionTrajectoryNode;
import fr.pelnenia.impact.swing.RequestService;
import fr.pelnenia.impact.uimodel.EnumOrientation;
import fr.pelnenia.impact.uimodel.TrajectoryEncodedAxis;

class OpenCommandTest {

	static final String SAMPLE = "src/main/resources/fr/pelnenia/civavisu/src/ibst/sample.ibst";

	/**
	 * Built once on the event thread and shared by every test of the class.
	 */
	private static SdtGui gui;

	@BeforeAll
	static void startGui() throws Exception {
		// System.in is swapped for an empty stream while SdtGui is built and restored afterwards,
		// so anything read from standard input during construction finds no data.
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			SwingUtilities.invokeAndWait(() -> gui = new SdtGui());
		} finally {
			System.setIn(in);
		}
	}

	@Test
	void openTheSampleAndReadItThroughTheSource() throws Exception {
		SwingUtilities.invokeAndWait(() -> gui.treat("open " + SAMPLE));
		IIBSTSrc src = RequestService.getInstance().getSourceNode().getInstance();
		assertEquals(3, src.getNbLigne());
		assertEquals(4, src.getNbRafale(2));
		assertEquals(2, src.getNbTir());
		assertEquals(2, src.getPasIncrementMecanique());
		assertEquals(4, src.getIncrement(2));
		assertEquals(4.5, src.getBalayage(1, 3));
		assertEquals(8.1, src.getTpsMax(), 1e-9);
		// 0.9 at sample time 6.5, and 0.225 at 6.55, between two sample times.
		assertEquals(0.9, src.getSignal(1, 2, 0, 0).getReValue(6.5), 1e-9);
		assertEquals(0.225, src.getSignal(1, 2, 0, 0).getReValue(6.55), 1e-9);
		assertEquals(0.9, src.getAbsMaxTir(1, 2, 0, 0), 1e-9);
		assertEquals(6.5, src.getTpsMaxTir(1, 2, 0, 0), 1e-9);
		assertEquals(0.7, src.getAbsMaxTir(1, 2, 0, 1), 1e-9);
		assertEquals(7.8, src.getTpsMaxTir(0, 3, 0, 1), 1e-9);
		assertEquals(6, src.getTimeOfSyncEvt(1, 2, 0, 0));
		// Cell (0, 0, 0, 0) has no sync event, so its time is NaN.
		assertTrue(Double.isNaN(src.getTimeOfSyncEvt(0, 0, 0, 0)));
		MotionTrajectoryNode trajectory = DefaultContext.getGlobalContext().getImpactNode().getApplicationNode()
				.getFamilleAppNode().getLayoutAcquisitionNode().getOffsetNode().getTrajectoryNode();
		// The first axis ends at 4.5, the same value as getBalayage(1, 3) above.
		assertEquals(4.5, ((TrajectoryEncodedAxis) trajectory.getFirstAxisNode().getValue()).getEnd());
		assertEquals(EnumOrientation.ALONG, trajectory.getOrientationNode().getValue());
	}

	@Test
	void aMissingOrMalformedFileGivesAnErrorLineAndKeepsTheSource(@TempDir Path dir) throws Exception {
		Path bad = dir.resolve("bad.ibst");
		// Only the dt value is replaced, so the file fails on that one field.
		Files.writeString(bad, Files.readString(Path.of(SAMPLE)).replace("dt = 0.1", "dt = fast"));
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Error output is captured as UTF-8 with autoflush, then restored in the finally block.
		System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
		// A one-slot array lets the lambda hand back the source held before the two failing opens.
		IIBSTSrc[] before = new IIBSTSrc[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				before[0] = RequestService.getInstance().getSourceNode().getInstance();
				gui.treat("open /nonexistent");
				gui.treat("open " + bad);
			});
		} finally {
			System.setErr(err);
		}
		String printed = out.toString(StandardCharsets.UTF_8);
		assertTrue(printed.contains("Error: open: cannot read /nonexistent"), printed);
		assertTrue(printed.contains("Error: open: " + bad + ": dt: not a number: fast"), printed);
		// Neither failed open may replace the source instance held by the service.
		assertSame(before[0], RequestService.getInstance().getSourceNode().getInstance());
	}
}
