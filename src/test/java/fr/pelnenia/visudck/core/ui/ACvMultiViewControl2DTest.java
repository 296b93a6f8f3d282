/*
 * Drives a minimal 2D multi-view control on the event thread. It checks the transformation
 * services, rectangle-only ROI creation, export to the report with an optional colour bar, the
 * multi-view toolbox and drag-and-drop superposition. Control allows only rectangles and acts as
 * its own ROI authorizer. The service helper looks services up by class in the control's
 * contributor. The layout helper lays out the whole component tree, because nothing is shown in a
 * window. DropEvent delivers drops without a mouse and records how the drop target answered.
 */
package fr.pelnenia.visudck.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.IGr2dObjInfo;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.graph.ctbl.RampColorMapNode;
import fr.pelnenia.civavisu.core.graph.superposition.ADnDSuperpositionMgr;
import fr.pelnenia.civavisu.core.roi.data.ERoi;
import fr.pelnenia.civavisu.us.common.rapport.model.Rapport;
import fr.pelnenia.ui.GraphicTools;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.IRoiCreationAuthorizor;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.IRoiCreationServiceSupport;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.RoiGrObjManager;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.RampColorState;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ARampColorService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.transformation.MirrorXService;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportToReportService;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.DirectRotateService;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.ReverseRotateService;
import fr.pelnenia.visudck.core.ui.visitors.IViewVisitor;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

class ACvMultiViewControl2DTest {

	/**
	 * Lets the user create rectangles only.
	 */
	static class Control extends ACvMultiViewControl2D<IViewVisitor, IRoiNodeAccessor<IRoiInstance>, IGr2dObjInfo> {

		private static final long serialVersionUID = 1L;

		/**
		 * Tests that need no colour bar pass a null colour-map node.
		 */
		Control(IRampColorMapNode ctn) {
			super(ctn);
		}

		@Override
		protected int internalGetAuthorizedRoiTypes() {
			// Only the rectangle ROI type id is authorized.
			return ERoi.RECTANGLE.id;
		}

		@Override
		protected IRoiCreationAuthorizor getRoiAuthorizor() {
			return this;
		}
	}

	/**
	 * Returns the service component registered under key in the view's contributor.
	 */
	private static <S> S service(AViewControl view, Class<S> key) {
		return view.getServiceContributor().getServiceComponent(key);
	}

	/**
	 * Calls doLayout on c and recursively on every child container, so that sizes are set without
	 * showing a window. The export test calls it before each export so the image reflects the
	 * current components.
	 */
	private static void layout(Container c) {
		c.doLayout();
		for (Component child : c.getComponents()) {
			if (child instanceof Container) {
				layout((Container) child);
			}
		}
	}

	@Test
	void theTransformationServicesComposeRotationsAndMirrors() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Control control = new Control(null);
			// A direct rotation followed by an X mirror must equal the same two operations
			// applied, in that order, to an identity transform.
			service(control, DirectRotateService.class).run();
			MirrorXService mirrorX = service(control, MirrorXService.class);
			mirrorX.setState(true);
			AffineTransform expected = new AffineTransform();
			CoordContext.directRotate(expected);
			CoordContext.xMirror(expected);
			assertEquals(expected, control.getNormalizationTransform());

