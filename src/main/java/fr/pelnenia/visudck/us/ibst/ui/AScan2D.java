/*
 * Abstract 2D scan view that builds its scan images, scales, cursors, color bar and ROI
 * controllers on top of the multi-view control base, and keeps them in step with data nodes
 * through listeners. The constructor binds two node libraries to the view context, subscribes to
 * color, connection and segmentation-validity nodes, and registers signal-shaping, unhooking and
 * accumulation services. configUI then creates the bound listener, scans, cursors and scales in a
 * fixed order, and postConfigUI adds the GrMulti service. Node reads go through
 * internalGetCurrentViewContext, which returns the shared context while connected and a local
 * disconnected copy otherwise, so a change of the connection node rebinds both libraries.
 * releaseResources undoes the listener subscriptions and menu handler set up by the constructor.
 */
package fr.pelnenia.visudck.us.ibst.ui;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.annotation.InvokableFromConstructor;
import fr.pelnenia.civa.incubator.ReflectHelper;
import fr.pelnenia.civa.prefs.CivaPreferences;
import fr.pelnenia.civa.util.SmartAssert;
import fr.pelnenia.civavisu.core.data.curseur.IDoubleRangeSetNode;
import fr.pelnenia.civavisu.core.graph.GrMulti;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.roi.data.ERoi;
import fr.pelnenia.civavisu.core.roi.data.IQtyContext;
import fr.pelnenia.civavisu.core.ui.CvViewGroup;
import fr.pelnenia.civavisu.core.ui.ctbl.AmpDbTickLabelGrObj;
import fr.pelnenia.civavisu.core.ui.ctbl.ColTblView;
import fr.pelnenia.civavisu.mt.common.ui.context.IScanContext;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo;
import fr.pelnenia.civavisu.us.data.roi.IbstQtiesGlobalContext;
import fr.pelnenia.civavisu.us.graph.BscanVrai;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.data.axis.IbstAxisHelper;
import fr.pelnenia.civavisu.us.ibst.graph.MultiXXXXRVrai;
import fr.pelnenia.civavisu.us.ibst.graph.MultiXXXXRVraiMoyenne;
import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.civavisu.us.ibst.roi.session.IbstRoiContextFactory;
import fr.pelnenia.civavisu.us.ibst.session.AIbstViewParam;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewParam;
import fr.pelnenia.civavisu.us.ibst.ui.IIbstView;
import fr.pelnenia.civavisu.us.ibst.ui.IIbstViewVisitor;
import fr.pelnenia.common.util.units.AmplitudeDbUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.common.util.units.MmUnit;
import fr.pelnenia.ui.GraphicTools;
import fr.pelnenia.visudck.core.data.ConnectionStateNode;
import fr.pelnenia.visudck.core.data.EConnectionState;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;
import fr.pelnenia.visudck.core.graph.roi.contrib.DefaultRenderingMenuContributor;
import fr.pelnenia.visudck.core.graph.roi.contrib.RemoveAllMenuContributor;
import fr.pelnenia.visudck.core.graph.roi.contrib.RoiMenuContributor;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.IRoiCreationAuthorizor;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.RoiGrObjFactory;
import fr.pelnenia.visudck.core.graph.scale.ABasicScaleGrObj;
import fr.pelnenia.visudck.core.ui.ACvMultiViewControl2D;
import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.core.ui.CtbPanelControle;
import fr.pelnenia.visudck.core.ui.RoiEditorController;
import fr.pelnenia.visudck.core.ui.ToolBoxDescFactory;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.SignalForm;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ADecrochageService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.AMiseEnFormeService;
import fr.pelnenia.visudck.us.ibst.data.ITrueScanOptionNode;
import fr.pelnenia.visudck.us.ibst.data.roi.scan.IIbstScanConsistencyInfo;
import fr.pelnenia.visudck.us.ibst.data.roi.scan.IbstScanConsistencyInfo;
import fr.pelnenia.visudck.us.ibst.data.seg.SegmentationBooleanProxyNode;
import fr.pelnenia.visudck.us.ibst.oper.roi.max.AmpMeasureOperator;
import fr.pelnenia.visudck.us.ibst.session.DisconnectedViewContext;
import fr.pelnenia.visudck.us.ibst.ui.context.ScanIndexContext;
import fr.pelnenia.visudck.us.ibst.ui.dailog.IbstTrueScanPropertiesEditor;
import fr.pelnenia.visudck.us.ibst.ui.factories.IBiStandardCursorFactory;
import fr.pelnenia.visudck.us.ibst.ui.factories.IScalesFactory;
import fr.pelnenia.visudck.us.ibst.ui.roi.RoiNodeMapController;
import fr.pelnenia.visudck.us.ibst.ui.scales.Ascan2DScalesFactory;
import fr.pelnenia.visudck.us.ibst.ui.serv.ICritereCumulService;
import fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg.SegmentationEnveloppeService;
import fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg.SegmentationPtsMaxEnvService;
import fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg.SegmentationPtsMaxSegService;
import fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg.SegmentationSegmentService;
import fr.pelnenia.visudck.us.ibst.ui.superposition.IbstScanSuperMgr;
import fr.pelnenia.visudck.us.ibst.ui.support.IAscanFscanNodesSupport;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.visudck.us.ibst.ui.support.NodesSupport;
import fr.pelnenia.visudck.us.ibst.ui.support.UnitNodeAccessor;
import fr.pelnenia.visudck.us.ibst.ui.visitors.IGlobalViewVisitor;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.SpecimenPositionIndexedControlUI;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.timeamplitude.TimeAmplitudeToolboxVisitor;
import fr.pelnenia.visudck.us.tofd.ui.scales.TofdAscan2DScalesFactory;
import fr.pelnenia.xtools.contrib.menu.AMenuContributor;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.MenuManager;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.RefInstanceNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.UnavailableValueException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.dn.bln.IBooleanNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Type arguments give the visitor, ROI context and superposition graph info types used by the base
 * control. Subclasses must supply createScan, configureCursors, doCursorsIndicateASignal,
 * createBoundListener and populateQtyContextsForRoi, and must override getGlobalDomainDefNode and
 * getLimitedDomainDefNode, because configUI calls one of them and the versions here throw.
 */
