/*
 * Feeds the GUI typed command lines through a replaced standard input, then reads the captured
 * standard error. It checks that each unknown command is reported as an error and that the main
 * frame is still displayable afterwards.
 */
package fr.pelnenia.impact.application.commandgui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civa.ApplicationManager;

class SdtGuiTest {

	@Test
	void typedUnknownCommandGivesAnErrorAndTheProgramGoesOn() throws Exception {
		// The real streams are kept so the finally block can put them back, even when building the
		// GUI or waiting throws.
		InputStream in = System.in;
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("frobnicate 1 2\n\nnonsense\n".getBytes(StandardCharsets.UTF_8)));
		System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			// The frame is built on the event thread, but the errors appear later. The loop polls
			// the captured output every 50 ms, for up to 10 s, until the error for the last line
			// shows up.
			SwingUtilities.invokeAndWait(SdtGui::new);
			long end = System.currentTimeMillis() + 10000;
			while (!out.toString(StandardCharsets.UTF_8).contains("nonsense") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
		} finally {
			System.setIn(in);
			System.setErr(err);
		}
		String printed = out.toString(StandardCharsets.UTF_8);
		assertTrue(printed.contains("Error: unknown command: frobnicate"), printed);
		assertTrue(printed.contains("Error: unknown command: nonsense"), printed);
		// The main frame is still displayable after two errors, so the program went on instead of
		// closing.
		assertTrue(ApplicationManager.getMainFrame().isDisplayable());
	}
}
