/*
 * An abstract Swing view controller that shows 2D graphics in one main scrolled view and three
 * auxiliary lazy views (up, right, corner). The auxiliary views are switched on and off together
 * by a boolean node. The constructor builds the multi-view, sets the auxiliary margins and
 * registers transformation, ramp colour, measurement, cursor and layer services, both on the view
 * and on the contextual service contributor. `configUI` then adds the export, clipboard and ROI
 * services and the superposition menu, `postConfigUI` starts the cursor and transient listeners
 * and registers the view globally, and `releaseResources` undoes this. Superposition works through
 * drag and drop: a drop target passes the dropped data to a superposition manager, whose
 * "SetChange" events fire open or close property events and add or remove the superposition menu.
 */
package fr.pelnenia.visudck.core.ui;

import fr.pelnenia.civa.annotation.InvokableFromConstructor;
import fr.pelnenia.civa.util.BufferedImageTools;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.CoordContext.MarginDimension;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.IGr2dObjInfo;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.graph.ctbl.RampColorMapProxyNode;
import fr.pelnenia.civavisu.core.graph.curseur.HGraphCursor;
import fr.pelnenia.civavisu.core.graph.superposition.ADnDSuperpositionMgr;
import fr.pelnenia.civavisu.core.graph.superposition.GrSuperposition;
import fr.pelnenia.civavisu.core.roi.data.ERoi;
import fr.pelnenia.civavisu.core.ui.CvViewGroup;
import fr.pelnenia.civavisu.core.ui.ITransformable;
import fr.pelnenia.civavisu.core.ui.IZoomManager;
import fr.pelnenia.civavisu.core.ui.ctbl.ColTblView;
import fr.pelnenia.civavisu.core.ui.ctbl.ColTblViewFactory;
import fr.pelnenia.civavisu.core.ui.ctbl.MinMaxLabelGrObj;
import fr.pelnenia.civavisu.core.util.LinePanel;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.common.util.units.UnitRefNode;
import fr.pelnenia.ui.GraphicTools;
import fr.pelnenia.visudck.core.data.CursorStateNode;
import fr.pelnenia.visudck.core.graph.measure.DefaultMeasureContextFactory;
import fr.pelnenia.visudck.core.graph.measure.DefaultMeasureGrObjFactory;
import fr.pelnenia.visudck.core.graph.measure.IMeasureContextFactory;
import fr.pelnenia.visudck.core.graph.measure.IMeasureGrObjFactory;
import fr.pelnenia.visudck.core.graph.measure.MeasureGrObjUtil;
import fr.pelnenia.visudck.core.graph.roi.IRoi;
import fr.pelnenia.visudck.core.graph.roi.IRoiGrObjManager;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;
import fr.pelnenia.visudck.core.graph.roi.RoiLayoutGrObj;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.IRoiCreationAuthorizor;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.IRoiCreationServiceSupport;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.IRoiLocalisationAccessor;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.RoiGrObjManager;
import fr.pelnenia.visudck.core.services.GlobalServicesManager;
import fr.pelnenia.visudck.core.ui.serv.CvScrolledViewClipBoardService;
import fr.pelnenia.visudck.core.ui.serv.CvScrolledViewImageExportService;
import fr.pelnenia.visudck.core.ui.serv.CvScrolledViewImageExportToReportService;
import fr.pelnenia.visudck.core.ui.serv.CvScrolledViewTransformationService;
import fr.pelnenia.visudck.core.ui.serv.ICurrentGrObjGroupService;
import fr.pelnenia.visudck.core.ui.serv.ITransformationService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.CursorState;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.RampColorState;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.contributor.ServiceParametersContributor;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ACursorService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ARampColorService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ARoiService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.transformation.MirrorXService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.transformation.MirrorYService;
import fr.pelnenia.visudck.core.ui.serv.runnable.AMeasurementService;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AClipBoardService;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportService;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportToReportService;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.DirectRotateService;
import fr.pelnenia.visudck.core.ui.serv.runnable.transformation.ReverseRotateService;
import fr.pelnenia.visudck.core.ui.visitors.IViewElement;
import fr.pelnenia.visudck.core.ui.visitors.IViewVisitor;
import fr.pelnenia.xtools.contrib.menu.AMenuContributor;
import fr.pelnenia.xtools.contrib.menu.IMenuContributor;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.util.ArraysUtil;
import fr.pelnenia.xtools.util.Messages;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * Each per-view method taking an ETypeView routes the call to exactly one of the four views. Main
 * goes to the scrolled view and Up, Right and Corner go to the lazy panels. The overloads without
 * a view type act on the main view only.
 */
