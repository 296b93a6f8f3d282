/*
 * Drives the specimen views end to end through the command interpreter, which opens the sample
 * once for the class. Each test opens a view by its command name ("top", "side", "front",
 * "section-c"), finds the scan component in the main frame, works on it on the Swing thread, and
 * closes its frame. Cells are read by moving the view's specimen cursors and taking its cell data
 * node, and their amplitude, depth and time of flight are compared with the echo positions of the
 * class comment. Other tests paint components into images and compare pixels, dispatch mouse
 * events for drags and menus, capture the console for command output, and answer dialogs from a
 * second thread.
 */
package fr.pelnenia.visudck.us.ibst.ui_new;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.pelnenia.civa.ApplicationManager;
import fr.pelnenia.civa.swing.EasyDialog;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.superposition.GrSuperposition;
import fr.pelnenia.civavisu.core.ui.CvView;
import fr.pelnenia.civavisu.core.ui.ctbl.ColTblView;
import fr.pelnenia.civavisu.core.roi.data.ERoi;
import fr.pelnenia.civavisu.mt.common.graph.roi.RORoiGrObj;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.civavisu.us.common.rapport.model.Rapport;
import fr.pelnenia.civavisu.us.data.roi.IbstQtiesGlobalContext;
import fr.pelnenia.civavisu.us.ibst.data.domains.EFixedCursorID;
import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.civavisu.us.ibst.roi.session.SpecimenRoiContextFactory;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.impact.application.commandgui.SdtGui;
import fr.pelnenia.visudck.core.graph.roi.IRoi;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.RoiGrObjFactory;
import fr.pelnenia.visudck.core.ui.DropEvent;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.RampColorState;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ARampColorService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ARoiService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.AVueOrthoService;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportService;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportToReportService;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.DirectRotateService;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.ResetZoomService;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.ZoomService;
import fr.pelnenia.visudck.us.ibst.graph.IAlgoResult;
import fr.pelnenia.visudck.us.ibst.graph.ScanGrObj;
import fr.pelnenia.visudck.us.ibst.oper.roi.max.AmpMeasureOperator;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;
import fr.pelnenia.visudck.us.ibst.ui_new.serv.ISynchronizeCursorsService;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

/**
 * The specimen views as the view command opens them on the sample, whose echoes lie at x = 2 +
 * increment + the beam's, y = 4 + balayage, z = 5.9 t / 2: the back wall (0.4) of every shot at
 * z 23.01 (x + 4.06 for tir 1), the flaw of line 1, rafale 2 at (4, 7, 19.175), 0.9, for tir 0.
 */
class SpecimenViewsTest {

	private static final String SAMPLE = "src/main/resources/fr/pelnenia/civavisu/src/ibst/sample.ibst";

	/**
	 * One interpreter shared by all tests. Its commands are run on the event thread.
	 */
	private static SdtGui gui;

