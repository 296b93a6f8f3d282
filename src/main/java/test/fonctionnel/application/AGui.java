package test.fonctionnel.application;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import fr.pelnenia.civa.ApplicationManager;
import fr.pelnenia.civavisu.us.common.rapport.model.ARapportItem;
import fr.pelnenia.civavisu.us.common.rapport.model.Rapport;
import fr.pelnenia.impact.swing.RequestService;
import fr.pelnenia.visudck.core.services.GlobalServicesManager;
import fr.pelnenia.visudck.core.ui.AViewControl;

/**
 * The base GUI driven by typed commands: the main window, and a loop that hands each line typed
 * on the standard input to treat() on the event thread.
 */
public class AGui {

	private final JFrame frame = new JFrame("SdtGui");

	private final Map<String, Command> commands = new HashMap<>();

	private final JDesktopPane desktop = new JDesktopPane();

	private static final class Command {
		final int nbArgs;
		final Consumer<String[]> action;

		Command(int nbArgs, Consumer<String[]> action) {
			this.nbArgs = nbArgs;
			this.action = action;
		}
	}

	public AGui() {
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setSize(1024, 768);
		GlobalServicesManager.getSingleton().install(frame);
		frame.setVisible(true);
		ApplicationManager.setMainFrame(frame);
		frame.getContentPane().add(desktop, BorderLayout.CENTER);
		addCommand("open", 1, args -> RequestService.getInstance().open(args[0]));
		addCommand("view", 1, args -> show(args[0], RequestService.getInstance().view(args[0])));
		addCommand("report", 0, args -> {
			for (ARapportItem<?> item : Rapport.getInstance().getItems()) {
				System.out.println(item.getName() + " " + item.getImagePath());
			}
		});
		Thread reader = new Thread(this::readCommands, "commands");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Shows a view in a frame of its own in the window, below and right of the last one, within
	 * the desktop left once the tool boxes of the view are shown; closing the frame releases the view.
	 */
	private void show(String title, final AViewControl view) {
		JInternalFrame f = new JInternalFrame(title, true, true, true, true);
		f.add(view);
		int shift = 24 * desktop.getAllFrames().length;
		f.addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				view.releaseResources();
			}
		});
		SwingUtilities.invokeLater(() -> {
			frame.validate();
			f.setBounds(shift, shift, Math.max(desktop.getWidth() - shift, 480), Math.max(desktop.getHeight() - shift, 360));
			desktop.add(f);
			f.setVisible(true);
			desktop.validate();
		});
	}

	/**
	 * Registers a command taking a fixed number of arguments.
	 */
	protected final void addCommand(String name, int nbArgs, Consumer<String[]> action) {
		commands.put(name, new Command(nbArgs, action));
	}

	/**
	 * Runs one command line; an unknown command, wrong arguments or a failure print an error line.
	 */
	public void treat(String cmdLineStr) {
		String[] words = cmdLineStr.trim().split("\\s+");
		if (words[0].isEmpty()) {
			return;
		}
		Command cmd = commands.get(words[0]);
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (cmd == null) {
			error("unknown command: " + words[0]);
		} else if (args.length != cmd.nbArgs) {
			error(words[0] + ": " + cmd.nbArgs + " argument(s) expected");
		} else {
			try {
				cmd.action.accept(args);
			} catch (RuntimeException e) {
				error(words[0] + ": " + e.getMessage());
			}
		}
	}

	protected final void error(String message) {
		System.err.println("Error: " + message);
	}

	private void readCommands() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String cmdLine = line;
				SwingUtilities.invokeAndWait(() -> treat(cmdLine));
			}
		} catch (IOException | InterruptedException | java.lang.reflect.InvocationTargetException e) {
			error(e.toString());
		}
	}
}