public abstract class ACvMultiViewControl2D<T extends IViewVisitor, ROI extends IRoiNodeAccessor<? extends IRoiInstance>, I extends IGr2dObjInfo>
		extends AViewControl implements IRoiCreationAuthorizor, IServiceSupportView, IViewElement<T> {

	private static final long serialVersionUID = -8229350844779935224L;

	/**
	 * Selects the target view for the per-view overloads and for the margin setup done in the
	 * constructor and the enable listener.
	 */
	public enum ETypeView {
		Main, Up, Right, Corner
	};

	private static final Messages UI_LABELS = new Messages(ACvMultiViewControl2D.class, "UiLabels");

	/**
	 * The main view. It is also returned as the transformable support, and the rotate, mirror,
	 * export and clipboard services act on it.
	 */
	private final CvMultiView cvScrolledView;
	/**
	 * The three lazy views are handed to the multi-view through the provider. Their active state
	 * follows multiViewEnableNode through activeAuxViews.
	 */
	private final CvLazyView upView;
	private final CvLazyView rightView;
	private final CvLazyView cornerView;

	/**
	 * Starts false, so the auxiliary views start inactive. It is writable through
	 * getMultiViewEnableNode and through the checkbox built in getParamComponent, and any change
	 * is handled by MultiViewEnableNodeListener.
	 */
	private final IValueNode<Boolean> multiViewEnableNode = new ValueNode<Boolean>(false);

	/**
	 * This proxy is the node handed to the views, the colour panel and the min/max labels.
	 * Swapping the real colour map only changes its reference node, so those consumers keep the
	 * same node instance.
	 */
	private final RampColorMapProxyNode ctNode = new RampColorMapProxyNode();
	private final UnitRefNode refUnitNode = new UnitRefNode();

	/**
	 * Built on first use by getRampColorPanel. getBufferedImage reads this field directly, so it
	 * must already be built there.
	 */
	private ColTblView rampColorPanel = null;

	private final PrefsListener prefsListener = new PrefsListener();

	private final MultiViewEnableNodeListener multiViewEnableNodeListener = new MultiViewEnableNodeListener();

	/**
	 * Null until internalGetRoiGrObjManager first runs, and set back to null by releaseResources.
	 * Methods that read the field directly depend on that first call.
	 */
	private RoiGrObjManager roiGrObjManager = null;

	private RoiManagerListener roiManagerListener = null;

	private final RoiLayoutGrObj roiLayoutGrObj;

	// ~ Common Handlers
	private ACvScrolledViewControl.ATransientGrObjListener transientGrObjListener = null;

	// ~ Superposition
	private ADnDSuperpositionMgr<I> supMgr;
	/**
	 * Created by the first setSuperpositionManager call and kept when the manager is replaced; the
	 * listener reads the current supMgr at drag time.
	 */
	private DropTarget dropTarget;
	private GrSuperposition grSup;

	/**
	 * Fires only the OPEN_SUPERPOSITION and CLOSE_SUPERPOSITION events. It is separate from the
	 * progress listeners, which live on the view.
	 */
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * OPEN_SUPERPOSITION and MULTI_VIEWS also act as keys for getParamComponent;
	 * CLOSE_SUPERPOSITION is used only as an event property name.
	 */
	public static final String OPEN_SUPERPOSITION = "Superposition";
	public static final String CLOSE_SUPERPOSITION = "CloseSuperposition";
	public static final String MULTI_VIEWS = "MULTI_VIEWS";

	private final SupMgrListener supMgrListener = new SupMgrListener();

	/**
	 * Stays null unless a contributor factory was set before configUI runs.
	 */
	private AMenuContributor<MouseEvent> menuSuperposition = null;
	private final DnDTargetListener dnDTargetListener = new DnDTargetListener();

	private final AdapterListener adapterListener = new AdapterListener();
	/**
	 * May be null. In that case no cursor service is registered and the adapter listener is never
	 * attached.
	 */
	private final CursorStateNode cursorStateNode;

	private final ITransformationService transformationService;
	/**
	 * Read only when the colour panel is first built, so a custom factory must be set before the
	 * first getRampColorPanel call (configUI makes that call).
	 */
	private ColTblView.IHGraphCursorFactory colorMapGraphCursorFactory = ColTblView.GRAPH_CURSOR_FACTORY;

	private RoiEditorController<?, ?> roiEditorController = null;
	private ServiceParametersContributor<ERoi> roiStateContributor = null;

	private final IValueNode<Boolean> isIsometricNode = new ValueNode<Boolean>(false);
	/**
	 * Starts NOT_VISIBLE and is shared with the ramp colour service, whose state changes show or
	 * hide the colour bar.
	 */
	private final IValueNode<RampColorState> rampColorStateNode = new ValueNode<RampColorState>(
			RampColorState.NOT_VISIBLE);

	/**
	 * Uses a fresh, empty proxy as the colour-map reference and leaves the unit and cursor nodes
	 * null.
	 */
	public ACvMultiViewControl2D() {
		this(new RampColorMapProxyNode(), null, null);
	}

	public ACvMultiViewControl2D(IRampColorMapNode ctn) {
		this(ctn, null, null);
	}

	/**
	 * Leaves the colour-map and unit references null, so ctNode and refUnitNode start with no
	 * reference node.
	 */
	public ACvMultiViewControl2D(CursorStateNode cursorState) {
		this(null, null, cursorState);
	}

	/**
	 * Step order matters. The lazy views are created first so the provider returns non-null panels
	 * if build asks for them at once. The services come after the view exists, and
	 * configureServices runs between the view-level and contextual registrations.
	 */
	public ACvMultiViewControl2D(IRampColorMapNode ctn, IUnitNode unitNode, CursorStateNode cursorStateNode) {
		upView = new CvLazyView();
		rightView = new CvLazyView();
		cornerView = new CvLazyView();

		// ctNode is a field initializer, so it already exists here even though its reference is
		// only set further down.
		cvScrolledView = CvMultiView.build(ctNode, getCvViewFactory(), new CvMultiView.ICvMultiViewProvider() {

			// Each call returns a new scroll bar instance.
			public IScrollBar getVerticalScrollBar() {

				return new JScrollBarEx(JScrollBar.VERTICAL);
			}

			public IScrollBar getHorizontalScrollBar() {

				return new JScrollBarEx(JScrollBar.HORIZONTAL);
			}

			public JPanel getUpCvView() {

				return upView;
			}

			public JPanel getRightCvView() {

				return rightView;
			}

			public JPanel getCornerCvView() {

				return cornerView;
			}

			public IROValueNode<Boolean> getMultiViewEnableNode() {

				return multiViewEnableNode;
			}

		});

		setComponent(cvScrolledView);
		// Only the auxiliary margins are fixed here; the main view margins are set by
		// MultiViewEnableNodeListener.
		setMarginDims(new MarginDimension(15, 0, 15, 0), ETypeView.Up);
		setMarginDims(new MarginDimension(0, 15, 0, 15), ETypeView.Right);
		// Recolours the colour panel when either global colour preference changes.
		// releaseResources stops both subscriptions.
		prefsListener.listenTo(GraphicTools.getInstance().getColorBackGroundNode());
		prefsListener.listenTo(GraphicTools.getInstance().getColorScaleNode());
		// The listener handles later changes of the enable flag, and the direct call below applies
		// the initial false value to the three lazy views.
		multiViewEnableNodeListener.listenTo(multiViewEnableNode);

		activeAuxViews();

		// Either reference may be null, depending on which constructor delegated here.
		ctNode.setReferenceNode(ctn);
		refUnitNode.setReferenceNode(unitNode);
		roiLayoutGrObj = new RoiLayoutGrObj();
		// The region layout object is added to the ROI layer as a service graphic, not as a plain
		// graphic.
		addService(roiLayoutGrObj, CvViewGroup.ROI_GROUP);

		transformationService = new CvScrolledViewTransformationService(cvScrolledView);

		addService(ITransformationService.class, transformationService);
		// This single instance is registered twice: as a view service here and as a contextual
		// service after configureServices.
		ARampColorService rampColorServiceImpl = new CvScrolledViewRampColorService(rampColorStateNode);
		addService(ARampColorService.class, rampColorServiceImpl);

		// Overridable and called from the constructor, so an override runs before any subclass
		// field initializer and must not rely on subclass state.
		addMeasurementService();
		// ~ Add Cursor Service
		this.cursorStateNode = cursorStateNode;

		// The cursor service is registered on both sides, but only when a cursor state node was
		// supplied.
		if (cursorStateNode != null) {
			ACursorService cursorService = new CursorsSrvProvider(cursorStateNode);
			addService(ACursorService.class, cursorService);
			getServiceContributor().addService(ACursorService.class, cursorService);
		}
		// Same delegation as the public current-group methods, but exposed as a service so tools
		// can change the current layer.
		addService(ICurrentGrObjGroupService.class, new ICurrentGrObjGroupService() {

			public void setNoCurrentGroup() {
				cvScrolledView.setNoCurrentLayer();
			}

			public void setCurrentGroup(CvViewGroup viewLayer) {
				cvScrolledView.setCurrentLayer(viewLayer);
			}

			public CvViewGroup getCurrentGroup() {
				return cvScrolledView.getCurrentLayer();
			}
		});

		// Runs after the view-level services above are registered and before the contextual
		// services below are added.
		GlobalServicesManager.getSingleton().configureServices(this);

		// ~ Configure context services
		getServiceContributor().addService(ARampColorService.class, rampColorServiceImpl);
		// Rotation and mirror services are contextual only and all act on the main view.
		getServiceContributor().addService(ReverseRotateService.class, new ReverseRotateService(cvScrolledView));
		getServiceContributor().addService(DirectRotateService.class, new DirectRotateService(cvScrolledView));
		getServiceContributor().addService(MirrorXService.class, new MirrorXService(cvScrolledView));
		getServiceContributor().addService(MirrorYService.class, new MirrorYService(cvScrolledView));
	}

	/**
	 * Reads the manager field directly, so getRoiGrObjManager or getRoiCreationServiceSupport must
	 * have been called first; after releaseResources the field is null again.
	 */
	public IRoiLocalisationAccessor getRoiLocalisationAccessor() {
		return roiGrObjManager.getRoiLocalisationAccessor();
	}

	/**
	 * The same node is writable for subclasses and read-only for callers, and it is passed to the
	 * ROI manager.
	 */
	protected final IValueNode<Boolean> internalGetIsIsometricRONode() {
		return isIsometricNode;
	}

	public final IROValueNode<Boolean> getIsIsometricRONode() {
		return isIsometricNode;
	}

	/**
	 * Built once. Each ERoi whose id bit is set in the authorized mask is added. For example, with
	 * mask 6 and a type id of 4, 6 & 4 = 4 > 0, so that type is added. The default mask 0 adds
	 * nothing, and later mask changes are not picked up.
	 */
	protected final ServiceParametersContributor<ERoi> getROIStateContributor() {
		if (roiStateContributor == null) {
			roiStateContributor = new ServiceParametersContributor<ERoi>();
			ERoi[] tabROIs = ERoi.values();
			for (ERoi roiType : tabROIs) {
				if ((internalGetAuthorizedRoiTypes() & roiType.id) > 0) {
					roiStateContributor.addParameterType(roiType);
				}
			}
		}
		return roiStateContributor;
	}

	public void accept(T visitor) {
		visitor.visit(this);
	}

	/**
	 * Uses the same bit test as getROIStateContributor but reads the mask on every call; null
	 * gives false.
	 */
	public boolean isRoiTypeAvailable(ERoi typeRoi) {
		return typeRoi != null && (internalGetAuthorizedRoiTypes() & typeRoi.id) > 0;
	}

	public final void customizeColorMapGraphCursorFactory(ColTblView.IHGraphCursorFactory colorMapGraphCursorFactory) {
		this.colorMapGraphCursorFactory = colorMapGraphCursorFactory;
	}

	protected ColTblView.IHGraphCursorFactory getColorMapCursorFactory() {
		return colorMapGraphCursorFactory;
	}

	/**
	 * Called from the constructor, so an override sees subclass fields still uninitialized.
	 */
	protected ACvViewFactory getCvViewFactory() {
		return ACvViewFactory.getDefault();
	}

	protected final ITransformationService internalGetTransformationService() {
		return transformationService;
	}

	/**
	 * On the first call this builds the manager, starts listening to its selected-ROI list and
	 * adds it to the ROI layer. Later calls return the same instance until releaseResources clears
	 * it.
	 */
	protected final IRoiGrObjManager internalGetRoiGrObjManager() {
		if (roiGrObjManager == null) {
			roiGrObjManager = buildRoiGrObjManager();
			roiManagerListener = new RoiManagerListener();
			roiManagerListener.listenTo(roiGrObjManager.getGraphicalSelectedRoiListNode());
			addService(roiGrObjManager, CvViewGroup.ROI_GROUP);
		}
		return roiGrObjManager;
	}

	public final IRoiGrObjManager getRoiGrObjManager() {
		return internalGetRoiGrObjManager();
	}

	public final IRoiCreationServiceSupport getRoiCreationServiceSupport() {
		return internalGetRoiGrObjManager();
	}

	/**
	 * Both default hooks used here return null, giving no authorizor and no external bounds unless
	 * a subclass overrides them.
	 */
	protected final RoiGrObjManager buildRoiGrObjManager() {
		return new RoiGrObjManager(getCoordContextNode(), getRoiAuthorizor(),
				getExternalBoundsNode(), getIsIsometricRONode());
	}

	protected IRoiCreationAuthorizor getRoiAuthorizor() {
		return null;
	}

	/**
	 * Closes any previous listener before building the new one, so repeated calls never leave two
	 * open. The default builder returns null, which leaves none.
	 */
	protected final void configTransientGrObjListener() {
		if (null != transientGrObjListener) {
			transientGrObjListener.close();
			transientGrObjListener = null;
		}
		transientGrObjListener = buildTransientGrObjListener();
	}

	protected ACvScrolledViewControl.ATransientGrObjListener buildTransientGrObjListener() {
		return null;
	}

	public final IValueNode<Boolean> getMultiViewEnableNode() {

		return multiViewEnableNode;
	}

	/**
	 * Applies one value to all three lazy views so they are always switched together.
	 */
	private void activeAuxViews() {
		boolean isActive = multiViewEnableNode.getValue();
		upView.setActive(isActive);
		rightView.setActive(isActive);
		cornerView.setActive(isActive);
	}

	/**
	 * Only swaps the proxy's reference node, which is why calling it during construction is
	 * allowed.
	 */
	@InvokableFromConstructor
	protected final void setRampColorMapNode(IRampColorMapNode ctn) {
		ctNode.setReferenceNode(ctn);
	}

	protected final void setRefUnitNode(IUnitNode unitNode) {
		refUnitNode.setReferenceNode(unitNode);
	}

	protected final IRampColorMapNode getRampColorMapNode() {
		return ctNode;
	}

	protected final IUnitNode getRefUnitNode() {
		return refUnitNode;
	};

	protected final IROValueNode<Boolean> internalGetMultiViewEnableNode() {

		return multiViewEnableNode;
	}

	/**
	 * Hook run by releaseResources before the views are released; empty by default.
	 */
	protected void internalClearGraph() {
	}

	public final CvMultiView getView() {
		return cvScrolledView;
	}

	public final ITransformable getTransformableSupport() {

		return cvScrolledView;
	}

	public CvViewGroup getCurrentGroup() {
		return cvScrolledView.getCurrentLayer();
	}

	public final void setCurrentGroup(CvViewGroup viewLayer) {
		cvScrolledView.setCurrentLayer(viewLayer);
	}

	public void setNoCurrentGroup() {
		cvScrolledView.setNoCurrentLayer();
	}

	public List<GrObj> getCurrentGrObjs() {
		return cvScrolledView.getCurrentGrObjs();
	}

	public void setCurrentGrObjs(List<GrObj> grObjs) {
		cvScrolledView.setCurrentGrObj(grObjs);
	}

	public void setNoCurrentGrObjs() {
		cvScrolledView.setNoCurrentGrObjs();
	}

	public final void addProgressChangeListener(PropertyChangeListener listener) {
		cvScrolledView.addProgressChangeListener(listener);
	}

	public final void removeProgressChangeListener(PropertyChangeListener listener) {
		cvScrolledView.removeProgressChangeListener(listener);
	}

	public final void addGraphic(GrObj obj, CvViewGroup viewLayer) {
		cvScrolledView.addGraphic(obj, viewLayer);
	}

	public final void addService(GrObj obj, CvViewGroup viewLayer) {
		cvScrolledView.addService(obj, viewLayer);
	}

	public final void addGraphic(GrObj obj) {

		cvScrolledView.addGraphic(obj);
	}

	public final void addService(GrObj obj) {

		cvScrolledView.addService(obj);
	}

	public final void addService(int idx, GrObj obj) {
		cvScrolledView.addService(idx, obj);
	}

	public final void addService(int idx, GrObj obj, CvViewGroup viewLayer) {
		cvScrolledView.addService(idx, obj, viewLayer);
	}

	public final void removeGraphic(GrObj obj) {
		cvScrolledView.removeGraphic(obj);
	}

	public final void removeService(GrObj obj) {
		cvScrolledView.removeService(obj);
	}

	/**
	 * Adding passes the ROI itself while removal passes roi.getGrObj(); both reject null with
	 * IllegalArgumentException.
	 */
	public void addRoi(IRoi roi) {
		if (roi == null) {
			throw new IllegalArgumentException("roi can't be null.");
		}
		roiLayoutGrObj.add(roi);
	}

	public void removeRoi(IRoi roi) {
		if (roi == null) {
			throw new IllegalArgumentException("roi can't be null.");
		}
		roiLayoutGrObj.remove(roi.getGrObj());
	}

	public final void addMenuHandler(IMenuContributor<MouseEvent> contrib) {
		cvScrolledView.addMenuHandler(contrib);
	}

	public final void removeMenuHandler(IMenuContributor<MouseEvent> contrib) {
		cvScrolledView.removeMenuHandler(contrib);
	}

	protected final void setExternalUserBounds(RectangularArea frame) {

		cvScrolledView.setExternalUserBounds(frame);
	}

	protected final void setZoomedUserBounds(RectangularArea frame) {
		cvScrolledView.setZoomedUserBounds(frame);
	}

	protected final void setZoomManager(IZoomManager zoomMgr) {
		cvScrolledView.setZoomManager(zoomMgr);
	}

	public final void resetZoom() {
		cvScrolledView.resetZoom();
	}

	public final AffineTransform getNormalizationTransform() {
		return cvScrolledView.getNormalizationTransform();
	}

	public void setMarginDims(MarginDimension mDims) {
		cvScrolledView.setMarginDims(mDims);
	}

	public final void setNormalizationTransform(AffineTransform tr) {
		cvScrolledView.setNormalizationTransform(tr);
	}

	protected final void directRotate() {
		cvScrolledView.directRotate();
	}

	/**
	 * The default branch is unreachable for the four constants. A null typeView throws
	 * NullPointerException at the switch itself.
	 */
	public final void addGraphic(GrObj obj, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.addGraphic(obj);
			break;

		case Up:
			upView.addGraphic(obj);
			break;
		case Right:
			rightView.addGraphic(obj);
			break;
		case Corner:
			cornerView.addGraphic(obj);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public final void addService(GrObj obj, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.addService(obj);
			break;
		case Up:
			upView.addService(obj);
			break;
		case Right:
			rightView.addService(obj);
			break;
		case Corner:
			cornerView.addService(obj);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public final void addService(int idx, GrObj obj, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.addService(idx, obj);
			break;
		case Up:
			upView.addService(idx, obj);
			break;
		case Right:
			rightView.addService(idx, obj);
			break;
		case Corner:
			cornerView.addService(idx, obj);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public final void removeGraphic(GrObj obj, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.removeGraphic(obj);
			break;
		case Up:
			upView.removeGraphic(obj);
			break;
		case Right:
			rightView.removeGraphic(obj);
			break;
		case Corner:
			cornerView.removeGraphic(obj);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public final void removeService(GrObj obj, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.removeService(obj);
			break;
		case Up:
			upView.removeService(obj);
			break;
		case Right:
			rightView.removeService(obj);
			break;
		case Corner:
			cornerView.removeService(obj);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public final void addMenuHandler(IMenuContributor<MouseEvent> contrib, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.addMenuHandler(contrib);
			break;
		case Up:
			upView.addMenuHandler(contrib);
			break;
		case Right:
			rightView.addMenuHandler(contrib);
			break;
		case Corner:
			cornerView.addMenuHandler(contrib);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public final void removeMenuHandler(IMenuContributor<MouseEvent> contrib, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.removeMenuHandler(contrib);
			break;
		case Up:
			upView.removeMenuHandler(contrib);
			break;
		case Right:
			rightView.removeMenuHandler(contrib);
			break;
		case Corner:
			cornerView.removeMenuHandler(contrib);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public final void setExternalUserBounds(RectangularArea frame, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.setExternalUserBounds(frame);
			break;
		case Up:
			upView.setExternalUserBounds(frame);
			break;
		case Right:
			rightView.setExternalUserBounds(frame);
			break;
		case Corner:
			cornerView.setExternalUserBounds(frame);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public final void setZoomedUserBounds(RectangularArea frame, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.setZoomedUserBounds(frame);
			break;
		case Up:
			upView.setZoomedUserBounds(frame);
			break;
		case Right:
			rightView.setZoomedUserBounds(frame);
			break;
		case Corner:
			cornerView.setZoomedUserBounds(frame);
			break;

		default:
			throw new RuntimeException();
		}
	}

	protected final void setZoomManager(IZoomManager zoomMgr, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.setZoomManager(zoomMgr);
			break;
		case Up:
			upView.setZoomManager(zoomMgr);
			break;
		case Right:
			rightView.setZoomManager(zoomMgr);
			break;
		case Corner:
			cornerView.setZoomManager(zoomMgr);
			break;

		default:
			throw new RuntimeException();
		}
	}

	public void setMarginDims(MarginDimension mDims, ETypeView typeView) {
		switch (typeView) {
		case Main:
			cvScrolledView.setMarginDims(mDims);
			break;
		case Up:
			upView.setMarginDims(mDims);
			break;
		case Right:
			rightView.setMarginDims(mDims);
			break;
		case Corner:
			cornerView.setMarginDims(mDims);
			break;

		default:
			throw new RuntimeException();
		}
	}

	/**
	 * Built once with the proxy colour map, the unit node and the current cursor factory. It gets
	 * a min/max label graphic and a cursor bound to a constant-0 node whose isSettable returns
	 * false.
	 */
	protected final ColTblView getRampColorPanel() {
		if (null == rampColorPanel) {
			rampColorPanel = ColTblViewFactory.build(ctNode, refUnitNode, getColorMapCursorFactory());
			rampColorPanel.addServiceGraphic(buildMinMaxGrObjForRampColorPanel());
			rampColorPanel.addServiceGraphic(new HGraphCursor(new ValueNode<Double>(0d) {

				@Override
				public boolean isSettable() {
					return false;
				}
			}));
		}

		return rampColorPanel;
	}

	/**
	 * Overridable; called once, when the colour panel is first built.
	 */
	protected GrObj buildMinMaxGrObjForRampColorPanel() {
		return new MinMaxLabelGrObj(ctNode, refUnitNode);
	}

	/**
	 * Showing puts the panel after the line ends and revalidates the main view; hiding removes it.
	 * Because getRampColorPanel is lazy, hiding builds the panel if it does not exist yet.
	 */
	protected final void setColorBarVisible(boolean visible) {
		if (visible) {
			getRampColorPanel().setVisible(true);
			setComponentAfterLineEnds(getRampColorPanel());
			cvScrolledView.revalidate();
		} else if (getRampColorPanel() != null) {
			removeComponent(getRampColorPanel());
			getRampColorPanel().setVisible(false);
			cvScrolledView.revalidate();
		}
	}

	/**
	 * Both preference nodes trigger the same action: the panel takes the current global background
	 * colour and repaints. The scale colour value itself is not read here.
	 */
	private class PrefsListener extends ANodeListener {

		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
			getRampColorPanel().setBackground(GraphicTools.getInstance().getColorBackGroundNode().getValue());
			getRampColorPanel().repaint();
		}
	}

	/**
	 * With the auxiliary views enabled, the main view gets MarginDimension(15, 0, 0, 15); when
	 * disabled it gets 15 on every side.
	 */
	private class MultiViewEnableNodeListener extends ANodeListener {

		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {

			activeAuxViews();
			if (multiViewEnableNode.getValue()) {
				setMarginDims(new MarginDimension(15, 0, 0, 15), ETypeView.Main);
			} else {
				setMarginDims(new MarginDimension(15, 15, 15, 15), ETypeView.Main);
			}

		}
	}

	/**
	 * Bridges the shared ramp colour state node to the colour bar shown in this control.
	 */
	private final class CvScrolledViewRampColorService extends ARampColorService {

		public CvScrolledViewRampColorService(IValueNode<RampColorState> rampColorStateNode) {
			super(rampColorStateNode);
		}

		@Override
		public boolean isVisible() {
			// The panel counts as visible only while it is one of this control's displayed
			// components, whatever its own visibility flag says.
			final Component[] displayedComponents = getComponents();
			final ColTblView rampColorPanel = getRampColorPanel();
			return ArraysUtil.contains(displayedComponents, rampColorPanel);
		}

		@Override
		public boolean isRampColorAvailable() {

			// Available as soon as the proxy resolves to a non-null colour map.
			return ctNode.getValue() != null;
		}

		@Override
		protected void handleStateChanged() {
			RampColorState rampColorState = internalGetCurrentState();
			// VISIBLE shows the bar; NOT_VISIBLE and any other state hide it.
			switch (rampColorState) {
			case VISIBLE:
				setColorBarVisible(true);
				break;
			default:
				setColorBarVisible(false);
				break;

			}
		}
	}

	// -- AService Management -
	// ----------------------------------------
	public boolean isMeasurementAvailable() {
		// Measurement is off by default. MeasurementService forwards its availability check here,
		// so subclasses enable it by overriding.
		return false;
	}

	protected IUnitNode getUnitNodeForMeasurement() {
		// Any subclass that enables measurement must override this, because addMeasure calls it.
		throw new UnsupportedOperationException();
	}

	public IROValueNode<RectangularArea> getExternalBoundsNode() {
		// Null by default. The ROI manager and the measurement tool both receive this node.
		return null;
	}

	// ~ Models

	public void stopGrObjEdition() {
		// The ROI manager is idled only if it has been built; the layout object always exists.
		if (roiGrObjManager != null) {
			roiGrObjManager.setIdleMode();
		}
		roiLayoutGrObj.setIdleMode();
	}

	public IValueNode<CoordContext> getCoordContextNode() {
		// The main view's context is the one given to the ROI manager.
		return getCoordContextNode(ETypeView.Main);
	}

	public IValueNode<CoordContext> getCoordContextNode(ETypeView typeView) {
		switch (typeView) {
		case Main:
			return cvScrolledView.getCoordContextNode();
		case Up:
			return upView.getCoordContextNode();
		case Right:
			return rightView.getCoordContextNode();
		case Corner:
			return cornerView.getCoordContextNode();

		default:
			throw new RuntimeException();
		}
	}

	/**
	 * Must be set before configUI, which is the only place it is read.
	 */
	private IMenuContributorFactory menuSuperpositionContributorFactory = null;

	// ~ Scan Superposition
	// ---------------------------------------------------------------------------------------------
	public final void setMenuSuperpositionContributorFactory(IMenuContributorFactory mcFactory) {
		this.menuSuperpositionContributorFactory = mcFactory;
	}

	/**
	 * Creates the copy-only drop target once on the main view. The previous manager is detached
	 * only while its graphic exists. Passing null detaches the old manager without attaching a new
	 * one.
	 */
	public void setSuperpositionManager(ADnDSuperpositionMgr<I> supMgr) {

		if (this.dropTarget == null) {
			this.dropTarget = new DropTarget(getView(), DnDConstants.ACTION_COPY, this.dnDTargetListener, true);
		}

		if (grSup != null) {
			this.supMgr.removePropertyChangeListener(supMgrListener);
			this.supMgr = null;
			removeGraphic(grSup);
			grSup = null;
		}

		if (supMgr != null) {
			this.supMgr = supMgr;
			this.supMgr.addPropertyChangeListener(supMgrListener);
			grSup = new GrSuperposition(supMgr);
			addGraphic(grSup);
		}
	}

	/**
	 * Unlike setSuperpositionManager, this leaves the drop target in place; drags are then
	 * rejected because supMgr is null.
	 */
	protected final void releaseSuperpositionManager() {
		if (supMgr != null) {
			supMgr.removePropertyChangeListener(supMgrListener);
			supMgr = null;
		}
		if (grSup != null) {
			removeGraphic(grSup);
			grSup = null;
		}
	}

	/**
	 * Every call creates new service instances, and the view and the contributor each get their
	 * own clipboard and export objects. getRampColorPanel here builds the colour panel if needed.
	 */
	public void configUI() {
		// ~ Config Services
		addService(AClipBoardService.class,
				new CvScrolledViewClipBoardService(this, cvScrolledView, getRampColorPanel()));

		addService(AImageExportService.class, getImageExportServiceImpl());

		addService(AImageExportToReportService.class, getImageExportToReportServiceImpl());

		// ~ Config Context Menu
		if (null != menuSuperpositionContributorFactory) {
			menuSuperposition = menuSuperpositionContributorFactory.getMenuContributor(this, "IndicateursSourceMenu",
					"Superposition");
		}

		// ~ Contextual services
		getServiceContributor().addService(AImageExportService.class, getImageExportServiceImpl());

		getServiceContributor().addService(AImageExportToReportService.class, getImageExportToReportServiceImpl());

		getServiceContributor().addService(AClipBoardService.class,
				new CvScrolledViewClipBoardService(this, cvScrolledView, getRampColorPanel()));

		getServiceContributor().addService(ARoiService.class, new RoiService());
	}

	/**
	 * Called twice by configUI, so each registration gets a distinct instance from an override.
	 */
	protected AImageExportService getImageExportServiceImpl() {
		return new CvScrolledViewImageExportService(this, cvScrolledView, getRampColorPanel());
	}

	protected AImageExportToReportService getImageExportToReportServiceImpl() {
		return new CvScrolledViewImageExportToReportService(this, cvScrolledView, getRampColorPanel());
	}

	/**
	 * Superposition Event Listener Handlers for drag/drop
	 * 
	 */
	private class DnDTargetListener implements DropTargetListener {
		/**
		 * canAccept returns the DnD action to use; ACTION_NONE rejects the drag and any other
		 * value accepts it with that action. Without a manager every drag is rejected.
		 */
		public void dragEnter(DropTargetDragEvent dtde) {
			int dragStatus = supMgr == null ? DnDConstants.ACTION_NONE : supMgr.canAccept(dtde.getCurrentDataFlavors());
			switch (dragStatus) {
			case DnDConstants.ACTION_NONE:
				dtde.rejectDrag();
				break;
			default:
				dtde.acceptDrag(dragStatus);
				break;
			}
		}

		/**
		 * Acceptance is decided once in dragEnter; these callbacks do nothing.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void drop(DropTargetDropEvent dtde) {
			// The check is repeated at drop time because the manager may have been released since
			// dragEnter. On acceptance the whole event goes to the manager; this code calls
			// neither acceptDrop nor dropComplete on the event.
			int dragStatus = supMgr == null ? DnDConstants.ACTION_NONE : supMgr.canAccept(dtde.getCurrentDataFlavors());
			switch (dragStatus) {
			case DnDConstants.ACTION_NONE:
				dtde.rejectDrop();
				break;
			default:
				supMgr.acceptDrop(dtde);
				break;
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

	}

	/**
	 * Does nothing until the first setSuperpositionManager call has created the drop target.
	 */
	public void setActiveDnd(boolean isActive) {
		if (null != dropTarget) {
			dropTarget.setActive(isActive);
		}
	}

	/**
	 * Empty hooks called by switchCursorState for zero, one and two cursors.
	 */
	protected void set0Curseur() {
	}

	protected void set1Curseur() {
	}

	protected void set2Curseurs() {
	}

	// ~ PropertyChange for Superposition
	// ---------------------------------------------------
	public void addSuperpositionListener(PropertyChangeListener superpositionListener) {
		propertyChangeSupport.addPropertyChangeListener(superpositionListener);
	}

	public void removeSuperpositionListener(PropertyChangeListener superpositionListener) {
		propertyChangeSupport.removePropertyChangeListener(superpositionListener);
	}

	// ~ Specific UI
	// ------------------------------------------------------------------------------------------------
	protected LinePanel buildScanSuperUI() {
		// Null by default; getParamComponent adds whatever this returns to the superposition
		// panel.
		return null;
	}

	// ~ ParamComponent for Superposition and multi views
	// ----------------------------------------------------
	@Override
	public IToolBoxDesc getParamComponent(String key) {

		// A null key throws NullPointerException. OPEN_SUPERPOSITION is always answered,
		// MULTI_VIEWS only when isMultiViewAvailable is true, and any other key gives null.
		if (key.equals(OPEN_SUPERPOSITION)) {
			CtbPanelControle ctbPanelControle = new CtbPanelControle();
			ctbPanelControle.addPanelItem(buildScanSuperUI());
			return ToolBoxDescFactory.build(ctbPanelControle);
		}
		if (isMultiViewAvailable() && key.equals(MULTI_VIEWS)) {
			final CtbPanelControle toolbox = new CtbPanelControle();
			// The checkbox writes multiViewEnableNode directly, so toggling it runs
			// MultiViewEnableNodeListener.
			toolbox.addCheckBox(UI_LABELS.getString("activeMultiView"), multiViewEnableNode);

			return ToolBoxDescFactory.build(toolbox);
		}
		return null;
	}

	protected boolean isMultiViewAvailable() {

		return false;
	}

	/**
	 * Reacts only to "SetChange" events from the current manager. The new value is cast to I[]: a
	 * non-empty array opens the superposition and an empty one closes it, so every non-empty
	 * change calls handleOpenSuperposition again.
	 */
	private class SupMgrListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			Object evtsrc = evt.getSource();
			String evtprop = evt.getPropertyName();
			if (evtsrc == supMgr && evtprop.equals("SetChange")) {
				// get Models
				I[] tabNew = (I[]) evt.getNewValue();
				if (tabNew.length > 0) {
					handleOpenSuperposition();
				} else {
					handleCloseSuperposition();
				}
			}
		}
	}

	/**
	 * PropertyChangeSupport still fires when both old and new values are null, so listeners
	 * receive this event every time.
	 */
	protected void handleOpenSuperposition() {
		// ~ Fire Open Superposition
		propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, OPEN_SUPERPOSITION, null, null));

		// ~ Add Menu

		addMenuHandler(menuSuperposition);
	}

	/**
	 * Mirrors handleOpenSuperposition: fires the close event, then removes the menu contributor
	 * added on open.
	 */
	protected void handleCloseSuperposition() {
		// ~ Fire Close Superposition
		propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, CLOSE_SUPERPOSITION, null, null));

		// ~ Remove Menu
		removeMenuHandler(menuSuperposition);
	}

	// -- AService Management -
	// ----------------------------------------
	private static class CursorsSrvProvider extends ACursorService {

		public CursorsSrvProvider(CursorStateNode cursorStateNode) {
			super(cursorStateNode);
		}
	}

	/**
	 * On each change of the cursor node, the matching cursor hook runs and the "Group_Mesure"
	 * board is enabled only for the TWO state.
	 */
	private class AdapterListener extends ANodeListener {

		@Override
		protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
			super.handlePropertyChangeEvent(evt);
			if (null != cursorStateNode && evt.getSource() == cursorStateNode) {
				switchCursorState(cursorStateNode.getValue());
				if (getDataBoardService() != null) {
					getDataBoardService().setEnabledBoard(cursorStateNode.getValue() == CursorState.TWO,
							"Group_Mesure");
				}
			}
		}
	}

	private void switchCursorState(CursorState typeCursor) {
		// Any other state is ignored.
		switch (typeCursor) {
		case NONE:
			set0Curseur();
			break;
		case ONE:
			set1Curseur();
			break;
		case TWO:
			set2Curseurs();
			break;

		default:
			break;
		}
	}

	/**
	 * Releases the view side first (graph hook, four views, main component, colour panel), then
	 * drop target, preference, transient, cursor and ROI listeners, and finally unregisters
	 * globally. The colour panel is built here if it never was.
	 */
	@Override
	public void releaseResources() {
		super.releaseResources();
		if (null != cvScrolledView) {
			internalClearGraph();
			cvScrolledView.releaseResources();
			upView.releaseResources();
			rightView.releaseResources();
			cornerView.releaseResources();

			removeComponent(cvScrolledView);
			getRampColorPanel().releaseResources();
		}
		if (null != dropTarget) {
			dropTarget.removeDropTargetListener(dnDTargetListener);
		}
		dropTarget = null;
		prefsListener.stopListening(GraphicTools.getInstance().getColorBackGroundNode());
		prefsListener.stopListening(GraphicTools.getInstance().getColorScaleNode());
		if (null != transientGrObjListener) {
			transientGrObjListener.close();
			transientGrObjListener = null;
		}

		if (cursorStateNode != null) {
			adapterListener.stopListening(cursorStateNode);
		}

		if (roiGrObjManager != null) {
			roiManagerListener.stopListening(roiGrObjManager.getGraphicalSelectedRoiListNode());
			roiGrObjManager.releaseResources();
			roiGrObjManager = null;
		}

		GlobalServiceSupportViewManager.unregisterServiceSupportView(this);
	}

	/**
	 * Must run after configUI. It starts the transient and cursor listeners, aligns the
	 * measurement board with the current cursor state as the adapter does on change, registers the
	 * view globally and runs the ROI controller hooks.
	 */
	@Override
	public void postConfigUI() {
		super.postConfigUI();
		configTransientGrObjListener();
		if (null != cursorStateNode) {
			adapterListener.listenTo(cursorStateNode);
			if (getDataBoardService() != null) {
				getDataBoardService().setEnabledBoard(cursorStateNode.getValue() == CursorState.TWO,
						"Group_Mesure");
			}
		}
		GlobalServiceSupportViewManager.registerServiceSupportView(this);
		configureRoiNodeController();
		configureRoiEditorController();
	}

	// ---- Roi Management ----- //

	protected int internalGetAuthorizedRoiTypes() {
		// A mask of 0 means no ROI type is authorized, so the ROI contributor and
		// isRoiTypeAvailable see none.
		return 0;
	}

	protected void configureRoiNodeController() {
		// Override in subclass
	}

	private void configureRoiEditorController() {
		// Rebuilt on each postConfigUI call; the default builder returns null.
		roiEditorController = internalBuildRoiEditorController();
	}

	protected RoiEditorController<?, ?> internalBuildRoiEditorController() {
		return null;
	}

	/**
	 * Acts only when the selection is non-empty, so clearing the selection never changes the
	 * selected board.
	 */
	private class RoiManagerListener extends ANodeListener {

		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
			if (!roiGrObjManager.getGraphicalSelectedRoiListNode().getValue().isEmpty()) {
				handleSelectedRoiNodeListChanged();
			}
		}
	}

	/**
	 * Switches to the ROI measurement board only when RoiTabPolicy allows leaving the current
	 * board.
	 */
	protected final void handleSelectedRoiNodeListChanged() {
		final IServiceUI serviceUI = getDataBoardService();
		if (serviceUI != null) {
			final String currentTabKey = serviceUI.getSelectedBoard();
			if (RoiTabPolicy.canSelectRoiTabOnRoiSelection(currentTabKey)) {
				serviceUI.setSelectedBoard("KEY_MEASURE_ON_ROI_BOARD");
			}
		}
	}

	// ---- Measurement Management ----- //
	protected void addMeasurementService() {
		// One instance is shared by the view-level and contextual registrations.
		final MeasurementService measurementService = new MeasurementService();
		addService(AMeasurementService.class, measurementService);
		getServiceContributor().addService(AMeasurementService.class, measurementService);

	}

	private class MeasurementService extends AMeasurementService {

		public MeasurementService() {
			super();

		}

		public boolean isMeasurementAvailable() {
			return ACvMultiViewControl2D.this.isMeasurementAvailable();
		}

		public void addMeasure() {

			// Deferred to the Swing event thread. New factories are built on every run, and the
			// created measure manager becomes the current one.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					final IROValueNode<RectangularArea> userBoundNode = getExternalBoundsNode();
					final IUnitNode unitNode = getUnitNodeForMeasurement();
					final IMeasureContextFactory measureContextFactory = new DefaultMeasureContextFactory();
					final IMeasureGrObjFactory measureGrObjFactory = new DefaultMeasureGrObjFactory();
					MeasureGrObjUtil.MeasureGrObjManager currentMeasureGrObjManager = MeasureGrObjUtil.addMeasureGrObj(
							ACvMultiViewControl2D.this, userBoundNode, unitNode, measureContextFactory,
							measureGrObjFactory);
					setCurrentMeasureGrObjManager(currentMeasureGrObjManager);
				}
			});
		}

	}

	/**
	 * Offers the region types of the view, read when the service is built, and arms the drawing of
	 * one with the ROI manager.
	 */
	private class RoiService extends ARoiService {

		/**
		 * Read when the service is built in configUI, which creates the ROI contributor at the
		 * latest there.
		 */
		private final List<ERoi> types = getROIStateContributor().getParameterTypes();

		@Override
		public List<ERoi> getAcceptedParameters() {
			return types;
		}

		@Override
		public boolean isRoiTypeAvailable(ERoi typeRoi) {
			return ACvMultiViewControl2D.this.isRoiTypeAvailable(typeRoi);
		}

		@Override
		protected void startRoiCreation(ERoi typeRoi) {
			// This call builds the ROI manager on first use.
			getRoiCreationServiceSupport().startRoiCreation(typeRoi);
		}
	}

	@Override
	public BufferedImage getBufferedImage() {

		// Reads the field directly, so the colour panel must already exist (configUI builds it).
		// When the panel is visible, its image is aggregated with the view image.
		if (rampColorPanel.isVisible()) {
			return BufferedImageTools.aggregate(cvScrolledView.getBufferedImage(),
					rampColorPanel.getBufferedImage());
		} else {
			return cvScrolledView.getBufferedImage();
		}
	}

	public void addObjInfo(I objInfo) {
		// Without a superposition manager the object info is silently ignored.
		if (supMgr != null) {
			supMgr.addGrObjInfo(objInfo);
		}
	}

	public void removeObjInfo(I objInfo) {
		if (supMgr != null) {
			supMgr.removeGrObjInfo(objInfo);
		}
	}

}
