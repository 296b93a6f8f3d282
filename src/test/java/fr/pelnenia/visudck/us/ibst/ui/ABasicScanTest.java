/*
 * Exercises a basic scan view on the sample. A minimal subclass builds its scan graphic object
 * from fixed nodes: amplitude, whole signal, HF form and a 0.3 threshold. All tests run on the
 * Swing thread against one session view context, which is opened once for the class. They check
 * the colour of a painted cell against the colour map, the copying and relinking of nodes by the
 * disconnect service, the segment services that follow a validity node, and the values read by
 * each amplitude context at its cursors. Each test ends by releasing the scan's resources.
 */
package fr.pelnenia.visudck.us.ibst.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.roi.data.IQtyContext;
import fr.pelnenia.civavisu.core.ui.CvView;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor.FillingAlgo;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.session.SessionIbstViewContext;
import fr.pelnenia.impact.swing.RequestService;
import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.visudck.core.data.EConnectionState;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.SignalForm;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ADecrochageService;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder.ITERATE_POLICY;
import fr.pelnenia.visudck.us.ibst.graph.IAlgoResult;
import fr.pelnenia.visudck.us.ibst.graph.ScanGrObj;
import fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg.SegmentationPtsMaxSegService;
import fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg.SegmentationSegmentService;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.xtools.dn.ConstInstanceNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.dn.bln.IBooleanNode;
import fr.pelnenia.xtools.dn.dbl.DoubleNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;
import fr.pelnenia.xtools.geom.g2d.Point2d;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

class ABasicScanTest {

	/**
	 * The top view of the whole sample, above 0.3, on x in [0, 20] and y in [0, 10].
	 */
	static class Scan extends ABasicScan {

		private static final long serialVersionUID = 1L;

		/**
		 * Set by createScan, so the tests can reach the algorithm result node of the object the
		 * base class displays.
		 */
		ScanGrObj scanGrObj;

		Scan(SessionIbstViewContext ctx) {
			super(EIbstTypeView.TopView, ctx, true);
		}

		@Override
		protected GrObj createScan() {
			// The object is both kept in the field and returned to the base class in one
			// assignment. The 0.3 threshold node sets the lower level of the view.
			return scanGrObj = getGrObjFactory().buildScanGrObj(internalGetLimitedNodesSupport(),
					new ValueNode<DisplayedData>(DisplayedData.AMPLITUDE), new ValueNode<ITERATE_POLICY>(ITERATE_POLICY.WHOLE_SIGNAL),
					new ValueNode<SignalForm>(SignalForm.HF), new DoubleNode(0.3), getLimitedDomainDefNode(), getCoordContextNode(),
					getTypeView(), FillingAlgo.KERNEL_SHAPE, null, false, null, null, getIbstViewContext().getSourceNode(),
					getIbstViewContext().getNameTagNode(), getCritereCumulNode());
		}

		@Override
		public IInstanceNode<IDomainDefinition> getLimitedDomainDefNode() {
			// A constant node holding null, so the scan gets no limited domain definition from it.
			return new ConstInstanceNode<IDomainDefinition>(null);
		}

		@Override
		protected RectangularArea getUserFrame() {
			return new RectangularArea(0., 0., 20., 10.);
		}

		@Override
		protected ABoundListener createBoundListener() {
			return new GridBoundListener();
		}

		@Override
		public boolean doCursorsIndicateASignal() {
			return false;
		}

		/**
		 * Left empty: this view adds no quantity contexts for regions.
		 */
		@Override
		public void populateQtyContextsForRoi(Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap,
				IValueNode<? extends IRoiInstance> roiInstanceNode) {
		}
	}

	/**
	 * Shared by every test, so the scans built in each test read and write the same session nodes.
	 */
	private static SessionIbstViewContext ctx;

	@BeforeAll
	static void open() throws Exception {
		// Waiting for the event thread ensures the context exists before any test uses it.
		SwingUtilities.invokeAndWait(() -> {
			RequestService.initInstance();
			RequestService.getInstance().open("src/main/resources/fr/pelnenia/civavisu/src/ibst/sample.ibst");
			ctx = new SessionIbstViewContext(RequestService.getInstance().getSourceNode());
		});
	}

	/**
	 * Lays out the container and each of its nested containers, and returns the last CvView found
	 * in component order. A child that is itself a CvView is not searched further, and the result
	 * is null when no view is found.
	 */
	private static CvView layout(Container c) {
		CvView view = null;
		c.doLayout();
		for (Component child : c.getComponents()) {
			if (child instanceof CvView) {
				view = (CvView) child;
			} else if (child instanceof Container && layout((Container) child) != null) {
				view = layout((Container) child);
			}
		}
		return view;
	}

	/**
	 * The back wall, 0.4 at (2, 4), is shown in the colour of its place on the colour map's domain
	 * (the dynamic, 0.9), and in the last colour once the ramp ends below it.
	 */
	@Test
	void theScanShowsEachCellInTheRampColourOfItsValue() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Scan scan = new Scan(ctx);
			scan.configUI();
			scan.postConfigUI();
			// Nothing has been painted yet, so no algorithm result exists; painting is what fills
			// this node below.
			assertNull(scan.scanGrObj.getAlgoResultNode().getValue());

