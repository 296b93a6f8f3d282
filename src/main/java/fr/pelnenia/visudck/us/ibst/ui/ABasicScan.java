package fr.pelnenia.visudck.us.ibst.ui;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.curseur.serv.ABiStandardCursor;
import fr.pelnenia.civavisu.core.ui.CvViewGroup;
import fr.pelnenia.civavisu.core.ui.StdZoomManager;
import fr.pelnenia.civavisu.core.util.LinePanel;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo;
import fr.pelnenia.civavisu.us.ibst.data.FilterNode;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.zoom.ZoomGrObj;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.CursorState;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.SignalForm;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.ResetZoomService;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.ZoomService;
import fr.pelnenia.visudck.us.ibst.data.algo.SpecimenAlgoScanBuilders;
import fr.pelnenia.visudck.us.ibst.data.algo.tools.IEnvelopeComputerFactory;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.visudck.us.ibst.graph.ScanGrObj;
import fr.pelnenia.visudck.us.ibst.ui.factories.IBiStandardCursorFactory;
import fr.pelnenia.visudck.us.ibst.ui.superposition.IbstScanSuperMgr;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;

/**
 * The base of the scans projected in the specimen. The main view is laid out by its own zoom
 * manager, with margins for the scales, and zooms on the rectangle dragged once the zoom service
 * runs. Scans dropped from views of the same plane lie over it. The cursors are a cross on the
 * cursors of the two axis quantities, shown while the cursor state shows at least one.
 */
public abstract class ABasicScan extends AScan2D {

	private static final long serialVersionUID = 1L;

	protected final StdZoomManager stdZoomMgr = new StdZoomManager();

	private final GrObjFactory grObjFactory = new GrObjFactory();

	private ABiStandardCursor cursors = null;

	private final ZoomGrObj zoomGrObj = new ZoomGrObj(asked -> setZoomedUserBounds(stdZoomMgr.getSelectionBound(asked)));

	private final IbstScanSuperMgr superMgr;

	protected ABasicScan(EIbstTypeView typeView, IIbstViewContext srcCtx, boolean useColorTbl) {
		super(typeView, srcCtx, useColorTbl);
		setZoomManager(stdZoomMgr);
		setMarginDims(new CoordContext.MarginDimension(15, 15, 15, 15));
		addService(zoomGrObj, CvViewGroup.ROI_GROUP);
		getServiceContributor().addService(ZoomService.class, new ZoomService(zoomGrObj));
		getServiceContributor().addService(ResetZoomService.class, new ResetZoomService(this));
		superMgr = new IbstScanSuperMgr(typeView);
		setMenuSuperpositionContributorFactory(superMgr);
	}

	/**
	 * The superposition is set once the scans are added, so the scans dropped on the view are
	 * drawn over its own.
	 */
	@Override
	public void configUI() {
		super.configUI();
		setSuperpositionManager(superMgr);
	}

	@Override
	protected LinePanel buildScanSuperUI() {
		return superMgr.buildUI();
	}

	protected final GrObjFactory getGrObjFactory() {
		return grObjFactory;
	}

	/**
	 * The cursors of a previous configuration are replaced.
	 */
	@Override
	protected void configureCursors(int[] axisQtes) {
		removeCursors();
		cursors = getCursorFactory().buildCursors(axisQtes);
		cursors.setVisible(getIbstViewContext().getCursorStateNode().getValue() != CursorState.NONE);
		addService(cursors, CvViewGroup.CURSOR_GROUP);
	}

	private void removeCursors() {
		if (cursors != null) {
			removeService(cursors);
			cursors.releaseResources();
			cursors = null;
		}
	}

	@Override
	protected void set0Curseur() {
		if (cursors != null) {
			cursors.setVisible(false);
		}
	}

	@Override
	protected void set1Curseur() {
		if (cursors != null) {
			cursors.setVisible(true);
		}
	}

	@Override
	protected void set2Curseurs() {
		set1Curseur();
	}

	@Override
	protected void internalClearGraph() {
		super.internalClearGraph();
		removeCursors();
	}

	/**
	 * Builds the cross on the cursors of the axis quantities of a library.
	 */
	public static class BasicScanBiStandardCursorFactory implements IBiStandardCursorFactory {

		private final INodesSupport nodesLibrary;

		public BasicScanBiStandardCursorFactory(INodesSupport nodesLibrary) {
			this.nodesLibrary = nodesLibrary;
		}

		@Override
		public ABiStandardCursor buildCursors(int[] axisQtes) {
			return new ABiStandardCursor(nodesLibrary.getQteCurseur(axisQtes[0]), nodesLibrary.getQteCurseur(axisQtes[1])) {
			};
		}
	}

	/**
	 * Builds the graphic objects of the scans.
	 */
	protected static class GrObjFactory {

		/**
		 * @return the scan of a view's projection plane over the source, with the threshold, domain,
		 *         gain and colour maps of the library; the section axis, the flag after it, the
		 *         envelope computers, the signal form (HF, the only one) and the name tag are not
		 *         read by the scan
		 */
		public ScanGrObj buildScanGrObj(INodesSupport nodes, IROValueNode<IDisplayedDataService.DisplayedData> displayedDataNode,
				IROValueNode<DataAccessorBuilder.ITERATE_POLICY> iterateNode, IROValueNode<SignalForm> signalFormNode,
				IDoubleNode seuilNode, IInstanceNode<IDomainDefinition> domainDefNode, IValueNode<CoordContext> coordCtxNode,
				EIbstTypeView typeView, FillingProcessor.FillingAlgo fillingAlgo, EIbstAxis axis, boolean flag,
				IEnvelopeComputerFactory envelopeComputerFactory, FilterNode filterNode, IIBSTSrcNode srcNode,
				IROValueNode<String> nameTagNode, IValueNode<AGridAlgo.CritereCumul> critereCumulNode) {
			return new ScanGrObj(nodes, srcNode, displayedDataNode, iterateNode, seuilNode, domainDefNode, coordCtxNode,
					SpecimenAlgoScanBuilders.getBuilder(typeView.getPlanProj()), fillingAlgo, filterNode, critereCumulNode);
		}
	}
}