			// The same state again mirrors nothing more; back to false mirrors once more.
			mirrorX.setState(true);
			assertEquals(expected, control.getNormalizationTransform());
			// Unmirroring and then a reverse rotation undo both operations, giving the identity.
			mirrorX.setState(false);
			service(control, ReverseRotateService.class).run();
			assertTrue(control.getNormalizationTransform().isIdentity());
		});
	}

	@Test
	void theRoiManagerCreatesOnlyTheAuthorizedTypes() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Control control = new Control(null);
			IRoiCreationServiceSupport support = control.getRoiCreationServiceSupport();
			RoiGrObjManager manager = (RoiGrObjManager) support;
			// 100×100 pixels over an area from 0 to 100 with an identity transform: one pixel is
			// one unit.
			CoordContext ctx = new CoordContext(new RectangularArea(0., 0., 100., 100.), new IntDimension(100, 100),
					null, new AffineTransform());
			Component src = control.getView();

			// Circles are refused, and with no creation started a press returns false.
			assertFalse(support.startRoiCreation(ERoi.CIRCLE));
			assertFalse(manager.mousePressed(new MouseEvent(src, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false), ctx));

			assertTrue(support.startRoiCreation(ERoi.RECTANGLE));
			// A press at (10, 10), then a drag and release at (40, 30), give a rectangle from (10,
			// 10) spanning 30 by 20.
			manager.mousePressed(new MouseEvent(src, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false), ctx);
			manager.mouseDragged(new MouseEvent(src, MouseEvent.MOUSE_DRAGGED, 0, 0, 40, 30, 1, false), ctx);
			manager.mouseReleased(new MouseEvent(src, MouseEvent.MOUSE_RELEASED, 0, 0, 40, 30, 1, false), ctx);

			IRoiInstance roi = manager.getCreatedRoiNode().getValue();
			assertEquals(ERoi.RECTANGLE, roi.getTypeRoi());
			assertEquals(new Rectangle2D.Double(10., 10., 30., 20.), roi.getShape());
			// Creating the ROI leaves the graphical selection empty.
			assertTrue(manager.getGraphicalSelectedRoiListNode().getValue().isEmpty());

			// Creation is over: a drag now creates nothing.
			manager.mousePressed(new MouseEvent(src, MouseEvent.MOUSE_PRESSED, 0, 0, 60, 60, 1, false), ctx);
			manager.mouseReleased(new MouseEvent(src, MouseEvent.MOUSE_RELEASED, 0, 0, 90, 90, 1, false), ctx);
			assertSame(roi, manager.getCreatedRoiNode().getValue());
		});
	}

	@Test
	void eachExportToTheReportAddsOneImageWithTheColourBarWhenShown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// An interval from 0 to 100 gives the colour bar a domain.
			Control control = new Control(new RampColorMapNode(new ValueNode<>(new Interval(0., 100.))));
			// configUI builds the components that setSize and layout then size and place.
			control.configUI();
			control.setSize(300, 200);
			layout(control);
			AImageExportToReportService export = service(control, AImageExportToReportService.class);
			int before = Rapport.getInstance().getItems().size();
			export.run();
			assertEquals(before + 1, Rapport.getInstance().getItems().size());
			// With the ramp hidden, the exported image is exactly as wide as the view's own image.
			assertEquals(control.getView().getBufferedImage().getWidth(), control.getBufferedImage().getWidth());

			// Showing the ramp adds the colour bar, so after a new layout the export is wider than
			// the view image.
			service(control, ARampColorService.class).setState(RampColorState.VISIBLE);
			layout(control);
			export.run();
			assertEquals(before + 2, Rapport.getInstance().getItems().size());
			assertTrue(control.getBufferedImage().getWidth() > control.getView().getBufferedImage().getWidth());
			// After releaseResources the ramp panel must not follow the global background node.
			// Setting the node to grey leaves the panel's colour unchanged, and the node is then
			// set to white.
			control.releaseResources();
			Color background = control.getRampColorPanel().getBackground();
			GraphicTools.getInstance().getColorBackGroundNode().setValue(Color.GRAY);
			Color afterRelease = control.getRampColorPanel().getBackground();
			GraphicTools.getInstance().getColorBackGroundNode().setValue(Color.WHITE);
			assertEquals(background, afterRelease);
		});
	}

	@Test
	void theMultiViewToolBoxShowsTheAuxiliaryViews() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Overriding isMultiViewAvailable makes the multi-view toolbox drive the auxiliary
			// views.
			Control control = new Control(null) {

				@Override
				protected boolean isMultiViewAvailable() {
					return true;
				}
			};
			// The view's first child is an auxiliary view, hidden until the toolbox check box is
			// ticked.
			Component up = control.getView().getComponent(0);
			assertFalse(up.isVisible());
			// The toolbox's first child is a container whose own first child is the check box.
			Container box = (Container) control.getParamComponent(ACvMultiViewControl2D.MULTI_VIEWS).getComponent();
			((JCheckBox) ((Container) box.getComponent(0)).getComponent(0)).doClick();
			assertTrue(up.isVisible());
		});
	}

	/**
	 * Object info whose graphical object draws nothing, so only its owner can be checked.
	 */
	static class Info implements IGr2dObjInfo {

		final GrObj grObj = new GrObj() {

			@Override
			public void draw(Graphics2D g, CoordContext ctx) {
			}
		};

		public GrObj getGrObj() {
			return grObj;
		}
	}

	@Test
	void aDroppedScanIsSuperposedUntilClosed() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Control control = new Control(null);
			List<String> events = new ArrayList<>();
			// Records the name of each superposition event, in order.
			control.addSuperpositionListener(e -> events.add(e.getPropertyName()));
			List<Info> infos = new ArrayList<>();
			// Manager that takes string data. Each build appends a new Info but returns the first
			// one, so infos.get(0) is always the object that was added.
			control.setSuperpositionManager(new ADnDSuperpositionMgr<IGr2dObjInfo>(DataFlavor.stringFlavor) {

				@Override
				protected IGr2dObjInfo buildGrObjInfo(Object data) {
					infos.add(new Info());
					return infos.get(0);
				}
			});

			// This transferable offers only the image flavour and supports no flavour, so the drop
			// is rejected before any info is built.
			DropEvent refused = new DropEvent(control.getView(), new Transferable() {

				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DataFlavor.imageFlavor };
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return false;
				}

				public Object getTransferData(DataFlavor flavor) {
					return null;
				}
			});
			control.getView().getDropTarget().drop(refused);
			assertTrue(refused.rejected);
			assertTrue(infos.isEmpty());

			// A string drop is accepted, fires the open event and gives the info's graphical
			// object an owner.
			DropEvent drop = new DropEvent(control.getView(), new StringSelection("scan"));
			control.getView().getDropTarget().drop(drop);
			assertTrue(drop.accepted);
			assertEquals(List.of(ACvMultiViewControl2D.OPEN_SUPERPOSITION), events);
			assertNotNull(infos.get(0).grObj.getOwner());

			// Removing the info fires the close event and clears the owner.
			control.removeObjInfo(infos.get(0));
			assertEquals(ACvMultiViewControl2D.CLOSE_SUPERPOSITION, events.get(1));
			assertNull(infos.get(0).grObj.getOwner());

			// With no manager, even a string drop is rejected.
			control.setSuperpositionManager(null);
			DropEvent late = new DropEvent(control.getView(), new StringSelection("scan"));
			control.getView().getDropTarget().drop(late);
			assertTrue(late.rejected);
		});
	}
}