public abstract class AScan2D extends
ACvMultiViewControl2D<IGlobalViewVisitor, IIbstRoiContext<? extends IRoiInstance>, IbstScanSuperMgr.GraphInfo> implements
IIbstView, IIbstViewVisitor {

	private static final long serialVersionUID = 1664128667778812979L;

	/**
	 * SEGMENT and ENVELOPPE are the indices into validateProxy, so they must stay 0 and 1 to fit
	 * its two entries.
	 */
	public static final int SEGMENT = 0;

	public static final int ENVELOPPE = 1;

	private static final Logger LOGGER = Logger.getLogger(AScan2D.class.getName());

	/**
	 * ERRORS supplies the logged data-access messages; UI_LABELS supplies slider and toolbox
	 * titles.
	 */
	private static final Messages ERRORS = new Messages(AScan2D.class, "ErrorMessages");
	private static final Messages UI_LABELS = new Messages(AScan2D.class, "UiLabels");

	/**
	 * Shared, connected view context, fixed at construction; localViewContext replaces it for
	 * reads while disconnected.
	 */
	private final IIbstViewContext viewCtx;
	/**
	 * Built on first call to getScanContext, through the overridable buildScanContext.
	 */
	private IScanContext scanContext = null;
	/**
	 * Main image is required; auxscan, caoscan and segscan are optional. All four are created by
	 * configureScans and released and nulled by internalClearGraph.
	 */
	private GrObj scan = null;
	private GrObj segscan = null;
	private GrObj auxscan = null;
	private GrObj caoscan = null;

	/**
	 * Last alphas applied, kept so configureScans and setActive can reapply them; an auxiliary
	 * alpha of 0 keeps the auxiliary image inactive.
	 */
	private double auxScanAlpha = 0;
	private double scanAlpha = 1;

	/**
	 * Created in configUI by the subclass factory and nulled on release, so it is null before
	 * configuration and after releaseResources.
	 */
	private ABoundListener boundListener;

	private final EIbstTypeView typeView;

	/** Intercepteur des événements de menus contextuels. */
	private final MenuManager<MouseEvent> menuManager;

	/**
	 * Limited-data flag, starting true and changed only by setDataLimited; every segmentation
	 * proxy and both amplitude contexts receive this same node.
	 */
	private final IValueNode<Boolean> isLimitedNode = new ValueNode<Boolean>(true);
	/**
	 * Each proxy is built on isLimitedNode and later given its boolean source through updateNode
	 * together with a limited flag.
	 */
	private final SegmentationBooleanProxyNode segmentationEnv = new SegmentationBooleanProxyNode(isLimitedNode);
	private final SegmentationBooleanProxyNode segmentationPtsMaxEnv = new SegmentationBooleanProxyNode(isLimitedNode);
	private final SegmentationBooleanProxyNode segmentationPtsMaxSeg = new SegmentationBooleanProxyNode(isLimitedNode);
	private final SegmentationBooleanProxyNode segmentationSegment = new SegmentationBooleanProxyNode(isLimitedNode);
	/**
	 * Two validity proxies indexed by SEGMENT and ENVELOPPE; AdapterListener watches them to add
	 * or remove the matching pair of segmentation services.
	 */
	private final SegmentationBooleanProxyNode[] validateProxy = new SegmentationBooleanProxyNode[] {new SegmentationBooleanProxyNode(isLimitedNode),new SegmentationBooleanProxyNode(isLimitedNode)};

	/**
	 * Built by configureScales and restyled by ColorScaleNodeListener; each may stay null when the
	 * factory returns none for its axis.
	 */
	private ABasicScaleGrObj bottomScale = null;
	private ABasicScaleGrObj leftScale = null;

	private final ColorScaleNodeListener colorScaleNodeListener = new ColorScaleNodeListener();

	private final ConnectedNodeListener connectedNodeListener = new ConnectedNodeListener();

	private final AdapterListener adapterListener = new AdapterListener();

	private static final GraphicTools gt = GraphicTools.getInstance();

	/**
	 * Chosen in the constructor from the first and second axis quantities and whether the view
	 * type is true, and watched for color changes.
	 */
	private final IValueNode<Color> colorTextAxis1Node;
	private final IValueNode<Color> colorTextAxis2Node;
	private final IValueNode<Color> colorBackgroundAxis1Node;
	private final IValueNode<Color> colorBackgroundAxis2Node;
	/**
	 * Built in the constructor and rebuilt on each switch to DISCONNECTED by initLocalViewContext.
	 */
	private DisconnectedViewContext localViewContext = null;
	/**
	 * Starts CONNECTED, so until this node changes internalGetCurrentViewContext returns viewCtx.
	 */
	private final ConnectionStateNode connectedNode = new ConnectionStateNode(EConnectionState.CONNECTED);

	/**
	 * Node library bound to the current context; limitedNodesLibrary is bound to that context's
	 * limited view context. Both are rebound on each connection change.
	 */
	private final NodesSupport nodesLibrary;

	private final NodesSupport limitedNodesLibrary;

	/**
	 * Kept so configureMultiService can remove the previous GrMulti before adding a new one.
	 */
	private GrMulti<IIbstViewParam> currentGrMulti = null;
	
    /**
     * Registered in the constructor and removed in releaseResources.
     */
    private final ViewContextMenuContributor menuContributor = new ViewContextMenuContributor();

	/**
	 * Filled either by customizeScalesFactory or lazily by getScalesFactory.
	 */
	private IScalesFactory scalesFactory = null;

	private IBiStandardCursorFactory cursorFactory = null;

	/**
	 * Accumulation criterion, starting at MAX_AMP; read and written by CritereCumulService.
	 */
	private final IValueNode<AGridAlgo.CritereCumul> critereCumulNode = new ValueNode<AGridAlgo.CritereCumul>(AGridAlgo.CritereCumul.MAX_AMP);

	/**
	 * Created lazily by internalGetCurrentDomainDefNode; its reference is switched between the
	 * limited and global domain definitions.
	 */
	private RefInstanceNode<IDomainDefinition> refDomainDefinitionNode = null;

	/**
	 * Built by configureRoiNodeController, closed and nulled in releaseResources.
	 */
	private RoiNodeMapController roiNodeController = null;

	/**
	 * Signal form, starting at HF, shared by MiseEnFormeService and both amplitude contexts.
	 */
	private final IValueNode<SignalForm> signalFormNode;

	/**
	 * Cached result of buildAmplitudeContexts, filled on the first call to getAmplitudeContext.
	 */
	private AmplitudeContext[] amplitudeContexts = null;

	/**
	 * Forwards both menu calls to the menu manager taken from the view context, so this view shows
	 * the same context menu entries as that shared manager.
	 */
	private class ViewContextMenuContributor extends AMenuContributor<MouseEvent> {
        @Override
        public IMenuAction[] getMenuActions(String menukey, MouseEvent param) {
            return menuManager.getMenuActions(menukey, param);
        }

        public String[] getMenuKeys() {
            return menuManager.getMenuKeys();
        }

    }
	
	/**
	 * Calls the base release first, then stops each subscription made in the constructor.
	 * boundListener and roiNodeController are nulled after release, so a second call skips them.
	 */
	@Override
	public void releaseResources() {
		super.releaseResources();
		colorScaleNodeListener.stopListening(this.colorBackgroundAxis1Node);
		colorScaleNodeListener.stopListening(this.colorBackgroundAxis2Node);
		colorScaleNodeListener.stopListening(this.colorTextAxis1Node);
		colorScaleNodeListener.stopListening(this.colorTextAxis2Node);
		colorScaleNodeListener.stopListening(gt.getColorScaleNode());
		connectedNodeListener.stopListening(this.connectedNode);
		adapterListener.stopListening(validateProxy[SEGMENT]);
		adapterListener.stopListening(validateProxy[ENVELOPPE]);
		if (boundListener != null) {
			boundListener.releaseResources();
			boundListener = null;
		}
		removeMenuHandler(menuContributor);
		if (null != roiNodeController) {
			roiNodeController.close();
		}
		roiNodeController = null;
	}
	
	/**
	 * The auxiliary image is activated only when its alpha exceeds 0.01, so with auxScanAlpha at 0
	 * it stays hidden even when active is true.
	 */
	public final void setActive(boolean active) {
		if (scan != null)
			scan.setActive(active);
		if (auxscan != null) 
			auxscan.setActive(active && auxScanAlpha > 0.01);
		if (caoscan != null)
			caoscan.setActive(active);
		if (segscan != null)
			segscan.setActive(active);
	}
	
	/**
	 * Two-phase handling: handlePropertyChangeEvent only records which validity proxy fired, and
	 * postProcessTransaction acts once per transaction on the recorded flags.
	 */
	private class AdapterListener extends ANodeListener {

		private boolean enveloppeNotify = false;
		private boolean segmentNotify = false;

		@Override
		protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
			if (evt.getSource() == validateProxy[ENVELOPPE])
				this.enveloppeNotify = true;
			else if (evt.getSource() == validateProxy[SEGMENT])
				this.segmentNotify = true;
			super.handlePropertyChangeEvent(evt);
		}

		@Override
		@SuppressWarnings({"unchecked", "rawtypes"})
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
			// Each flag is cleared before acting so a later transaction starts clean. A true value
			// builds fresh envelope services and registers them both on the view and on the
			// service contributor; false removes both from both places; a null value leaves the
			// services as they are.
			if (enveloppeNotify) {
				this.enveloppeNotify = false;
				if (validateProxy[ENVELOPPE].getValue() != null)
					if (validateProxy[ENVELOPPE].getValue()) {
						SegmentationEnveloppeService segmentationEnveloppeService = new SegmentationEnveloppeService(
								segmentationEnv);
						SegmentationPtsMaxEnvService segmentationPtsMaxEnvService = new SegmentationPtsMaxEnvService(
								segmentationPtsMaxEnv);
						addService(SegmentationEnveloppeService.class, segmentationEnveloppeService);
						addService(SegmentationPtsMaxEnvService.class, segmentationPtsMaxEnvService);
						getServiceContributor().addService(SegmentationEnveloppeService.class,
								segmentationEnveloppeService);
						getServiceContributor().addService(SegmentationPtsMaxEnvService.class,
								segmentationPtsMaxEnvService);
					} else {
						removeService(SegmentationEnveloppeService.class);
						removeService(SegmentationPtsMaxEnvService.class);
						getServiceContributor().removeService(SegmentationEnveloppeService.class);
						getServiceContributor().removeService(SegmentationPtsMaxEnvService.class);
					}
			}
			// Same rule for the segment pair: true registers new point-max and segment services in
			// both places, false removes them, null changes nothing.
			if (segmentNotify) {
				this.segmentNotify = false;
				if (validateProxy[SEGMENT].getValue() != null)
					if (validateProxy[SEGMENT].getValue()) {
						SegmentationPtsMaxSegService segmentationPtsMaxSegService = new SegmentationPtsMaxSegService(
								segmentationPtsMaxSeg);
						SegmentationSegmentService segmentationSegmentService = new SegmentationSegmentService(
								segmentationSegment);
						addService(SegmentationPtsMaxSegService.class, segmentationPtsMaxSegService);
						addService(SegmentationSegmentService.class, segmentationSegmentService);
						getServiceContributor().addService(SegmentationPtsMaxSegService.class,
								segmentationPtsMaxSegService);
						getServiceContributor().addService(SegmentationSegmentService.class,
								segmentationSegmentService);
					} else {
						removeService(SegmentationPtsMaxSegService.class);
						removeService(SegmentationSegmentService.class);
						getServiceContributor().removeService(SegmentationPtsMaxSegService.class);
						getServiceContributor().removeService(SegmentationSegmentService.class);
					}
			}
		}
	}

	/**
	 * Uses the color table and amplitude unit of the context.
	 */
	public AScan2D(EIbstTypeView typeView, IIbstViewContext srcCtx) {
		this(typeView, srcCtx, true);
	}

	/**
	 * When useColorTbl is false the base receives null color table and unit, yet the ramp color
	 * map and reference unit are still set from nodesLibrary at the end. viewCtx must be assigned
	 * before the node libraries are built from it.
	 */
	public AScan2D(EIbstTypeView typeView, IIbstViewContext srcCtx, boolean useColorTbl) {
		super(useColorTbl ? srcCtx.getTablesCouleurs() : null, useColorTbl ? srcCtx.getAmpUnitNode() : null, srcCtx.getCursorStateNode());
		this.viewCtx = srcCtx;
		this.typeView = typeView;
		this.menuManager = srcCtx.getMenuContributor();

		// Initialize libraries.
		nodesLibrary = NodesSupport.build(this.viewCtx);
		this.limitedNodesLibrary = NodesSupport.build(this.viewCtx.getLimitedViewContext());

        addMenuHandler(menuContributor);

		// Index 0 is the horizontal axis and index 1 the vertical one, matching configureScales,
		// so the axis-1 colors apply to the bottom scale and axis-2 colors to the left one.
		int[] axisQties = this.typeView.getAxisQuantities();
		this.colorBackgroundAxis1Node = gt.getColorNode(ColorNodeHelper.getBackgroundColorNodeKey(axisQties[0], this.typeView.isTrue()));
		this.colorBackgroundAxis2Node = gt.getColorNode(ColorNodeHelper.getBackgroundColorNodeKey(axisQties[1], this.typeView.isTrue()));
		this.colorTextAxis1Node = gt.getColorNode(ColorNodeHelper.getTextColorNodeKey(axisQties[0], this.typeView.isTrue()));
		this.colorTextAxis2Node = gt.getColorNode(ColorNodeHelper.getTextColorNodeKey(axisQties[1], this.typeView.isTrue()));

		this.colorScaleNodeListener.listenTo(this.colorBackgroundAxis1Node);
		this.colorScaleNodeListener.listenTo(this.colorBackgroundAxis2Node);
		this.colorScaleNodeListener.listenTo(this.colorTextAxis1Node);
		this.colorScaleNodeListener.listenTo(this.colorTextAxis2Node);
		this.colorScaleNodeListener.listenTo(gt.getColorScaleNode());

		this.connectedNodeListener.listenTo(connectedNode);
		this.adapterListener.listenTo(validateProxy[SEGMENT]);
		this.adapterListener.listenTo(validateProxy[ENVELOPPE]);

		// A disconnected copy exists from the start; the assertion below requires it to share the
		// source node of the connected context.
		this.localViewContext = DisconnectedViewContext.build(srcCtx);

		SmartAssert.isTrue(this.viewCtx.getSourceNode() == this.localViewContext.getSourceNode(),
				"Différence non gérée");
		// Services registered on the view are also published through the service contributor,
		// except the accumulation service, which is added to the view only.
		this.signalFormNode = new ValueNode<SignalForm>(SignalForm.HF);
        AMiseEnFormeService miseEnFormeService = new MiseEnFormeService(signalFormNode);
        addService(AMiseEnFormeService.class, miseEnFormeService);
		ADecrochageService decrochageService = new DecrochageService();
		this.addService(ADecrochageService.class, decrochageService);
		this.addService(ICritereCumulService.class, new CritereCumulService());
		getServiceContributor().addService(ADecrochageService.class, decrochageService);
        getServiceContributor().addService(AMiseEnFormeService.class, miseEnFormeService);

		// Overrides the base color map and unit with the nodes held by the library, which follow
		// the current context once rebound.
		this.setRampColorMapNode(nodesLibrary.getTablesCouleurs());
		this.setRefUnitNode(nodesLibrary.getAmpUnitNode());
	}

	/**
	 * Built once and cached; an override of buildAmplitudeContexts therefore only takes effect on
	 * the first call.
	 */
	public AmplitudeContext[] getAmplitudeContext() {
        if (null == amplitudeContexts) {
            amplitudeContexts = buildAmplitudeContexts();
        }
        return amplitudeContexts;
    }

    /**
     * The two contexts share the signal form, limited flag and both node libraries, and differ
     * only in the last flag, false for the first and true for the second.
     */
    protected AmplitudeContext[] buildAmplitudeContexts() {
        AmplitudeContext ctx1 = AmplitudeContext.build(this.signalFormNode, this.isLimitedNode,
			    this.internalGetNodesSupport(), this.internalGetLimitedNodesSupport(), false, false);
		
		AmplitudeContext ctx2 = AmplitudeContext.build(this.signalFormNode, this.isLimitedNode,
			    this.internalGetNodesSupport(), this.internalGetLimitedNodesSupport(), false, true);
		
		return new AmplitudeContext[] {ctx1, ctx2};		
    }
	
	@Override
	public void accept(IGlobalViewVisitor visitor) {
		visitor.visitScan2D(this);
	}

	/**
	 * The view itself decides which ROI creations are allowed.
	 */
	@Override
	protected IRoiCreationAuthorizor getRoiAuthorizor() {
		return this;
	}

	/**
	 * getScalesFactory only fills a null field, so a factory set here is used from the next
	 * configureScales on.
	 */
	public final void customizeScalesFactory(IScalesFactory scalesFactory) {
		this.scalesFactory = scalesFactory;
	}

	/**
	 * Simple accessor to retrieve this view scales factory. This factory is
	 * lazily initialized.
	 * 
	 * @return the view scales factory.
	 */
	protected final IScalesFactory getScalesFactory() {
		if (null == this.scalesFactory) {
			this.scalesFactory = internalGetScaleFactory();
		}
		return this.scalesFactory;
	}

	/**
	 * Simple accessor to retrieve this view scan context. This context is
	 * lazily built.
	 * 
	 * @return the scan context.
	 */
	public final IScanContext getScanContext() {
		if (null == this.scanContext) {
			this.scanContext = buildScanContext();
		}
		return this.scanContext;
	}

	/**
	 * Default context indexes the scan with this view's node library and axis quantities.
	 */
	protected IScanContext buildScanContext() {
		return new ScanIndexContext(nodesLibrary, this.getAxisQuantities());
	}

	public final void customizeCursorFactory(IBiStandardCursorFactory cursorFactory) {
		this.cursorFactory = cursorFactory;
	}

	/**
	 * Simple accessor to retrieve this view cursor factory. This factory is
	 * lazily initialized.
	 * 
	 * @return the cursor factory.
	 */
	protected IBiStandardCursorFactory getCursorFactory() {
		if (null == this.cursorFactory) {
			this.cursorFactory = internalGetBiStandardCursorFactory();
		}
		return this.cursorFactory;
	}

	/**
	 * Internal accessor to get the instance dedicated to handle this view
	 * cursors. Sub-classes may override this method to provide their own
	 * cursors factory instance.
	 * 
	 * @return the cursor factory instance for this view.
	 */
	protected IBiStandardCursorFactory internalGetBiStandardCursorFactory() {
		// Default factory built on the connected-or-local node library.
		return new ABasicScan.BasicScanBiStandardCursorFactory(this.internalGetNodesSupport());
	}

	/**
	 * Runs after any of the five watched color nodes changes and reapplies background, text and
	 * label colors to each scale already built.
	 */
	private class ColorScaleNodeListener extends ANodeListener {

		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
			if (null != AScan2D.this.bottomScale) {
				AScan2D.this.bottomScale.setBackgroundColor(AScan2D.this.colorBackgroundAxis1Node.getValue());
				AScan2D.this.bottomScale.setTextColor(AScan2D.this.colorTextAxis1Node.getValue());
				AScan2D.this.bottomScale.setLabelColor(AScan2D.gt.getValueColorScale());
			}
			if (null != AScan2D.this.leftScale) {
				AScan2D.this.leftScale.setBackgroundColor(AScan2D.this.colorBackgroundAxis2Node.getValue());
				AScan2D.this.leftScale.setTextColor(AScan2D.this.colorTextAxis2Node.getValue());
				AScan2D.this.leftScale.setLabelColor(AScan2D.gt.getValueColorScale());
			}
		}
	}

	/**
	 * Rebinds the view to the context matching the new connection state after each transaction on
	 * the connection node.
	 */
	private class ConnectedNodeListener extends ANodeListener {

		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
			internalSetConnectedSource(connectedNode.getValue());
		}
	}

	protected final IIbstViewContext getIbstViewContext() {
		return this.viewCtx;
	}

	public final IIbstViewContext getIbstViewContextForExt() {
		return this.viewCtx;
	}

	/**
	 * Each graphic is released, removed, detached from its transferable and nulled, so
	 * configureScans and configureScales can run again; configureScales asserts both scales are
	 * null.
	 */
	@Override
	protected void internalClearGraph() {

		super.internalClearGraph();

		if (null != scan) {
			scan.releaseResources();
			removeGraphic(scan);
			scan.setGraphTransferable(null);
			scan = null;
		}
		if (null != auxscan) {
			auxscan.releaseResources();
			removeGraphic(auxscan);
			auxscan.setGraphTransferable(null);
			auxscan = null;
		}
		if (null != caoscan) {
			caoscan.releaseResources();
			removeGraphic(caoscan);
			caoscan.setGraphTransferable(null);
			caoscan = null;
		}
		if (null != segscan) {
			segscan.releaseResources();
			removeGraphic(segscan);
			segscan.setGraphTransferable(null);
			segscan = null;
		}
		if (null != bottomScale) {
			bottomScale.releaseResources();
			removeGraphic(bottomScale);
			bottomScale = null;
		}
		if (null != leftScale) {
			leftScale.releaseResources();
			removeGraphic(leftScale);
			leftScale = null;
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * <br>
	 * This method configures the following components:
	 * <ol>
	 * <li>Bind the current domain definition node.</li>
	 * <li>Configure view bounds listeners.</li>
	 * <li>Configure scans.</li>
	 * <li>Add the "remove all" ROI menu.</li>
	 * <li>Configure cursors.</li>
	 * <li>Configure scales.</li>
	 * <li>Configure multi views.</li>
	 * <li>Configure color bar.</li>
	 * </ol>
	 */
	@Override
	public void configUI() {

		super.configUI();

		// The limited or global domain definition is chosen from isLimited, the same switch
		// setDataLimited makes later.
		internalGetCurrentDomainDefNode().setReferenceNode(isLimited() ? this.getLimitedDomainDefNode() : this.getGlobalDomainDefNode());

		final int[] axisQtes = getAxisQuantities();

		// The bound listener is created and its frame initialized before scans, cursors and scales
		// are built.
		this.configureViewBounds();

		this.configureScans();

		// Adds a remove-all entry to the ROI menu, bound to the shared view context.
		this.internalGetRoiGrObjManager().addMenuContributor(new RemoveAllMenuContributor(this.internalGetRoiGrObjManager(), this.getIbstViewContextForExt()));

		this.configureCursors(axisQtes);

		this.configureScales(axisQtes);

		this.configureMultiView();
		this.configureColorBar();
	}

	/**
	 * The GrMulti service is added before the base post-configuration runs.
	 */
	@Override
	public void postConfigUI() {
		this.configureMultiService();
		super.postConfigUI();
	}

	private void configureColorBar() {
		ColTblView colTblView = getRampColorPanel();
		// Color bar ticks at -3 and -6 dB, converted by TickNode into raw amplitudes.
		colTblView.addGraphic(new AmpDbTickLabelGrObj(getRefUnitNode(), new TickNode(this.internalGetNodesSupport().getSourceNode(), new int[] {-3, -6})));
	}

	/**
	 * Read-only node holding raw amplitudes for fixed dB ticks. It starts cancelled and is
	 * cancelled again on each SignalDataChange event from the source node, so its value is
	 * recomputed after that transaction.
	 */
	private static class TickNode extends ValueNode<double[]> {

		private final IInstanceNode<IIBSTSrc> srcNode;
		private final int[] TICK;

		public TickNode(IInstanceNode<IIBSTSrc> srcNode, int[] TICK) {
			super();
			this.srcNode = srcNode;
			this.TICK = TICK;
			this.listenTo(srcNode);
			cancelInstance();
		}
		
		@Override
		public boolean isSettable() {
		    return false;
		}
		
		@Override
		protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("SignalDataChange")) {
				cancelInstance();
			}
			super.handlePropertyChangeEvent(evt);
		}

		@Override
		protected void postProcessTransaction() throws UnavailableValueException, InterruptedException {
			// When the source node is invalid the value stays cancelled. Otherwise each tick, say
			// -3 then -6, goes through getRaw of a dB unit built on the source amplitude
			// reference, giving a two-entry array.
			if (this.srcNode.isValid()) {
				// Converts the dB ticks into raw amplitudes relative to the source reference.
				AmplitudeDbUnit unit = new AmplitudeDbUnit(this.srcNode.getInstance().getAmpReference());
				double[] tab = new double[this.TICK.length];
				for (int i = 0; i < tab.length; i++) {
					tab[i] = unit.getRaw(this.TICK[i]);
				}
				this.changeCurrentValue(tab);
			}
		}
	}

	/** To override to configure your MultiViews. */
	protected void configureMultiView() {
	}

	private void configureViewBounds() {
		// createBoundListener is a subclass factory; initFrame sets the first external bounds.
		boundListener = createBoundListener();
		boundListener.initFrame();
	}

	protected final ABoundListener internalGetBoundListener() {
		return boundListener;
	}

	/**
	 * Order is auxiliary image, main image, then CAO and segmentation images only when the main
	 * image exists; the segmentation image also needs the global segmentation preference.
	 */
	private void configureScans() {
		auxscan = createAuxScan();
		if (auxscan != null) {
			this.addGraphic(auxscan);
		}
		scan = createScan();
		if (null != this.scan) {
			this.addGraphic(this.scan);
			caoscan = createCaoScan();
			if (caoscan != null) {
				addGraphic(caoscan);
			}
			if (CivaPreferences.getScanWithSegmentation()) {
				segscan = createSegScan();
				if (segscan != null) {
					this.addGraphic(segscan);
				}
			}
			// updateAlphaAux writes the main alpha only without a segmentation image and
			// updateAlpha only with one, so exactly one of them sets it here.
			updateAlphaAux(auxScanAlpha);
			updateAlpha(scanAlpha);
		} else {
			assert false;
		}
	}

	/**
	 * Removing the previous GrMulti keeps a single one when postConfigUI runs more than once. The
	 * anonymous parameter exposes axes and type view, and getThis returns this view cast to the
	 * class when it is an instance, null otherwise, and throws on a null class.
	 */
	private void configureMultiService() {

		if (null != currentGrMulti) {
			this.removeService(currentGrMulti);
		}
		this.addService(currentGrMulti = new GrMulti<IIbstViewParam>(this.internalGetCurrentViewContext().getServiceSet(),
				new AIbstViewParam() {
					public int[] getAxisQuantities() {
						return AScan2D.this.getAxisQuantities();
					}

					public EIbstTypeView getIbstTypeView() {
						return typeView;
					}

					public <T> T getThis(Class<T> clazz) {
						if (clazz == null) {
							throw new IllegalArgumentException("clazz can't be null.");
						}
						if (ReflectHelper.isInstanceOf(AScan2D.this, clazz)) {
							return clazz.cast(AScan2D.this);
						} else {
							return null;
						}
					}

					public IIbstScanConsistencyInfo buildIbstScanConsistencyInfo() {
						return IbstScanConsistencyInfo.build(AScan2D.this);
					}
				}));

	}

	/**
	 * Customize the cursors implementation for this view giving client the
	 * ability to override how it's initialized for example. This method will be
	 * called each time the cursors must be configured.
	 * 
	 * @param axisQtes
	 *            the current axes quantities.
	 */
	protected abstract void configureCursors(int[] axisQtes);

	public abstract boolean doCursorsIndicateASignal();

	/**
	 * Configure the scales for this view. If you need to customize the scales
	 * for this view, use the method
	 * {@link #customizeScalesFactory(IScalesFactory)}.
	 * 
	 * @param axisQtes
	 *            the current axes quantities.
	 */
	private void configureScales(int[] axisQtes) {
		// Scales must have been cleared by internalClearGraph before being rebuilt.
		SmartAssert.isNull(bottomScale);
		SmartAssert.isNull(leftScale);

		// Horizontal scale uses axisQtes[0], vertical uses axisQtes[1]; each built scale gets its
		// colors and joins the cursor group.
		bottomScale = getScalesFactory().buildScaleAxisH(axisQtes[0]);
		leftScale = getScalesFactory().buildScaleAxisV(axisQtes[1]);

		if (null != bottomScale) {
			bottomScale.setBackgroundColor(colorBackgroundAxis1Node.getValue());
			bottomScale.setTextColor(colorTextAxis1Node.getValue());
			bottomScale.setLabelColor(gt.getValueColorScale());
			addService(bottomScale, CvViewGroup.CURSOR_GROUP);
		}
		if (null != leftScale) {
			leftScale.setBackgroundColor(colorBackgroundAxis2Node.getValue());
			leftScale.setTextColor(colorTextAxis2Node.getValue());
			leftScale.setLabelColor(gt.getValueColorScale());
			addService(leftScale, CvViewGroup.CURSOR_GROUP);
		}
	}

	/**
	 * Cross-fade with square roots: alpha 0.25 gives the auxiliary image 0.5 and, when no
	 * segmentation image exists, the main image sqrt(0.75), about 0.866. The auxiliary image is
	 * active only above 0.01.
	 */
	private void updateAlphaAux(double alpha) {
		this.auxScanAlpha = alpha;
		if (this.scan != null && this.auxscan != null && this.segscan == null)
			this.scan.setAlpha(Math.pow(1 - alpha, 0.5));
		if (this.auxscan != null) {
			this.auxscan.setAlpha(Math.pow(alpha, 0.5));
			this.auxscan.setActive(alpha > 0.01);
		}
		repaint();
	}

	/**
	 * Only touches the main image when a segmentation image exists: alpha 0.25 gives 0.5, and 0.01
	 * or less deactivates it.
	 */
	private void updateAlpha(double alpha) {
		this.scanAlpha = alpha;
		if (this.scan != null && this.segscan != null) {
			this.scan.setAlpha(Math.pow(alpha, 0.5));
			this.scan.setActive(alpha > 0.01);
		}
		repaint();
	}

	/**
	 * This method must be implemented to create its own <tt>GrObj</tt> for its
	 * B-Scan or A-Scan. It is called by the method
	 * {@link #configureScans()} when the view is
	 * configured.
	 * 
	 * @return The <tt>GrObj</tt>.
	 */
	protected abstract GrObj createScan();

	/**
	 * This method can be implemented to create your own <tt>GrObj</tt> for the
	 * auxiliary image (True image or Cumul image). It is called by the method
	 * {@link #configureScans()} when the view is
	 * configured. These are treated as image in the scene.
	 * 
	 * @return The <tt>GrObj</tt>.
	 */
	protected GrObj createAuxScan() {
		return null;
	}

	/**
	 * This method can be implemented to create your own <tt>GrObj</tt> for
	 * segmentation. It is called by the method {@link #configureScans()} when
	 * the view is configured. These are treated as image in the scene.
	 * 
	 * @return The <tt>GrObj</tt>.
	 */
	protected GrObj createSegScan() {
		return null;
	}

	/**
	 * This method is called by the method {@link #configureScans()} when the
	 * view is configured. These are treated as image in the scene.
	 * 
	 * @return The <tt>GrObj</tt>.
	 */
	protected GrObj createCaoScan() {
		return null;
	}

	public int[] getAxisQuantities() {
		return this.typeView.getAxisQuantities();
	}

	public int[] getFixedDimensions() {
		return this.typeView.getFixedDimensions();
	}

	@Override
	public final IUnitNode getUnitNodeForMeasurement() {
		return MmUnit.getDefaultNode();
	}

	@Override
	public IROValueNode<RectangularArea> getExternalBoundsNode() {
		// Bounds are looked up in the shared context by this view's axis quantities.
		return getIbstViewContext().getExternalBoundsNode(getAxisQuantities());
	}

	protected IValueNode<AGridAlgo.CritereCumul> getCritereCumulNode() {
		return critereCumulNode;
	}

	/**
	 * Label follows the runtime type of the auxiliary image; a null auxiliary image falls through
	 * to the background image label.
	 */
	protected String getAuxLabel() {
		if (auxscan instanceof MultiXXXXRVrai || auxscan instanceof MultiXXXXRVraiMoyenne)
			return UI_LABELS.getString("cumulSlider");
		else if (auxscan instanceof BscanVrai)
			return UI_LABELS.getString("imageSlider");
		else
			return UI_LABELS.getString("bkgImage");
	}

	protected abstract ABoundListener createBoundListener();

	/**
	 * Bound listeners must free their own subscriptions in releaseResources and set the first
	 * frame in initFrame.
	 */
	protected abstract class ABoundListener extends ANodeListener {

		public abstract void releaseResources();

		public abstract void initFrame();
	}

	/**
	 * This method returns range (min,max) of the grid that corresponds to the
	 * quantity axis specified.
	 * 
	 * @param axisQte
	 *            designate the axis of the grid for whom we wants the range
	 * @return the interval
	 */
	public final Interval getRange(int axisQte) {
		// Maps an axis quantity code to a range read from the current source. Each case trace:
		// code 2 with first sequence 5 and 10 sequences gives 5 to 14. A code not listed throws
		// UnsupportedOperationException, which is not caught; data-access failures are logged and
		// return null.
		Interval rg = null;
		try {
			// The source comes from the current view context, so a disconnected view reads its
			// local copy.
			IIBSTSrc src = internalGetCurrentViewContext().getSourceNode().getInstance();
			double xmin, xmax;

			switch (axisQte) {
			case 2:
				xmin = src.getFirstSequenceNum();
				xmax = xmin + src.getNbSequence() - 1;
				break;
			case 3:
				xmin = src.getFirstTirNum();
				xmax = xmin + src.getNbTir() - 1;
				break;
			case 4:
				IIntegerNode[] curseurs = getNodesSupport().getCurseurs();
				// Missing cursor nodes fall back to the first index of that level; the range then
				// runs from 0 to the count from getNbVoies minus one.
				int numLig = curseurs[0] != null ? curseurs[0].getValue() : src.getFirstLigneNum();
				int numRaf = curseurs[1] != null ? curseurs[1].getValue() : src
						.getFirstRafaleNum(numLig);
				int numSeq = curseurs[2] != null ? curseurs[2].getValue() : src.getFirstSequenceNum();
				int numTir = curseurs[3] != null ? curseurs[3].getValue() : src.getFirstTirNum();
				xmin = 0;
				xmax = src.getNbVoies(numLig, numRaf, numSeq, numTir) - 1;
				break;
			case 6:
				xmin = src.getIncrementMin();
				xmax = src.getIncrementMax();
				break;
			case 7:
				xmin = src.getBalayageMin();
				xmax = src.getBalayageMax();
				break;
			case 10:
				xmin = src.getTpsMin();
				xmax = src.getTpsMax();
				// A zero-width time span is widened by 1.0E-6 so the interval is not empty.
				if (xmin == xmax)
					xmax = xmin + 1.0E-6;
				break;
			case 11:
				xmin = 0;
				// Upper bound is 0.5 divided by getDt; with getDt 0.01 the range is 0 to 50.
				xmax = (0.5 / src.getDt());
				break;
			case 12:
				// Range runs from the absolute dynamic value down to its negative, so a dynamic of
				// -40 gives 40 to -40.
				double dynAmp = internalGetNodesSupport().getDynamiqueNode().getValue();
				xmin = Math.abs(dynAmp);
				xmax = -xmin;
				break;
			case 13:
				// Runs from the absolute amplitude reference down to 0.
				dynAmp = src.getAmpReference();
				xmin = Math.abs(dynAmp);
				xmax = 0;
				break;
			case 16:
				// Fixed range from 1.05 down to -0.05.
				xmin = 1.05;
				xmax = -0.05;
				break;
			case 21:
				xmin = src.getTpsMin();
				xmax = src.getTpsMax();
				break;
			case 23:
				xmin = src.getUserBoundsReference().getDepthMin();
				xmax = src.getUserBoundsReference().getDepthMax();
				// Infinite or NaN depth bounds fall back to -1 to 1.
				if (Double.isInfinite(xmin) || Double.isInfinite(xmax) || Double.isNaN(xmin)
						|| Double.isNaN(xmax)) {
					xmin = -1;
					xmax = 1;
				}

				break;
			default:
				throw new UnsupportedOperationException();
			}
			rg = new Interval(xmin, xmax);
		} catch (UnavailableInstanceException e) {
			LOGGER.log(Level.SEVERE, ERRORS.getString("errDataAccess"), e);
		} catch (InterruptedException e) {
			LOGGER.log(Level.SEVERE, ERRORS.getString("errDataAccess"), e);
		}
		return rg;
	}

	/**
	 * Axis 1 gives x and axis 2 gives y. Null when a range is unavailable, as when the source
	 * instance is.
	 */
	protected RectangularArea getUserFrame() {
		int[] axisQtes = getAxisQuantities();

		Interval xrg = this.getRange(axisQtes[0]);
		Interval yrg = this.getRange(axisQtes[1]);
		if (xrg == null || yrg == null) {
			return null;
		}

		// Mins then maxes, so x 0 to 99 and y 40 to -40 give the area (0, 40, 99, -40).
		return new RectangularArea(xrg.getMin(), yrg.getMin(), xrg.getMax(), yrg.getMax());
	}

	/**
	 * Recomputes the external user bounds after each transaction on the source or dynamic node,
	 * and flags itself as changing when the source reports a GridChange.
	 */
	protected class GridBoundListener extends ABoundListener {

		public GridBoundListener() {
			super();
			
			// Subscribes to the library nodes; releaseResources stops the same two nodes.
			listenTo(AScan2D.this.getNodesSupport().getSourceNode());
			listenTo(AScan2D.this.getNodesSupport().getDynamiqueNode());
		}

		@Override
		public void initFrame() {

			setExternalUserBounds(getUserFrame());
		}

		@Override
		public void releaseResources() {
			stopListening(AScan2D.this.getNodesSupport().getSourceNode());
			stopListening(AScan2D.this.getNodesSupport().getDynamiqueNode());
		}

		@Override
		protected void postProcessTransaction() {

			setExternalUserBounds(getUserFrame());
		}

		@Override
		public void handlePropertyChangeEvent(PropertyChangeEvent evt) {
			if (evt != null) {
				IIBSTSrcNode srcNode = internalGetCurrentViewContext().getSourceNode();
				final Object evtsrc = evt.getSource();
				String propnam = evt.getPropertyName();

				if (evtsrc == srcNode && propnam == "GridChange") {
					setChanging();
				}
			}
			super.handlePropertyChangeEvent(evt);
		}
	}

	/**
	 * Cancels its own instance on a GridChange from the current source and pushes the recomputed
	 * frame to the view after each transaction.
	 */
	protected final class UserBoundNode extends ValueNode<RectangularArea> {
		public UserBoundNode() {
			cancelInstance();
			listenTo(AScan2D.this.internalGetNodesSupport().getSourceNode());
			listenTo(AScan2D.this.internalGetNodesSupport().getDynamiqueNode());
		}

		@Override
		protected void postProcessTransaction() {
			setExternalUserBounds(getUserFrame());
		}

		@Override
		public void handlePropertyChangeEvent(PropertyChangeEvent evt) {
			if (evt != null) {
				IIBSTSrcNode srcNode = internalGetCurrentViewContext().getSourceNode();
				final Object evtsrc = evt.getSource();
				String propnam = evt.getPropertyName();

				if (evtsrc == srcNode && propnam == "GridChange") {
					cancelInstance();
				}
			}
			super.handlePropertyChangeEvent(evt);
		}

	}

	/**
	 * Also tracks the first four cursor nodes, so the cursor array must hold at least four
	 * entries; release stops them before the grid subscriptions.
	 */
	protected class GridAndCursorsBoundListener extends GridBoundListener {

		public GridAndCursorsBoundListener() {
			super();

			IIntegerNode[] curseurs = internalGetNodesSupport().getCurseurs();

			listenTo(curseurs[0]);
			listenTo(curseurs[1]);
			listenTo(curseurs[2]);
			listenTo(curseurs[3]);
		}

		@Override
		public void releaseResources() {
			IIntegerNode[] curseurs = internalGetNodesSupport().getCurseurs();
			stopListening(curseurs[0]);
			stopListening(curseurs[1]);
			stopListening(curseurs[2]);
			stopListening(curseurs[3]);
			super.releaseResources();
		}
	}

	@InvokableFromConstructor
	public EIbstTypeView getTypeView() {
		return this.typeView;
	}

	/**
	 * The flag is set before the domain definition reference is switched, matching the choice made
	 * in configUI.
	 */
	protected void setDataLimited(boolean limit) {
		isLimitedNode.setValue(limit);

		internalGetCurrentDomainDefNode().setReferenceNode(limit ? this.getLimitedDomainDefNode() : this.getGlobalDomainDefNode());
	}

	/**
	 * Each setter hands the proxy its source node and limited flag; the two validity setters below
	 * also trigger AdapterListener.
	 */
	public final void setSelectedSegmentsNode(IBooleanNode node, boolean limited) {
		this.segmentationSegment.updateNode(node, limited);
	}

	public final void setSelectedEnveloppesNode(IBooleanNode node, boolean limited) {
		this.segmentationEnv.updateNode(node, limited);
	}

	public final void setSelectedPtsMaxSegNode(IBooleanNode node, boolean limited) {
		this.segmentationPtsMaxSeg.updateNode(node, limited);
	}

	public final void setSelectedPtsMaxEnvNode(IBooleanNode node, boolean limited) {
		this.segmentationPtsMaxEnv.updateNode(node, limited);
	}

	public final void setValiditeSegmentsNode(IBooleanNode node, boolean limited) {
		this.validateProxy[SEGMENT].updateNode(node, limited);
	}

	public final void setValiditeEnveloppesNode(IBooleanNode node, boolean limited) {
		this.validateProxy[ENVELOPPE].updateNode(node, limited);
	}

	protected boolean isSegmentationSegmentServiceSelected() {
		// The proxy value is unboxed into the returned boolean.
		return this.segmentationSegment.getValue();
	}

	protected boolean isSegmentationEnveloppeServiceSelected() {
		return this.segmentationEnv.getValue();
	}

	/**
	 * Reads and writes the view's accumulation criterion node.
	 */
	private class CritereCumulService implements ICritereCumulService {

		public AGridAlgo.CritereCumul getCritereCumul() {
			return getCritereCumulNode().getValue();
		}

		public void setCritereCumul(AGridAlgo.CritereCumul critereCumul) {
			getCritereCumulNode().setValue(critereCumul);
		}

	}

	/**
	 * Bound to the connection node, so unhooking changes connectedNode and triggers
	 * ConnectedNodeListener; it always reports disconnection as available.
	 */
	private class DecrochageService extends ADecrochageService {

		public DecrochageService() {
			super(getConnectedNode());
		}

		public boolean isDeconnectSourceAvailable() {
			return true;
		}

	}

	@Override
	public AViewControl.IToolBoxDesc getParamComponent(String key) {

		if (key.equals("VISUALIZATION_PROPERTIES")) {
			// True when the context has at least one of lines, bursts, sequences or shots, and
			// also has signals and a ray path; without a ray path the key falls through to the
			// base.
			boolean reinterpolable = (internalGetCurrentViewContext().hasLignes()
					|| internalGetCurrentViewContext().hasRafales()
					|| internalGetCurrentViewContext().hasSequences() || internalGetCurrentViewContext().hasTirs())
					&& internalGetCurrentViewContext().hasSignals()
					&& internalGetCurrentViewContext().hasRayPath();

			if (reinterpolable) {
				ITrueScanOptionNode trueScanOptionNode = internalGetCurrentViewContext()
						.getTrueScanOptionNode();
				if (null != trueScanOptionNode) {
					IbstTrueScanPropertiesEditor dialog = IbstTrueScanPropertiesEditor
							.buildDialog(trueScanOptionNode);
					return ToolBoxDescFactory.build(dialog);
				}
			}
		} else if (key.equals("TempsAmplitude")) {
			TimeAmplitudeToolboxVisitor visitor = new TimeAmplitudeToolboxVisitor(false);
			this.accept(visitor);

			JPanel toolbox = visitor.get();
			boolean isModelTOFD = false;
			// An interrupted read leaves isModelTOFD false, so the default toolbox title is used.
			try {
				if (null != getIbstViewContext().getSourceNode().getInstance()
						.getModel()) {
					isModelTOFD = getIbstViewContext().getSourceNode().getInstance().getModel()
							.isTOFDModel();
				}
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
			}
			if (isModelTOFD) {
				return ToolBoxDescFactory.build(toolbox, UI_LABELS.getString("depthAmplitude"));
			} else {
				return ToolBoxDescFactory.build(toolbox);
			}
		} else if (key.equals("TempsAmplitudeMesure")) {
			TimeAmplitudeToolboxVisitor visitor = new TimeAmplitudeToolboxVisitor(false);
			this.accept(visitor);

			JPanel toolbox = visitor.get();
			boolean isModelTOFD = false;
			try {
				if (null != getIbstViewContext().getSourceNode().getInstance()
						.getModel()) {
					isModelTOFD = getIbstViewContext().getSourceNode().getInstance().getModel()
							.isTOFDModel();
				}
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
			}
			if (isModelTOFD) {
				return ToolBoxDescFactory.build(toolbox, UI_LABELS.getString("depthAmplitude"));
			} else {
				return ToolBoxDescFactory.build(toolbox);
			}
		} else if (key.equals("TempsAmplitudeMesure_2")) {
			// The true flag builds the second time-amplitude toolbox, titled with a (2) suffix for
			// TOFD models.
			TimeAmplitudeToolboxVisitor visitor = new TimeAmplitudeToolboxVisitor(true);
			this.accept(visitor);

			JPanel toolbox = visitor.get();
			boolean isModelTOFD = false;
			try {
				if (null != getIbstViewContext().getSourceNode().getInstance()
						.getModel()) {
					isModelTOFD = getIbstViewContext().getSourceNode().getInstance().getModel()
							.isTOFDModel();
				}
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
			}
			if (isModelTOFD) {
				return ToolBoxDescFactory.build(toolbox, UI_LABELS.getString("depthAmplitude") + " (2)");
			} else {
				return ToolBoxDescFactory.build(toolbox);
			}
		} else if (key.equals("Palette")) {
			return ToolBoxDescFactory.build(ToolBoxProvider.buildColorMapBox(
					internalGetNodesSupport().getTablesCouleurs(), internalGetNodesSupport()
							.getAmpUnitNode(), internalGetNodesSupport().getGainNode()));
		} else if (key.equals("CURSORS_POSITION_PIECE")) {
			CtbPanelControle toolbox = new CtbPanelControle();
			// The first cursor set is shown with a blank label; the keys below use the first or
			// second cursor set with (1) or (2) labels.
			toolbox.addLine2(new Component[] {
					new SpecimenPositionIndexedControlUI(getNodesSupport().getCurseurs(), internalGetNodesSupport().getSourceNode(), "   ", internalGetNodesSupport())
			}, false);
			return ToolBoxDescFactory.build(toolbox);
		} else if (key.equals("CURSORS_POSITION_PIECE_2")) {
			CtbPanelControle toolbox = new CtbPanelControle();
			toolbox.addLine2(new Component[] {
					new SpecimenPositionIndexedControlUI(getNodesSupport().getCurseurs2(), internalGetNodesSupport().getSourceNode(), "(2)", internalGetNodesSupport())
			}, false);
			return ToolBoxDescFactory.build(toolbox);
		} else if (key.equals("CursorsScanMesure")) {
			CtbPanelControle toolbox = new CtbPanelControle();
			toolbox.addLine2(new Component[] {
					new SpecimenPositionIndexedControlUI(getNodesSupport().getCurseurs(), internalGetNodesSupport().getSourceNode(), "(1)", internalGetNodesSupport())
			}, false);
			return ToolBoxDescFactory.build(toolbox);
		} else if (key.equals("CursorsScanMesure_2")) {
			CtbPanelControle toolbox = new CtbPanelControle();
			// Only this key passes true as the last addLine2 argument.
			toolbox.addLine2(new Component[] {
					new SpecimenPositionIndexedControlUI(getNodesSupport().getCurseurs2(), internalGetNodesSupport().getSourceNode(), "(2)", internalGetNodesSupport())
			}, true);
			return ToolBoxDescFactory.build(toolbox);
		}

		return super.getParamComponent(key);

	}

	/**
	 * On disconnection a fresh local context and master ROI copies are made before both libraries
	 * are rebound to whichever context is now current; the subclass hook runs last.
	 */
	private void internalSetConnectedSource(EConnectionState state) {
		if (state == EConnectionState.DISCONNECTED) {
			this.initLocalViewContext();
			this.addDisconnectedRoiNodeMasters();
		}
		nodesLibrary.bindViewContext(internalGetCurrentViewContext());
		limitedNodesLibrary.bindViewContext(internalGetCurrentViewContext().getLimitedViewContext());
		internalConnectionStateChanged(state);
	}

	/**
	 * Hook for subclasses, called after the node libraries are rebound.
	 */
	protected void internalConnectionStateChanged(EConnectionState state) {

	}

	public final ConnectionStateNode getConnectedNode() {
		return connectedNode;
	}

	private void initLocalViewContext() {
		this.localViewContext = DisconnectedViewContext.build(this.viewCtx);
	}

	protected final IIbstViewContext internalGetCurrentViewContext() {
		// Any state other than CONNECTED selects the local context.
		return connectedNode.getValue() == EConnectionState.CONNECTED ? this.viewCtx
				: this.localViewContext;
	}

	protected final IROValueNode<Boolean> internalGetIsLimitedNode() {
		return isLimitedNode;
	}

	public final INodesSupport getNodesSupport() {
		return nodesLibrary;
	}

	protected final INodesSupport internalGetNodesSupport() {
		return nodesLibrary;
	}

	protected final INodesSupport internalGetLimitedNodesSupport() {
		return limitedNodesLibrary;
	}

	protected final IAscanFscanNodesSupport internalGetAscanFscanNodesSupport() {
		return nodesLibrary.getAscanFscanNodesSupport();
	}

	protected final IAscanFscanNodesSupport internalGetAscanFscanVoiesNodesSupport() {
		return nodesLibrary.getAscanFscanVoiesNodesSupport();
	}

	protected final IAscanFscanNodesSupport internalGetLimitedAscanFscanNodesSupport() {
		return limitedNodesLibrary.getAscanFscanNodesSupport();
	}

	protected final IAscanFscanNodesSupport internalGetLimitedAscanFscanVoiesNodesSupport() {
		return limitedNodesLibrary.getAscanFscanVoiesNodesSupport();
	}

	public final IDoubleRangeSetNode getDimLimitsNode() {
		return internalGetCurrentViewContext().getDimLimitsNode();
	}

	public final boolean isLimited() {
		// The limited node value is unboxed into the returned boolean.
		return this.isLimitedNode.getValue();
	}

	protected IScalesFactory internalGetScaleFactory() {
		return defaultScalesFactory(this.viewCtx, this.nodesLibrary);
	}

	/**
	 * An interrupted model read counts as non-TOFD. TOFD models get a factory that also uses the
	 * TOFD model and time unit nodes; both factories receive the concatenation flag of the source.
	 */
	private static IScalesFactory defaultScalesFactory(IIbstViewContext viewCtx, NodesSupport nodesLibrary) {
		boolean isTOFDModel = false;
		try {
			if (null != viewCtx.getSourceNode().getInstance().getModel()) {
				isTOFDModel = viewCtx.getSourceNode().getInstance().getModel().isTOFDModel();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		if (isTOFDModel) {
			return new TofdAscan2DScalesFactory(nodesLibrary, viewCtx.getSourceNode(), viewCtx.getTofdModelNode(),
					viewCtx.getTempsUnitNode(), viewCtx.getSourceNode().getInstance().isConcatenation());
		} else {
			return new Ascan2DScalesFactory(nodesLibrary, viewCtx.getSourceNode().getInstance().isConcatenation());
		}
	}

	public static IUnitNode getUnitNode(INodesSupport nodesLibrary, int axisQte) {
		// Delegates the axis-to-unit lookup to UnitNodeAccessor.
		return UnitNodeAccessor.getUnitNode(nodesLibrary, axisQte);
	}

	@Override
	protected void configureRoiNodeController() {
		this.roiNodeController = internalBuildRoiNodeController();
	}

	protected RoiNodeMapController internalBuildRoiNodeController() {
		// Links the ROI graphic manager to the current context's ROI graph manager, with this view
		// as owner.
		return new RoiNodeMapController(this.internalGetRoiGrObjManager(), internalGetCurrentViewContext()
				.getRoiGraphManager(), this);
	}

	@Override
	protected RoiEditorController<?, IIbstRoiContext<? extends IRoiInstance>> internalBuildRoiEditorController() {
		// Its anonymous parameter mirrors the one in configureMultiService, so both report the
		// same axes, type view and casts.
		return new RoiEditorController(
				internalGetCurrentViewContext().getRoiEditorManager(), internalGetCurrentViewContext()
						.getSelectedIbstExtensibleRoiContextsNode(), new AIbstViewParam() {
					public int[] getAxisQuantities() {
						return AScan2D.this.getAxisQuantities();
					}

					public EIbstTypeView getIbstTypeView() {
						return typeView;
					}

					public <T> T getThis(Class<T> clazz) {
						if (clazz == null) {
							throw new IllegalArgumentException("clazz can't be null.");
						}
						if (ReflectHelper.isInstanceOf(AScan2D.this, clazz)) {
							return clazz.cast(AScan2D.this);
						} else {
							return null;
						}
					}

					public IIbstScanConsistencyInfo buildIbstScanConsistencyInfo() {
						return IbstScanConsistencyInfo.build(AScan2D.this);
					}
				}, getDataBoardService(), this);
	}

	public IInstanceNode<IDomainDefinition> getGlobalDomainDefNode() {
		throw new UnsupportedOperationException();
	}

	public IInstanceNode<IDomainDefinition> getLimitedDomainDefNode() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected int internalGetAuthorizedRoiTypes() {
		// Adds polygon, circle, ellipse and rectangle to the base mask by bitwise OR of their ids.
		return super.internalGetAuthorizedRoiTypes() | ERoi.POLYGON.id | ERoi.CIRCLE.id | ERoi.ELLIPSE.id | ERoi.RECTANGLE.id;
	}

	private final RefInstanceNode<IDomainDefinition> internalGetCurrentDomainDefNode() {
		// Created with no initial reference, on the shared context source node; callers then set
		// the limited or global reference.
		if (refDomainDefinitionNode == null) {
			refDomainDefinitionNode = new RefInstanceNode<IDomainDefinition>(null, this.getIbstViewContextForExt()
					.getSourceNode());
		}
		return refDomainDefinitionNode;

	}

	public final IInstanceNode<IDomainDefinition> getCurrentDomainDefNode() {
		return this.internalGetCurrentDomainDefNode();
	}

	public abstract void populateQtyContextsForRoi(Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap,
			IValueNode<? extends IRoiInstance> roiInstanceNode);

	/**
	 * Makes local master copies of connected FromIndexed ROIs. A ROI is kept only when the context
	 * cursor for its first axis is the very node used by its quantity context, and when
	 * isMasterOfThisScan accepts the quantities this view builds for it. All copies are added to
	 * the ROI context manager in one call.
	 */
	protected void addDisconnectedRoiNodeMasters() {
		// Will save roi Context in this list.
		List<IIbstRoiContext<? extends IRoiInstance>> localRoiContexts = new ArrayList<IIbstRoiContext<? extends IRoiInstance>>();
		// Iterates over all roiContexts with IbstRoiType FromIndexed.
		for (IIbstRoiContext<? extends IRoiInstance> roi : this.getIbstViewContextForExt()
				.getRoiContextManager().getRoiContexts()) {
			if (roi.getType() == IIbstRoiContext.ERoiType.FromIndexed) {
				// Retrieving cursorNode from viewContext
						IValueNode<Double> cursorNodeOfViewContext = this.getIbstViewContextForExt().getQteCurseur(
								IbstAxisHelper.convertToInt(roi.getAxe1()));
				// checking if roiContext concerns this view qty
				if (cursorNodeOfViewContext == roi.getQtyContext(roi.getAxe1()).getDoubleCursorNode()) {
					// building ROI node
					IRoiNodeAccessor<IRoiInstance> localRoiNode = RoiGrObjFactory.buildShapeRoiNode(
							roi.getRoiInstanceNode().getValue(), this.getIbstViewContextForExt());
					// building roiContext
					HashMap<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap = new HashMap<EIbstAxis, IQtyContext<EIbstAxis>>();
					this.populateQtyContextsForRoi(qtyContextMap, localRoiNode.getRoiInstanceNode());

					// Each accepted copy gets a cyan background, its ROI and rendering menus, a
					// FromIndexed master context, the connected extensible quantities, an
					// attachment to this view and an amplitude measure operator.
					if (isMasterOfThisScan(roi, qtyContextMap)) {
						localRoiNode.setBackgroundColorNode(new ValueNode<Color>(Color.cyan));
						localRoiNode.getMenuContributorNode().addMenuContributor(
								new RoiMenuContributor(localRoiNode));
						localRoiNode.getMenuContributorNode().addMenuContributor(
								new DefaultRenderingMenuContributor(this.internalGetRoiGrObjManager(),
										this.getIbstViewContextForExt()));

						IIbstRoiContext<? extends IRoiInstance> localRoiContext = IbstRoiContextFactory
								.buildMasterIbstRoiContext(this.getTypeView(), this.getIbstViewContextForExt(),
										localRoiNode, new IbstQtiesGlobalContext(qtyContextMap), this.getNodesSupport().getSourceNode(),
										this.getCurrentDomainDefNode(), IIbstRoiContext.ERoiType.FromIndexed);

						initiateLocalExtensibleQties(roi, localRoiContext);

						// Menu contrib and services building
						localRoiContext.getMenuContributorNode();
						localRoiContext.attach(AScan2D.class, this);

						AmpMeasureOperator.build(localRoiContext);

						localRoiContexts.add(localRoiContext);
					}
				}
			}
		}
		this.getIbstViewContextForExt().getRoiContextManager().addRoiContexts(localRoiContexts);
	}

	/**
	 * Checks whether the local quantity contexts describe the same quantities
	 * as the connected roi, with the same status values.
	 * 
	 * @param connectedRoi
	 *            the connected Roi
	 * @param localQtyContextMap
	 *            the local quantity contexts
	 * @return true if the local contexts match the connected roi
	 */
	protected final boolean isMasterOfThisScan(IIbstRoiContext<? extends IRoiInstance> connectedRoi,
			Map<EIbstAxis, IQtyContext<EIbstAxis>> localQtyContextMap) {

		// Both sides must hold the same number of qties.
		if (connectedRoi.getListOfQties().size() != localQtyContextMap.keySet().size())
			return false;

		List<EIbstAxis> remainingQties = new ArrayList<EIbstAxis>();
		for (EIbstAxis qty : localQtyContextMap.keySet()) {
			remainingQties.add(qty);
		}

		for (EIbstAxis qty : connectedRoi.getListOfQties()) {
			IQtyContext<EIbstAxis> localQtyContext = localQtyContextMap.get(qty);
			if (localQtyContext == null) {
				// On ne sait jamais, pas normalement
				return false;
			} else {
				// Status values are compared one quantity at a time; the first mismatch rejects
				// the ROI.
				if (!(localQtyContext.getQteStatusNode().getValue() == connectedRoi.getQtyContext(qty)
						.getQteStatusNode().getValue()))
					return false;

			}
			remainingQties.remove(qty);
		}

		// Si notre liste de qtes restantes est vide, c'est qu'on a bien traité
		// toutes les qtés de la liste des qties.
		if (!(remainingQties.isEmpty()))
			return false;

		return true;
	}

	protected final void initiateLocalExtensibleQties(IIbstRoiContext<? extends IRoiInstance> connectedRoi,
			IIbstRoiContext<? extends IRoiInstance> localRoi) {

		// Only quantities with a connected extensible context are copied; the local ROI must have
		// a matching one or a NullPointerException is thrown.
		for (EIbstAxis qty : connectedRoi.getListOfQties()) {
			IQtyContext<EIbstAxis> connectedQtyCtxt = connectedRoi.getExtensibleQtyCtxt(qty);
			if (connectedQtyCtxt != null) {
				IQtyContext<EIbstAxis> localQtyCtxt = localRoi.getExtensibleQtyCtxt(qty);
				if (localQtyCtxt == null) {
					throw new NullPointerException();
				}

				// Copies the connected activity and interval into the local context.
				localQtyCtxt.getActivityNode().setValue(connectedQtyCtxt.getActivityNode().getValue());
				localQtyCtxt.getIntervalNode().setValue(connectedQtyCtxt.getIntervalNode().getValue());
			}
		}
	}

	protected IValueNode<SignalForm> internalGetSignalFormNode() {
		return this.signalFormNode;
	}

	/**
	 * Only HF is accepted or enabled here; subclasses override these lists to allow other signal
	 * forms.
	 */
	protected List<SignalForm> getAcceptedSignalFormParameters() {
		return Arrays.asList(new SignalForm[] {SignalForm.HF});
	}

	protected List<SignalForm> getEnabledSignalFormParameters() {
		return Arrays.asList(new SignalForm[] {SignalForm.HF});
	}

	/**
	 * Hook called by MiseEnFormeService when the signal form state changes; empty here.
	 */
	protected void handleSignalFormChanged() {
	}

	/**
	 * Delegates accepted and enabled forms and state-change handling to the overridable view
	 * methods.
	 */
	private final class MiseEnFormeService extends AMiseEnFormeService {

		public MiseEnFormeService(IValueNode<SignalForm> miseEnFormeNode) {
			super(miseEnFormeNode);
		}

		public List<SignalForm> getAcceptedParameters() {
			return AScan2D.this.getAcceptedSignalFormParameters();
		}

		public List<SignalForm> getEnabledParameters() {
			return AScan2D.this.getEnabledSignalFormParameters();
		}

		protected void handleStateChanged() {
			AScan2D.this.handleSignalFormChanged();
		}
	}

	@Override
	protected void addMeasurementService() {
        //nop
    }
}