	@BeforeAll
	static void open() throws Exception {
		// Standard input is swapped for an empty stream while the interpreter is built and opens
		// the sample. The original stream is put back in finally, even if the opening fails.
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			SwingUtilities.invokeAndWait(() -> {
				gui = new SdtGui();
				gui.treat("open " + SAMPLE);
			});
		} finally {
			System.setIn(in);
		}
	}

	/**
	 * Searches depth first in component order and returns the first component of the type. A
	 * match's own children are not searched, and the result is null when nothing matches.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Opens the view of the command, hands it to the check, gain 1, then closes its frame.
	 */
	private static void inView(String name, Consumer<ASpecimenScan> check) throws Exception {
		// The lookup is queued in a second invokeAndWait, after the command's event. The event
		// queue runs in order, so work the command queued on the event thread is done before the
		// lookup.
		SwingUtilities.invokeAndWait(() -> gui.treat("view " + name));
		// A one-element array carries the found view out of the lambda, because a local variable
		// used in a lambda must be effectively final.
		ASpecimenScan[] view = new ASpecimenScan[1];
		SwingUtilities.invokeAndWait(() -> {
			// find returns the first scan in the main frame, so this expects the newly opened view
			// to be the only one showing.
			view[0] = find(ApplicationManager.getMainFrame(), ASpecimenScan.class);
			view[0].getIbstViewContextForExt().getGainNode().setValue(1.);
		});
		try {
			SwingUtilities.invokeAndWait(() -> check.accept(view[0]));
		} finally {
			// Closing the frame in finally, even after a failed check, keeps leftover views out of
			// later tests.
			SwingUtilities.invokeAndWait(() -> ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, view[0]))
					.doDefaultCloseAction());
		}
	}

	/**
	 * @return the cell of the view under its specimen cursors, moved to (h, v) of its axes
	 */
	private static ICellData cellAt(ASpecimenScan view, double h, double v) {
		// Moves the cursors along the view's two axis quantities. The cell data node then gives
		// the cell under them, or null where no shot covers the point. getInstance may throw
		// InterruptedException, which is wrapped.
		IIbstViewContext ctx = view.getIbstViewContextForExt();
		ctx.getQteCurseur(view.getAxisQuantities()[0]).setValue(h);
		ctx.getQteCurseur(view.getAxisQuantities()[1]).setValue(v);
		try {
			return view.getCellDataNode().getInstance().getValue();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void theProjectionsShowTheEchoesWhereTheyAreInTheSpecimen() throws Exception {
		inView("top", view -> {
			// (4, 7) is the flaw at 0.9 and (2, 4) is the back wall at 0.4. x 15 lies beyond the
			// back wall spots of both tirs, which end at 7 and 11.06, so no cell is there.
			assertEquals(0.9, cellAt(view, 4, 7).getAmplitude(), 1e-9);
			assertEquals(0.4, cellAt(view, 2, 4).getAmplitude(), 1e-9);
			assertNull(cellAt(view, 15, 7));
		});
		inView("side", view -> {
			// The side view's axes are x and depth. The flaw's time of flight follows from z = 5.9
			// t / 2: t = 2 * 19.175 / 5.9 = 6.5. The back wall lies at 23.01, and depth 10 holds
			// no echo.
			assertEquals(0.9, cellAt(view, 4, 19.2).getAmplitude(), 1e-9);
			assertEquals(6.5, cellAt(view, 4, 19.2).getTimeOfFlight(), 1e-9);
			assertEquals(0.4, cellAt(view, 2, 23).getAmplitude(), 1e-9);
			assertNull(cellAt(view, 2, 10));
		});
		inView("front", view -> {
			// The front view's axes are y and depth, so the flaw shows at y 7.
			assertEquals(0.9, cellAt(view, 7, 19.2).getAmplitude(), 1e-9);
			assertEquals(0.4, cellAt(view, 4, 23).getAmplitude(), 1e-9);
		});
	}

	/**
	 * The flaw's shot spans x 3 to 5, y 6.25 to 7.75 around its point (4, 7).
	 */
	@Test
	void theCellUnderTheCursorsIsTheOneTheImageShowsThere() throws Exception {
		inView("top", view -> {
			// (4.6, 7.5) is away from the echo point but inside the spot that the shot fills in
			// the image, so the cell is still the flaw's.
			assertEquals(0.9, cellAt(view, 4.6, 7.5).getAmplitude(), 1e-9);
		});
	}

	@Test
	void theSideViewCellsHaveTheirDepth() throws Exception {
		// The cell is read at 19.2 but reports the echo's own depth of 19.175, hence the tolerance
		// of 1e-3.
		inView("side", view -> assertEquals(19.175, cellAt(view, 4, 19.2).getDepth(), 1e-3));
	}

	/**
	 * @return the rows of the labels' margin right of the bar whose pixels differ in the two images
	 */
	private static List<Integer> rowsChanged(BufferedImage a, BufferedImage b, int from) {
		// Each row is listed at most once, at the first differing pixel from column `from` on.
		// Both images must be at least as large as a.
		List<Integer> rows = new ArrayList<>();
		for (int y = 0; y < a.getHeight(); y++) {
			for (int x = from; x < a.getWidth(); x++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) {
					rows.add(y);
					break;
				}
			}
		}
		return rows;
	}

	@Test
	void theMaximumOfALinearPaletteIsWrittenAtTheTopOfTheBar() throws Exception {
		inView("top", view -> {
			IIbstViewContext ctx = view.getIbstViewContextForExt();
			IDisplayedDataService data = view.getServiceProvider().getServiceComponent(IDisplayedDataService.class);
			// The bar shows the palette of the displayed data, so switching to depth makes the
			// depth ramp the one drawn. Validating the main frame lays the bar out before it is
			// looked up and painted.
			data.setDataType(DisplayedData.PROFONDEUR);
			view.getServiceContributor().getServiceComponent(ARampColorService.class).setState(RampColorState.VISIBLE);
			ApplicationManager.getMainFrame().validate();
			ColTblView bar = find(view, ColTblView.class);
			IValueNode<Double> max = ctx.getDepthColorMapNode().getRampNode().getMaxNode();
			double old = max.getValue();
			try {
				BufferedImage before = paint(bar);
				// Lowering the maximum by 1% changes only its label, and perhaps the tick labels
				// near it.
				max.setValue(old * 0.99);
				// Columns from the drawing width plus one onward make up the label margin to the
				// right of the bar.
				List<Integer> rows = rowsChanged(before, paint(bar), bar.getCoordContextNode().getValue()
						.getDrawWidth() + 1);
				assertFalse(rows.isEmpty());
				// The lowest changed row is above half the bar's height, so the label of the
				// maximum is drawn near the top.
				assertTrue(rows.get(rows.size() - 1) < bar.getHeight() / 2, rows.toString());
			} finally {
				max.setValue(old);
				data.setDataType(DisplayedData.AMPLITUDE);
			}
		});
	}

	@Test
	void theBarsMaximumCursorMovesThePaletteOfTheDisplayedData() throws Exception {
		inView("top", view -> {
			IIbstViewContext ctx = view.getIbstViewContextForExt();
			IDisplayedDataService data = view.getServiceProvider().getServiceComponent(IDisplayedDataService.class);
			view.getServiceContributor().getServiceComponent(ARampColorService.class).setState(RampColorState.VISIBLE);
			data.setDataType(DisplayedData.PROFONDEUR);
			ApplicationManager.getMainFrame().validate();
			ColTblView bar = find(view, ColTblView.class);
			IValueNode<Double> max = ctx.getDepthColorMapNode().getRampNode().getMaxNode();
			double old = max.getValue();
			// The amplitude ramp's maximum is kept to show that the drag leaves it unchanged.
			double amplitudeMax = ctx.getTablesCouleurs().getRampNode().getMaxNode().getValue();
			paint(bar);
			CoordContext c = bar.getCoordContextNode().getValue();
			try {
				// The drag runs from the bar's value old down to old / 2 at the left edge of its
				// user area. The tolerance of old / 20 absorbs the truncation of points to whole
				// pixels in drag.
				drag(bar, c.getXmin(), old, c.getXmin(), old / 2);
				assertEquals(old / 2, max.getValue(), old / 20);
				assertEquals(amplitudeMax, ctx.getTablesCouleurs().getRampNode().getMaxNode().getValue());
			} finally {
				max.setValue(old);
				data.setDataType(DisplayedData.AMPLITUDE);
			}
		});
	}

	@Test
	void aViewsFrameOpensWithinTheDesktopLeftBesideItsToolBoxes() throws Exception {
		// No view shown, no tool boxes.
		SwingUtilities.invokeAndWait(() -> ApplicationManager.getMainFrame().validate());
		inView("side", view -> {
			ApplicationManager.getMainFrame().validate();
			JInternalFrame f = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, view);
			// The frame's right edge must not pass the desktop's width.
			assertTrue(f.getX() + f.getWidth() <= f.getDesktopPane().getWidth());
		});
	}

	/**
	 * The back wall of tir 0 covers x 1 to 7, y 3.25 to 9.25, that of tir 1 x 5.06 to 11.06; at
	 * this size the rafales' spots used to miss rows between them.
	 */
	@Test
	void neighbouringSpotsLeaveNoPixelWithoutAShotBetweenThem() throws Exception {
		inView("top", view -> {
			JInternalFrame f = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, view);
			// Resizing the frame changes the grid size. Painting makes the algorithm compute its
			// result at that size before it is read.
			f.setSize(403, 302);
			f.validate();
			paint(mainView(view, view));
			IAlgoResult res = scanOf(view).getAlgoResultNode().getValue();
			AffineTransform tr = res.getCoordContext().getUser2DrawTransform();
			// The rectangle is inset by at least 0.2 mm inside the union of the two back wall
			// spots, 1 to 11.06 by 3.25 to 9.25, so every pixel centre in it should be covered by
			// some shot.
			Rectangle2D wall = new Rectangle2D.Double();
			wall.setFrameFromDiagonal(tr.transform(new Point2D.Double(1.2, 3.45), null), tr.transform(new Point2D.Double(10.8, 9.05), null));
			int width = res.getGrid().getWidth();
			for (int k = 0; k < res.getResult().getMaxIds().length; k++) {
				// The max ids are in row-major order: pixel k sits at column k % width and row k /
				// width. With width 300, k = 605 is column 5, row 2, with its centre tested at
				// (5.5, 2.5). An id of -1 means no shot.
				assertFalse(wall.contains(k % width + .5, k / width + .5) && res.getResult().getMaxIds()[k] == -1, "pixel " + k);
			}
		});
	}

	/**
	 * @return the image of a component painted on white
	 */
	private static BufferedImage paint(Component c) {
		// The white fill makes everything the component leaves unpainted compare as white.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
		c.paint(g);
		g.dispose();
		return image;
	}

	/**
	 * @return the ticks, runs of inked pixels, of the row just below the drawing area of a view
	 */
	private static int bottomTicks(CvView cv) {
		CoordContext c = cv.getCoordContextNode().getValue();
		BufferedImage image = paint(cv);
		// The row one pixel below the bottom of the drawing area, where the ticks of the
		// horizontal axis are drawn.
		int y = c.getTmargin() + c.getDrawHeight() + 1;
		int ticks = 0;
		for (int x = c.getLmargin(); x < c.getLmargin() + c.getDrawWidth(); x++) {
			boolean ink = (image.getRGB(x, y) & 0xffffff) != 0xffffff;
			ticks += ink && (image.getRGB(x - 1, y) & 0xffffff) == 0xffffff ? 1 : 0;
		}
		return ticks;
	}

	/**
	 * Returns the CvView sharing the scan's coordinate context node. A child is tested before its
	 * own subtree, and earlier children are tested before later ones. The result is null if no
	 * such view exists.
	 */
	private static CvView mainView(ASpecimenScan view, Container c) {
		for (Component child : c.getComponents()) {
			CvView cv = child instanceof Container ? mainView(view, (Container) child) : null;
			if (child instanceof CvView && ((CvView) child).getCoordContextNode() == view.getCoordContextNode()) {
				return (CvView) child;
			} else if (cv != null) {
				return cv;
			}
		}
		return null;
	}

	@Test
	void aTurnedViewHasTheTicksOfTheAxisAlongItsScales() throws Exception {
		inView("top", view -> {
			CvView cv = mainView(view, view);
			assertTrue(bottomTicks(cv) >= 3);
			// After the turn the bottom axis still needs at least three ticks.
			view.getServiceContributor().getServiceComponent(DirectRotateService.class).run();
			assertTrue(bottomTicks(cv) >= 3);
		});
	}

	/**
	 * Presses the left button at a user point of a view, drags it to another and releases it there.
	 */
	private static void drag(CvView cv, double x1, double y1, double x2, double y2) {
		CoordContext c = cv.getCoordContextNode().getValue();
		// Press at the first point, then drag and release at the second, all with button 1. User
		// points are truncated to pixels and shifted by the margins into component coordinates.
		int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED };
		for (int k = 0; k < ids.length; k++) {
			Point2D p = c.getUser2DrawTransform().transform(k == 0 ? new Point2D.Double(x1, y1) : new Point2D.Double(x2, y2), null);
			cv.dispatchEvent(new MouseEvent(cv, ids[k], 0, InputEvent.BUTTON1_DOWN_MASK, (int) p.getX() + c.getLmargin(),
					(int) p.getY() + c.getTmargin(), 1, false, MouseEvent.BUTTON1));
		}
	}

	@Test
	void aRectangleDrawnAfterChoosingItsTypeBecomesARegionOfTheSessionDrawnWithItsCoordinates() throws Exception {
		inView("top", view -> {
			IIbstViewContext ctx = view.getIbstViewContextForExt();
			// The region type is chosen before the drag, so the rectangle dragged next becomes a
			// region.
			view.getServiceContributor().getServiceComponent(ARoiService.class).setState(ERoi.RECTANGLE);
			drag(mainView(view, view), 3, 6, 5, 8);
			try {
				// The first region of the session manager, expected to be the one just drawn. Its
				// 3..5 by 6..8 rectangle holds the flaw, so its amplitude measure is 0.9.
				IIbstRoiContext<? extends IRoiInstance> roi = ctx.getRoiContextManager().getRoiContexts().iterator().next();
				assertSame(view, roi.getAttached(AScan2D.class));
				assertEquals(0.9, ((AmpMeasureOperator) roi.getAttached(AmpMeasureOperator.class)).getValue(), 1e-9);
				GrObj shown = ((IRoi) roi.getAttached(IRoi.class)).getGrObj();
				assertTrue(shown instanceof RORoiGrObj);
				assertSame(mainView(view, view), shown.getDestinationComponent());
			} finally {
				// Emptying the region list keeps this region out of other tests.
				ctx.getRoiContextManager().setValue(Collections.emptyList());
			}
		});
	}

	@Test
	void aViewZoomsOnADraggedRectangleWithItsScrollBarsAndBack() throws Exception {
		inView("top", view -> {
			CvView cv = mainView(view, view);
			RectangularArea whole = cv.getCoordContextNode().getValue().getUserBounds();
			// Starting the zoom service makes the next drag define the zoomed area.
			view.getServiceContributor().getServiceComponent(ZoomService.class).run();
			drag(cv, 3, 6, 5, 8);
			CoordContext zoomed = cv.getCoordContextNode().getValue();
			// The zoomed area contains the dragged rectangle to within 0.1 mm and is less than
			// half the full width.
			assertTrue(zoomed.getXmin() < 3.1 && zoomed.getXmax() > 4.9 && zoomed.getYmin() < 6.1 && zoomed.getYmax() > 7.9);
			assertTrue(zoomed.getXmax() - zoomed.getXmin() < (whole.getXmax() - whole.getXmin()) / 2);
			// Scroll bars show while zoomed and hide again after the reset.
			assertTrue(find(view, JScrollBar.class).isVisible());
			view.getServiceContributor().getServiceComponent(ResetZoomService.class).run();
			assertEquals(whole.getXmin(), cv.getCoordContextNode().getValue().getXmin(), 1e-9);
			assertEquals(whole.getXmax(), cv.getCoordContextNode().getValue().getXmax(), 1e-9);
			assertFalse(find(view, JScrollBar.class).isVisible());
		});
	}

	/**
	 * Returns the first scan graphic object in the main view's list, or null if there is none.
	 */
	private static ScanGrObj scanOf(ASpecimenScan view) {
		for (GrObj obj : mainView(view, view).getListGraphic()) {
			if (obj instanceof ScanGrObj) {
				return (ScanGrObj) obj;
			}
		}
		return null;
	}

	/**
	 * Returns the list of the first superposition object in the main view, or null if there is
	 * none.
	 */
	private static List<GrObj> superposed(ASpecimenScan view) {
		for (GrObj obj : mainView(view, view).getListGraphic()) {
			if (obj instanceof GrSuperposition) {
				return ((GrSuperposition) obj).getListGraphic();
			}
		}
		return null;
	}

	/**
	 * Opens the context menu of a view and clicks the first item of its first "Superposition" entry.
	 *
	 * @return the number of "Superposition" entries of the menu
	 */
	private static int superpositionMenus(CvView cv) {
		// A right click at the centre opens the context menu, which is then looked up in the
		// frame's layered pane. Because entries++ == 0 compares the old value, only the first
		// "Superposition" entry is clicked. The popup is hidden before returning.
		cv.dispatchEvent(new MouseEvent(cv, MouseEvent.MOUSE_CLICKED, 0, 0, cv.getWidth() / 2, cv.getHeight() / 2, 1, false,
				MouseEvent.BUTTON3));
		JPopupMenu popup = find(ApplicationManager.getMainFrame().getLayeredPane(), JPopupMenu.class);
		int entries = 0;
		for (Component item : popup.getComponents()) {
			if (item instanceof JMenu && "Superposition".equals(((JMenu) item).getText()) && entries++ == 0) {
				((JMenu) item).getItem(0).doClick();
			}
		}
		popup.setVisible(false);
		return entries;
	}

	@Test
	void aScanDroppedOnAViewOfItsPlaneLiesOverItUntilTakenAwayByItsMenu() throws Exception {
		List<ASpecimenScan> views = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (String name : new String[] { "top", "side", "top" }) {
				gui.treat("view " + name);
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			// The two top views first, the side view last.
			for (JInternalFrame f : find(ApplicationManager.getMainFrame(), JDesktopPane.class).getAllFrames()) {
				// Top views are inserted at index 0 and the side view is appended, so the side
				// view ends up last whatever the order of the frames.
				views.add(f.getTitle().equals("side") ? views.size() : 0, find(f, ASpecimenScan.class));
			}
		});
		try {
			SwingUtilities.invokeAndWait(() -> {
				ASpecimenScan top = views.get(0);
				// A side view scan is not in the top view's plane, so the drop is refused and
				// nothing is superposed.
				DropEvent refused = new DropEvent(top.getView(), scanOf(views.get(2)).getGraphTransferable());
				top.getView().getDropTarget().drop(refused);
				assertFalse(refused.completed);
				assertTrue(superposed(top).isEmpty());

				CvView cv = mainView(top, top);
				// The other top view shows time of flight, so its scan drawn over the amplitude
				// image changes pixels.
				views.get(1).getServiceProvider().getServiceComponent(IDisplayedDataService.class).setDataType(DisplayedData.TEMPS_VOL);
				BufferedImage before = paint(cv);
				// Both drops complete, leaving two superposed scans. The menu then keeps its entry
				// for two calls and has none on the third.
				for (int k = 0; k < 2; k++) {
					DropEvent drop = new DropEvent(top.getView(), scanOf(views.get(1)).getGraphTransferable());
					top.getView().getDropTarget().drop(drop);
					assertTrue(drop.completed);
				}
				// The superposed scan is drawn half transparent on the main view.
				assertEquals(0.5, superposed(top).get(0).getAlpha());
				assertSame(cv, superposed(top).get(0).getDestinationComponent());
				CoordContext c = cv.getCoordContextNode().getValue();
				Point2D flaw = c.getUser2DrawTransform().transform(new Point2D.Double(4, 7), null);
				int x = (int) flaw.getX() + c.getLmargin();
				int y = (int) flaw.getY() + c.getTmargin();
				assertNotEquals(before.getRGB(x, y), paint(cv).getRGB(x, y));

				// Each use takes the first scan away.
				assertEquals(1, superpositionMenus(cv));
				// The first two calls each remove one scan, so the third finds no superposition to
				// list.
				assertEquals(1, superpositionMenus(cv));
				assertEquals(0, superpositionMenus(cv));
				assertTrue(superposed(top).isEmpty());
			});
		} finally {
			// Closes all three frames, whatever happened in the checks.
			SwingUtilities.invokeAndWait(() -> {
				for (JInternalFrame f : find(ApplicationManager.getMainFrame(), JDesktopPane.class).getAllFrames()) {
					f.doDefaultCloseAction();
				}
			});
		}
	}

	@Test
	void theReportCommandListsTheImagesAddedFromTwoViews() throws Exception {
		for (String name : new String[] { "top", "side" }) {
			// Each view adds its image to the report through its export-to-report service.
			inView(name, view -> view.getServiceContributor().getServiceComponent(AImageExportToReportService.class).run());
		}
		PrintStream out = System.out;
		ByteArrayOutputStream lines = new ByteArrayOutputStream();
		// Standard output is captured, autoflushed and in UTF-8, and restored in finally.
		System.setOut(new PrintStream(lines, true, StandardCharsets.UTF_8));
		try {
			SwingUtilities.invokeAndWait(() -> gui.treat("report"));
		} finally {
			System.setOut(out);
		}
		List<String> report = lines.toString(StandardCharsets.UTF_8).lines().collect(Collectors.toList());
		// The report lists one line per item of the shared report, which includes items added
		// before this test. The last two lines are this test's images. Each is "Image " (six
		// characters) followed by the path of an existing file, and the two paths differ.
		assertEquals(Rapport.getInstance().getItems().size(), report.size());
		for (String line : report.subList(report.size() - 2, report.size())) {
			assertTrue(line.startsWith("Image ") && new File(line.substring(6)).isFile(), line);
		}
		assertNotEquals(report.get(report.size() - 1), report.get(report.size() - 2));
	}

	@Test
	void aSectionShowsOnlyTheSlabAroundItsCursor() throws Exception {
		inView("section-c", view -> {
			IIbstViewContext ctx = view.getIbstViewContextForExt();
			// A 1 mm slab at depth 19.2 holds the flaw at 19.175 but not the back wall at 23.01,
			// so (2, 4) is empty. At 23 the slab holds the back wall, which covers both (4, 7) and
			// (2, 4).
			ctx.getSectionThicknessNode(19).setValue(1.);
			ctx.getQteCurseur(19).setValue(19.2);
			assertEquals(0.9, cellAt(view, 4, 7).getAmplitude(), 1e-9);
			assertNull(cellAt(view, 2, 4));
			ctx.getQteCurseur(19).setValue(23.);
			assertEquals(0.4, cellAt(view, 4, 7).getAmplitude(), 1e-9);
			assertEquals(0.4, cellAt(view, 2, 4).getAmplitude(), 1e-9);
		});
	}

	/**
	 * The top view, its palette and unit shown.
	 */
	private static final class Top extends TopView {

		private static final long serialVersionUID = 1L;

		/**
		 * Exposes the view's palette and unit nodes so they can be compared with the session's.
		 */
		Top(IIbstViewContext ctx) {
			super(ctx);
		}

		Object palette() {
			return getRampColorMapNode().getValue();
		}

		Object unit() {
			return getRefUnitNode().getValue();
		}
	}

	@Test
	void theDisplayedDataSwitchesThePaletteAndTheUnit() throws Exception {
		inView("top", view -> {
			IIbstViewContext ctx = view.getIbstViewContextForExt();
			assertEquals(19.175, cellAt(view, 4, 7).getDepth(), 1e-3);
			// A second top view on the same context. Switching its displayed data makes it use the
			// session's depth or time-of-flight palette and unit objects. The view is released at
			// the end.
			Top top = new Top(ctx);
			IDisplayedDataService service = top.getServiceProvider().getServiceComponent(IDisplayedDataService.class);
			service.setDataType(DisplayedData.PROFONDEUR);
			assertSame(ctx.getDepthColorMapNode().getValue(), top.palette());
			assertSame(ctx.getDepthUnitNode().getValue(), top.unit());
			service.setDataType(DisplayedData.TEMPS_VOL);
			assertSame(ctx.getTofColorMapNode().getValue(), top.palette());
			assertSame(ctx.getTempsUnitNode().getValue(), top.unit());
			top.releaseResources();
		});
	}

	@Test
	void synchronizingSetsTheIndexCursorsOfTheCellUnderTheSpecimenCursors() throws Exception {
		inView("top", view -> {
			// The flaw of tir 0 at (4, 7) and that of tir 1 at (7.33, 7). The expected cursors
			// differ only in the fourth, 0 then 1.
			double[][] at = { { 4, 7 }, { 7.33, 7 } };
			int[][] expected = { { 1, 2, 0, 0, 15, 0 }, { 1, 2, 0, 1, 15, 0 } };
			for (int p = 0; p < at.length; p++) {
				cellAt(view, at[p][0], at[p][1]);
				view.getServiceProvider().getServiceComponent(ISynchronizeCursorsService.class).synchronizeCursors();
				for (int k = 0; k < expected[p].length; k++) {
					assertEquals(expected[p][k], view.getIbstViewContextForExt().getCurseurs()[k].getValue());
				}
			}
		});
	}

	/**
	 * Tir 1 has no echo at (4, 7), its flaw is at x 7.33.
	 */
	@Test
	void aFixedLevelKeepsOnlyTheShotsAtItsCursor() throws Exception {
		inView("top", view -> {
			IIbstViewContext ctx = view.getIbstViewContextForExt();
			// With no fixed level, moving the tir cursor to 1 still leaves tir 0's flaw visible at
			// (4, 7).
			ctx.getCurseurs()[3].setValue(1);
			assertEquals(0.9, cellAt(view, 4, 7).getAmplitude(), 1e-9);
			// Fixed at the cursor, only tir 1 shots remain. Its back wall begins at x 5.06, so (4,
			// 7) is empty, while its flaw at 7.33 gives 0.7.
			ctx.getTirFixedNode().setValue(EFixedCursorID.CURSOR);
			try {
				assertNull(cellAt(view, 4, 7));
				assertEquals(0.7, cellAt(view, 7.33, 7).getAmplitude(), 1e-9);
				ctx.getCurseurs()[3].setValue(0);
				assertEquals(0.9, cellAt(view, 4, 7).getAmplitude(), 1e-9);
			} finally {
				ctx.getTirFixedNode().setValue(EFixedCursorID.NONE);
			}
		});
	}

	@Test
	void theOrthoServiceTiesTheScalesOfTheAxesOrNot() throws Exception {
		inView("top", view -> {
			AVueOrthoService ortho = view.getServiceContributor().getServiceComponent(AVueOrthoService.class);
			AffineTransform tr = view.getCoordContextNode().getValue().getUser2DrawTransform();
			// Ortho starts on, with equal scale magnitudes. Turned off, they differ by more than
			// 1e-3.
			assertTrue(ortho.getCurrentState());
			assertEquals(Math.abs(tr.getScaleX()), Math.abs(tr.getScaleY()), 1e-9);
			ortho.setState(false);
			tr = view.getCoordContextNode().getValue().getUser2DrawTransform();
			assertFalse(ortho.getCurrentState());
			assertNotEquals(Math.abs(tr.getScaleX()), Math.abs(tr.getScaleY()), 1e-3);
		});
	}

	@Test
	void anUnknownViewGivesAnErrorLine() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			// The error line for the unknown name goes to standard error, which is captured here.
			SwingUtilities.invokeAndWait(() -> gui.treat("view sideways"));
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("Error: view: unknown view: sideways"));
	}

	@Test
	void theMeasureOfARegionIsTheMaximumAmplitudeOfItsCells() throws Exception {
		inView("top", view -> {
			// A 3..5 by 6..8 rectangle around the flaw, given a master region context directly.
			// Attaching the view gives the measure its cells, and build registers the operator on
			// the context.
			IRoiInstance flaw = roi(new Rectangle2D.Double(3, 6, 2, 2));
			IIbstRoiContext<? extends IRoiInstance> roiContext = SpecimenRoiContextFactory.buildMasterSpecimenRoiContext(view
					.getTypeView(), view.getIbstViewContextForExt(), RoiGrObjFactory.buildShapeRoiNode(flaw, null),
					new IbstQtiesGlobalContext(new HashMap<>()), null, null, IIbstRoiContext.ERoiType.FromSpecimen);
			roiContext.attach(AScan2D.class, view);
			AmpMeasureOperator measure = AmpMeasureOperator.build(roiContext);
			assertSame(measure, roiContext.getAttached(AmpMeasureOperator.class));
			assertEquals(0.9, measure.getValue(), 1e-9);
			((IValueNode<IRoiInstance>) roiContext.getRoiInstanceNode()).setValue(roi(new Rectangle2D.Double(1.5,
					3.5, 1, 1)));
			// The measure follows the region node: the 1.5..2.5 by 3.5..4.5 square holds only back
			// wall, 0.4.
			assertEquals(0.4, measure.getValue(), 1e-9);
		});
	}

	/**
	 * A region giving only its type and shape.
	 */
	private static IRoiInstance roi(final Rectangle2D shape) {
		return new IRoiInstance() {

			public ERoi getTypeRoi() {
				return ERoi.RECTANGLE;
			}

			public Rectangle2D getShape() {
				return shape;
			}
		};
	}

	/**
	 * Polls every 50 ms until a showing window is, or contains, a component of the type. It has no
	 * timeout and sleeps, so it must run off the event thread.
	 */
	private static <T> T showing(Class<T> type) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				T found = type.isInstance(w) ? type.cast(w) : find(w, type);
				if (w.isShowing() && found != null) {
					return found;
				}
			}
			Thread.sleep(50);
		}
	}

	/**
	 * The export asks the plot size, 200 x 100, then the file name.
	 */
	@Test
	void theImageExportWritesTheImageAtTheAskedSizeAndTheGridOfTheCells(@TempDir Path dir) throws Exception {
		// The export's dialogs wait for an answer while inView blocks the test thread, so this
		// thread finds them and answers them.
		Thread user = new Thread(() -> {
			try {
				EasyDialog form = showing(EasyDialog.class);
				SwingUtilities.invokeAndWait(() -> {
					// The first text field gets the width of 200. The height field is the fifth
					// component of the same parent, at index 4.
					find(form, JTextField.class).setText("200");
					((JTextField) find(form, JTextField.class).getParent().getComponent(4)).setText("100");
					form.getRootPane().getDefaultButton().doClick();
				});
				JFileChooser chooser = showing(JFileChooser.class);
				SwingUtilities.invokeAndWait(() -> {
					// A name without an extension; the export writes scan.png and scan.grid beside
					// it.
					chooser.setSelectedFile(dir.resolve("scan").toFile());
					chooser.approveSelection();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		user.start();
		PrintStream out = System.out;
		// Standard output is silenced during the export.
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
		try {
			inView("top", view -> view.getServiceProvider().getServiceComponent(AImageExportService.class).export());
		} finally {
			System.setOut(out);
		}
		// Joining waits until both dialogs are answered before the files are read.
		user.join();
		BufferedImage image = ImageIO.read(new File(dir.toFile(), "scan.png"));
		assertEquals(200, image.getWidth());
		assertEquals(100, image.getHeight());
		List<String> grid = Files.readAllLines(dir.resolve("scan.grid"));
		assertTrue(grid.get(0).startsWith("CoordContext;"), grid.get(0));
		// Some line must be a cell line with amplitude 0.9. On failure, the first eight lines of
		// the grid are shown.
		assertTrue(grid.stream().anyMatch(l -> l.matches("\\d+;\\d+;0\\.9;.*")), String.join("\n", grid.subList(0, 8)));
	}
}