			// Sizing and laying out the scan gives the inner view its drawing area before paint,
			// so the pixels land where the coordinate context says.
			scan.setSize(500, 300);
			CvView view = layout(scan);
			BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_ARGB);
			scan.paint(image.createGraphics());
			IAlgoResult res = scan.scanGrObj.getAlgoResultNode().getValue();
			CoordContext cc = res.getCoordContext();
			// The transform yields a pixel inside the drawing area. The view's margins are added
			// next, and the point is converted from the view to the scan, because the image is
			// painted from the scan.
			Point2D p = cc.getUser2DrawTransform().transform(new Point2D.Double(2., 4.), null);
			int i = (int) p.getX();
			int j = (int) p.getY();
			// With the domain maximum at the dynamic 0.9, the index below is (int) (0.4 * 256 /
			// 0.9) = (int) 113.8 = 113.
			IRampColorMap map = ctx.getTablesCouleurs().getValue();
			// The ramp lies on the whole domain: the palette is the base one.
			int index = (int) (0.4 * 256 / map.getDomain().getMax());
			Point at = SwingUtilities.convertPoint(view, i + cc.getLmargin(), j + cc.getTmargin(), scan);
			assertEquals(map.getIndexColorModel().getRGB(index), image.getRGB(at.x, at.y));

			// A ramp maximum of 0.2 lies below the cell's 0.4, so the cell takes the last entry of
			// the palette, at mapSize - 1.
			ctx.getTablesCouleurs().getRampNode().getMaxNode().setValue(0.2);
			scan.paint(image.createGraphics());
			IndexColorModel base = map.getIndexColorModel();
			assertEquals(base.getRGB(base.getMapSize() - 1), image.getRGB(at.x, at.y));
			scan.releaseResources();
		});
	}

	@Test
	void disconnectingWorksOnALocalCopyAndReconnectingGoesBackToTheSharedContext() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Scan scan = new Scan(ctx);
			// The nodes the view reads. While connected they give the session's values, as the
			// assertSame after reconnecting shows.
			INodesSupport nodes = scan.getNodesSupport();
			ADecrochageService decrochage = scan.getServiceProvider().getServiceComponent(ADecrochageService.class);
			// The fourth cursor of the session, kept so its value can be compared after each state
			// change.
			int tir = ctx.getCurseurs()[3].getValue();

			// Once disconnected, the view holds its own colour table object. Its cursor starts at
			// the session's value, and writing tir + 1 to it leaves the session cursor at tir.
			decrochage.setState(EConnectionState.DISCONNECTED);
			assertNotSame(ctx.getTablesCouleurs().getValue(), nodes.getTablesCouleurs().getValue());
			assertEquals(tir, nodes.getCurseurs()[3].getValue());
			nodes.getCurseurs()[3].setValue(tir + 1);
			assertEquals(tir, ctx.getCurseurs()[3].getValue());

			// Reconnecting relinks the very same colour table object, and the view's cursor reads
			// the session's tir again rather than the local tir + 1.
			decrochage.setState(EConnectionState.CONNECTED);
			assertSame(ctx.getTablesCouleurs().getValue(), nodes.getTablesCouleurs().getValue());
			assertEquals(tir, nodes.getCurseurs()[3].getValue());
			scan.releaseResources();
		});
	}

	/**
	 * A plain writable boolean node, used to drive the validity given to the scan.
	 */
	private static final class BooleanNode extends ValueNode<Boolean> implements IBooleanNode {

		BooleanNode(boolean value) {
			super(value);
		}
	}

	/**
	 * The view reads the limited validity while it is limited, as it starts; a true validity
	 * registers the segment services, a false one removes them.
	 */
	@Test
	void theSegmentServicesFollowTheValidityOfTheLimitedData() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Scan scan = new Scan(ctx);
			// Passed as not limited, even a true node leaves the provider without a segment
			// service.
			scan.setValiditeSegmentsNode(new BooleanNode(true), false);
			assertNull(scan.getServiceProvider().getServiceComponent(SegmentationSegmentService.class));
			BooleanNode limited = new BooleanNode(true);
			// Passed as limited and true, the node makes the contributor hold the points-max
			// service and the provider hold the segment service.
			scan.setValiditeSegmentsNode(limited, true);
			assertNotNull(scan.getServiceContributor().getServiceComponent(SegmentationPtsMaxSegService.class));
			assertNotNull(scan.getServiceProvider().getServiceComponent(SegmentationSegmentService.class));
			// The change is followed after the call, so setting the node to false removes the
			// segment service.
			limited.setValue(false);
			assertNull(scan.getServiceContributor().getServiceComponent(SegmentationSegmentService.class));
			scan.releaseResources();
		});
	}

	/**
	 * Each amplitude context follows its own set of cursors.
	 */
	@Test
	void theAmplitudeContextsGiveTheSampleUnderTheirCursors() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Scan scan = new Scan(ctx);
			// The second set of cursors drives the second amplitude context, and the first set
			// drives the first. The first four cursors select a signal, and the fifth selects a
			// sample in it.
			IIntegerNode[] c = ctx.getCurseurs2();
			c[4].setValue(15);
			Point2d first = scan.getAmplitudeContext()[0].getTimeAmplitudeNode().getInstance();
			Point2d second = scan.getAmplitudeContext()[1].getTimeAmplitudeNode().getInstance();
			try {
				// Both contexts are checked against the signal of the second set. The first
				// context reads it at its own sample cursor, so both sets are expected to select
				// the same signal here.
				Signal signal = ctx.getSourceNode().getInstance().getSignal(c[0].getValue(), c[1].getValue(), c[2].getValue(),
						c[3].getValue());
				assertEquals(signal.getRe()[ctx.getCurseurs()[4].getValue()], first.getY());
				// The point's x is time: t0 + 15 * dt for sample 15.
				assertEquals(signal.getT0() + 15 * signal.getDt(), second.getX(), 1e-12);
				assertEquals(signal.getRe()[15], second.getY());
				// The signal's length is one past its last sample, so the second context then
				// gives no point, and its instance is null.
				c[4].setValue(signal.getLength());
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			assertNull(scan.getAmplitudeContext()[1].getTimeAmplitudeNode().getInstance());
			scan.releaseResources();
		});
	}
}
