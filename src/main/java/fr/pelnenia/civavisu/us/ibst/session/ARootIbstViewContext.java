/*
 * Builds and caches the value nodes that an IBST view context exposes over one source. The source
 * is wrapped first: the subclass's raw node, then a time-offset node, then a calibrated node,
 * cached and registered with the context-changed node. Unit nodes are chosen from the source's
 * unit enums or its TOFD model, and colour tables follow the amplitude dynamic, the reference
 * times or the depth bounds. The dynamic and gain nodes are coupled so that gain = reference
 * amplitude / dynamic. Gate definition nodes and the plan and coordinate-system nodes for each
 * dimension are built on first request and then reused.
 */
package fr.pelnenia.civavisu.us.ibst.session;

import fr.pelnenia.ceaaccess.model.EUnit;
import fr.pelnenia.ceaaccess.us.IGateDefinition;
import fr.pelnenia.civavisu.core.data.curseur.DoubleRangeNode;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.graph.ctbl.RampColorMapNode;
import fr.pelnenia.civavisu.mt.common.data.gate.DataInNode;
import fr.pelnenia.civavisu.mt.common.data.gate.GateUtil;
import fr.pelnenia.civavisu.src.ibst.EIbstCoordinateSystem;
import fr.pelnenia.civavisu.src.ibst.EPlan;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.src.ibst.calib.IIbstCalibrationNode;
import fr.pelnenia.civavisu.src.ibst.calib.IbstCalibratedScrNode;
import fr.pelnenia.civavisu.src.ibst.calib.IbstSrcCalibration;
import fr.pelnenia.civavisu.src.ibst.gates.AIbstGatesDefinitionNode;
import fr.pelnenia.civavisu.src.ibst.gates.IbstGatesDefinitionNode;
import fr.pelnenia.civavisu.src.ibst.offset.IbstOffsetScrNode;
import fr.pelnenia.civavisu.src.ibst.util.NappeOrientationAlgo;
import fr.pelnenia.civavisu.us.data.ExternalBoundNode;
import fr.pelnenia.civavisu.us.ibst.util.ASpecimenUnitNode;
import fr.pelnenia.civavisu.us.ibst.util.DepthUnitNode;
import fr.pelnenia.common.util.units.AmplitudeDbUnit;
import fr.pelnenia.common.util.units.AngleDegreUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.common.util.units.MmUnit;
import fr.pelnenia.common.util.units.StaticUnitNode;
import fr.pelnenia.common.util.units.TempsMicrosecUnit;
import fr.pelnenia.common.util.units.TempsSecUnit;
import fr.pelnenia.paramgates.applications.ApplicationParamGatesFactory;
import fr.pelnenia.paramgates.mediators.MediatorParamGatesAnalyse;
import fr.pelnenia.paramgates.paramgatesmodels.ParamGates;
import fr.pelnenia.paramgates.paramgatesmodels.ParamgatesmodelsFactory;
import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.v3d.scene.positioning.session.IOffsetsViewContext;
import fr.pelnenia.visudck.us.tofd.data.ITofdModelNode;
import fr.pelnenia.visudck.us.tofd.data.TofdModelNode;
import fr.pelnenia.visudck.us.tofd.data.TofdUnitNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.UnavailableValueException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.dn.dbl.DoubleNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.Point2d;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.util.Messages;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fournit une implémentation par défaut en utilisant la source donnée par
 * {@link #getSourceNode()}.
 */
public abstract class ARootIbstViewContext extends AStdIbstViewContext {

	/**
	 * Shared by this class and its nested nodes; every data-access failure below is logged at
	 * WARNING with the "errDataAccess" message from ERRORS.
	 */
	private static final Logger LOGGER = Logger.getLogger(ARootIbstViewContext.class.getName());
	private static final Messages ERRORS = new Messages(ARootIbstViewContext.class, "ErrorMessages");

	/**
	 * Cache for getRefIbstGatesParamNode; it may end up holding the same instance as
	 * roIbstGatesParamNode.
	 */
	private AIbstGatesDefinitionNode refIbstGatesParamNode = null;

	/**
	 * Cache for the gate node built with application key 3 and no data-in node.
	 */
	private AIbstGatesDefinitionNode roIbstGatesParamNode = null;

	/**
	 * Built only from getRefIbstGatesParamNode, after the gate definition has been checked to be
	 * non-null, because getDataInNode reads the definition's id.
	 */
	private IROValueNode<GateUtil.DataIn> dataInNode = null;

	/**
	 * Created on the first call to getOffsetsViewContext and kept for the life of this context.
	 */
	private IOffsetsViewContext offsetsViewCtx;

	// Contextualised source
	private IbstCalibratedScrNode calibratedSrcNode = null;
	
	/**
	 * One plan node per dimension, created lazily; each node is registered with the
	 * context-changed node when it is inserted.
	 */
	private Map<Integer, IValueNode<EPlan>> planNodes = null;
	
	/**
	 * Same lazy cache pattern as planNodes, keyed by dimension.
	 */
	private Map<Integer, IValueNode<EIbstCoordinateSystem>> coordinateSystemNodes = null;

	// ---- constructor ----

	/**
	 * Construit à partir des donnees du contexte source passe en entree.
	 * 
	 * @param srcCtx
	 *            = contexte source permettant d'acceder ou de transmettre les
	 *            changement de valeur des noeuds contextualisees ou non.
	 */
	public ARootIbstViewContext(final IIbstViewContext srcCtx) {
		super(srcCtx);
	}

	// ---- declaration methodes d'acces aux données noeuds -----
	/**
	 * Unite de l'increment de base.
	 * 
	 * @return Noeud representant l'unite parmi les unites "millimetre, degre,
	 *         microseconde, seconde"
	 */
	protected final IUnitNode buildIncrementUnitNode() {
		// Any unit not listed falls back to millimetres. If the source instance cannot be read,
		// the warning is logged and null is returned, so callers must accept a null unit node.
		try {
			EUnit uniteIncrement = getSourceNode().getInstance().getUniteIncrement();
			switch (uniteIncrement) {
			case Unite_millimetre:
				return MmUnit.getDefaultNode();
			case Unite_degre:
				// Degrees get a new StaticUnitNode on each call, while the other units return
				// shared default nodes.
				return new StaticUnitNode(AngleDegreUnit.INSTANCE);
			case Unite_microseconde:
				return TempsMicrosecUnit.DEFAULT_NODE;
			case Unite_seconde:
				return TempsSecUnit.DEFAULT_NODE;
			default:
				return MmUnit.getDefaultNode();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		} catch (UnavailableInstanceException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		return null;
	}

	/**
	 * Unite du balayage.
	 * 
	 * @return Noeud representant l'unite parmi les unites "millimetre, degre,
	 *         microseconde, seconde"
	 */
	protected final IUnitNode buildBalayageUnitNode() {
		try {
			// Same mapping and the same null result on failure as buildIncrementUnitNode, but read
			// from the scan unit of the source.
			EUnit uniteBalayage = getSourceNode().getInstance().getUniteBalayage();
			switch (uniteBalayage) {
			case Unite_millimetre:
				return MmUnit.getDefaultNode();
			case Unite_degre:
				return new StaticUnitNode(AngleDegreUnit.INSTANCE);
			case Unite_microseconde:
				return TempsMicrosecUnit.DEFAULT_NODE;
			case Unite_seconde:
				return TempsSecUnit.DEFAULT_NODE;
			default:
				return MmUnit.getDefaultNode();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		} catch (UnavailableInstanceException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		return null;
	}

	/**
	 * Unité de numeration des tirs elec.
	 * 
	 * @return Noeud representant l'unite
	 */
	protected final IUnitNode buildNumTirUnitNode() {
		// A new StaticUnitNode is built on each call, over the shared IndexUnit instance.
		return new StaticUnitNode(IndexUnit.getInstance());
	}

	/**
	 * Unité de numeration des voies d'acquisition.
	 * 
	 * @return Noeud representant l'unite
	 */
	protected final IUnitNode buildNumVoieUnitNode() {
		return new StaticUnitNode(IndexUnit.getInstance());
	}

	/**
	 * Unite de temps : unite TOFD pour un modele TOFD, microseconde sinon.
	 * 
	 * @return Noeud représentant l'unite de temps.
	 */
	protected final IUnitNode buildTempsUnitNode() {
		// A null model is treated as non-TOFD. If the read is interrupted, the warning is logged
		// and the method falls through to the microsecond unit rather than returning null.
		try {
			if (null != getSourceNode().getInstance().getModel()
					&& getSourceNode().getInstance().getModel().isTOFDModel()) {
				return getTofdUnitNode();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		// A fresh TempsMicrosecUnit is created here, not the shared TempsMicrosecUnit.DEFAULT_NODE
		// used by buildIncrementUnitNode.
		return new StaticUnitNode(new TempsMicrosecUnit());
	}

	/**
	 * Unité de profondeur en mm.
	 * 
	 * @return Noeud representant l'unite
	 */
	protected final IUnitNode buildDepthUnitNode() {
		return MmUnit.getDefaultNode();
	}

	/**
	 * Unite de profondeur pour l'Ascan : unite TOFD pour un modele TOFD, sinon
	 * profondeur calculee a partir du trajet.
	 * 
	 * @return Noeud representant l'unite
	 */
	protected final IUnitNode buildDepthForAscanUnitNode() {
		try {
			if (null != getSourceNode().getInstance().getModel()
					&& getSourceNode().getInstance().getModel().isTOFDModel()) {
				return getTofdUnitNode();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		// The non-TOFD depth unit takes both the source node and getRayPath3DNode(), so it depends
		// on both.
		return new DepthUnitNode(getSourceNode(), getRayPath3DNode());
	}

	/**
	 * Unite TOFD.
	 * 
	 * @return Noeud representant l'unite
	 */
	protected IUnitNode buildTofdUnitNode() {
		// Overridable, unlike most builders here; the TOFD unit is derived from the source node
		// together with getTofdModelNode().
		return new TofdUnitNode(getSourceNode(), getTofdModelNode());
	}

	/**
	 * Unité de l'axe X de la piece.
	 * 
	 * @return Noeud representant l'unite
	 */
	protected IUnitNode buildXSpecimenUnitNode() {
		return ASpecimenUnitNode.buildCartesianXUnitNode(getSourceNode());
	}

	/**
	 * Y, Z, R and theta all delegate to ASpecimenUnitNode: X, Y and Z use its cartesian factories,
	 * R and theta its cylindrical ones.
	 */
	protected IUnitNode buildYSpecimenUnitNode() {
		return ASpecimenUnitNode.buildCartesianYUnitNode(getSourceNode());
	}

	protected IUnitNode buildZSpecimenUnitNode() {
		return ASpecimenUnitNode.buildCartesianZUnitNode(getSourceNode());
	}

	protected IUnitNode buildRSpecimenUnitNode() {
		return ASpecimenUnitNode.buildCylindricalRUnitNode(getSourceNode());
	}

	protected IUnitNode buildThetaSpecimenUnitNode() {
		return ASpecimenUnitNode.buildCylindricalThetaUnitNode(getSourceNode());
	}

	/**
	 * Modele TOFD de la source.
	 * 
	 * @return Noeud representant le modele TOFD
	 */
	protected ITofdModelNode buildTofdModelNode() {
		return new TofdModelNode(getSourceNode());
	}

	/**
	 * Table des couleurs.
	 * 
	 * @return Retourne la table des couleurs
	 */
	protected final IRampColorMapNode buildTableCouleurs() {
		// The dynamic is read once for the initial range. The anonymous node then listens to it
		// and rebuilds a symmetric interval on each transaction, so a dynamic of 0.5 gives the
		// range [-0.5, 0.5].
		final IValueNode<Double> dynAmpNode = getDynamiqueNode();
		double max = dynAmpNode.getValue();
		DoubleRangeNode rangeNode = new DoubleRangeNode(-max, max) {

			{
				listenTo(dynAmpNode);
			}

			protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
				double v = dynAmpNode.getValue();
				changeCurrentValue(new Interval(-v, v));
			}
		};
		// The map keeps its default colour set unless the model is TOFD. In that case it switches
		// to the grey negative palette with an antisymmetric ramp.
		RampColorMapNode mapNode = new RampColorMapNode(rangeNode);
		try {
			if (getSourceNode().getInstance().getModel() != null) {
				boolean isTOFDModel = getSourceNode().getInstance().getModel().isTOFDModel();
				if (isTOFDModel) {
					mapNode.setColorSetKey("palletGrayGradationNegatif");
					mapNode.setRampType(IRampColorMap.RampShape.ANTISYMETRIC);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		return mapNode;
	}
	
	/**
	 * Table des couleurs en temps de vol.
	 * 
	 * @return Retourne la table des couleurs, null en cas d'erreur d'acces aux donnees
	 */
	protected final IRampColorMapNode buildTofColorTable() {
		// getInstance() is called outside the try, so only an interruption while reading the
		// reference times is caught below.
		IIBSTSrc src = getSourceNode().getInstance();
		try {
			double tMin = src.getTpsMinReference();
			double tMax = src.getTpsMaxReference();
			DoubleRangeNode rangeNode = new DoubleRangeNode(tMin, tMax) {
				{
					// Listens to the whole source node. A SignalDataChange event from that node
					// cancels the current instance before the default handling runs.
					listenTo(getSourceNode());
				}
				
				@Override
				public void handlePropertyChangeEvent(PropertyChangeEvent evt) {
					if (evt != null) {
						IIBSTSrcNode srcNode = getSourceNode();
						Object evtsrc = evt.getSource();
						String propnam = evt.getPropertyName();
						if (evtsrc == srcNode && propnam == "SignalDataChange")
							cancelInstance();
					}
					super.handlePropertyChangeEvent(evt);
				}
				
				// Each recompute rereads both reference times from the current source instance, so
				// the range follows changes of the signal data.
				protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
					double min = getSourceNode().getInstance().getTpsMinReference();
					double max = getSourceNode().getInstance().getTpsMaxReference();
					changeCurrentValue(new Interval(min, max));
				}

			};
			return new RampColorMapNode(rangeNode, null, 0,
					new IRampColorMap.RampShape[] { IRampColorMap.RampShape.LINEAR }, 0);
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		// Reached only when reading the reference times was interrupted.
		LOGGER.log(Level.WARNING, "Returning null TofColorTable");
		return null;
	}
	
	/**
	 * Table des couleurs en profondeur, bornes [-1, 1] si les bornes de la
	 * source ne sont pas finies.
	 * 
	 * @return Retourne la table des couleurs, null en cas d'erreur d'acces aux donnees
	 */
	protected final IRampColorMapNode buildDepthColorTable() {
		IIBSTSrc src = getSourceNode().getInstance();
		try {
			double depthMin = src.getUserBoundsReference().getDepthMin();
			double depthMax = src.getUserBoundsReference().getDepthMax();
			// If either bound is infinite or NaN, both bounds are replaced. For example,
			// (-Infinity, 40) becomes [-1, 1], not [-1, 40].
			if (Double.isInfinite(depthMin) || Double.isInfinite(depthMax) || Double.isNaN(depthMin) || Double.isNaN(depthMax)) {
				depthMin = -1d;
				depthMax = 1d;
			}
			DoubleRangeNode rangeNode = new DoubleRangeNode(depthMin, depthMax) {
				{
					listenTo(getSourceNode());
				}
				
				@Override
				public void handlePropertyChangeEvent(PropertyChangeEvent evt) {
					if (evt != null) {
						IIBSTSrcNode srcNode = getSourceNode();
						Object evtsrc = evt.getSource();
						String propnam = evt.getPropertyName();
						// Here a FrameChange event from the source node is the one that cancels
						// the current instance.
						if (evtsrc == srcNode && propnam == "FrameChange")
							cancelInstance();
					}
					super.handlePropertyChangeEvent(evt);
				}

				protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
					IIBSTSrc src = getSourceNode().getInstance();
					double min = src.getUserBoundsReference().getDepthMin();
					double max = src.getUserBoundsReference().getDepthMax();
					// The same fallback is applied on every recompute, so a frame that brings
					// finite bounds back restores the real range.
					if (Double.isInfinite(min) || Double.isInfinite(max) || Double.isNaN(min) || Double.isNaN(max)) {
						changeCurrentValue(new Interval(-1d, 1d));
					} else {						
						changeCurrentValue(new Interval(min, max));
					}
				}

			};
			return new RampColorMapNode(rangeNode, null, 0,
					new IRampColorMap.RampShape[] { IRampColorMap.RampShape.LINEAR }, 0);
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		LOGGER.log(Level.WARNING, "Returning null DepthColorTable");
		return null;
	}

	public AIbstGatesDefinitionNode getRefIbstGatesParamNode() {
		// Built once, lazily. The editable definition, with application key 2 and a data-in node,
		// is only built when there is a gate definition and the source has both signals and sums.
		// Otherwise, or if reading fails, the read-only node is reused, and both getters then
		// return the same instance.
		if (null == refIbstGatesParamNode) {
			IGateDefinition gateDefinition = getGateDefinition();

			final ApplicationParamGatesFactory factoryParamGates = ApplicationParamGatesFactory.getDefault();

			IIBSTSrc src = getSourceNode().getInstance();

			try {
				if (null != gateDefinition && src.hasSignals() && src.hasSommes()) {

					final int applicationKey = 2;
					MediatorParamGatesAnalyse mediatorParamGates = //
							(MediatorParamGatesAnalyse) factoryParamGates.getMediatorModelFactory(applicationKey)//
									.createRootModelWithMediator();
					if (null != gateDefinition) {
						ParamGates paramGates = gateDefinition.getParamGatesNode().getValue();
						if (null != paramGates) {
							// A new ParamGates is created and set equal to the definition's, and
							// the mediator is given that new object rather than the definition's
							// own.
							ParamGates gates = ParamgatesmodelsFactory.createParamGates();
							gates.setEqualTo(paramGates);
							mediatorParamGates.setModel(gates);
						}
					}

					// The same application key is passed both to the mediator factory and to the
					// node. The data-in node ties the gates to the sync point at the current
					// cursors.
					refIbstGatesParamNode = IbstGatesDefinitionNode.buildWithModel//
							(gateDefinition,//
									getSourceNode(), //
									getDataInNode(), //
									mediatorParamGates, //
									applicationKey//
							);
				}
			} catch (UnavailableValueException | InterruptedException e) {
				e.printStackTrace();
			}
			if (null == refIbstGatesParamNode) {
				refIbstGatesParamNode = getROIbstGatesParamNode();
			}
		}
		return refIbstGatesParamNode;
	}

	public AIbstGatesDefinitionNode getROIbstGatesParamNode() {
		if (null == roIbstGatesParamNode) {
			// Unlike the editable node, this one is built even when the gate definition is null.
			// The mediator then keeps the model produced by createRootModelWithMediator.
			IGateDefinition gateDefinition = getGateDefinition();

			final ApplicationParamGatesFactory factoryParamGates = ApplicationParamGatesFactory.getDefault();
			final int applicationKey = 3;
			MediatorParamGatesAnalyse mediatorParamGates = //
					(MediatorParamGatesAnalyse) factoryParamGates.getMediatorModelFactory(applicationKey)//
							.createRootModelWithMediator();

			if (null != gateDefinition) {
				ParamGates paramGates = gateDefinition.getParamGatesNode().getValue();
				if (null != paramGates) {
					ParamGates gates = ParamgatesmodelsFactory.createParamGates();
					gates.setEqualTo(paramGates);
					mediatorParamGates.setModel(gates);
				}
			}

			// A null data-in node is passed here, which is what separates this node from the
			// editable one.
			roIbstGatesParamNode = IbstGatesDefinitionNode.buildWithModel(gateDefinition, getSourceNode(), null,
					mediatorParamGates, applicationKey);
		}
		return roIbstGatesParamNode;
	}

	/**
	 * May return null; both gate getters handle that case, and getDataInNode is only reached when
	 * it is non-null.
	 */
	protected abstract IGateDefinition getGateDefinition();

	private IROValueNode<GateUtil.DataIn> getDataInNode() {
		if (null == dataInNode) {
			// getCurseurs() must provide at least four integer nodes, since indices 0 to 3 are
			// read.
			SyncEvtRefNode syncEvtRefNode = new SyncEvtRefNode(getSourceNode(), getCurseurs());
			// Combines the sync-event point, the electronic-shot signal node and the gate
			// definition id into one input for the gates.
			dataInNode = new DataInNode(syncEvtRefNode,//
					getTirSignalNode(), //
					getGateDefinition().getId());
		}
		return dataInNode;
	}

	/**
	 * Point (temps, amplitude) de l'evenement de synchronisation pour la
	 * position courante des curseurs.
	 */
	private static class SyncEvtRefNode extends ValueNode<Point2d> {

		private final IIBSTSrcNode srcNode;

		/**
		 * Read in order as numIncMec, numBalMec, numBalElec and numTir. The node listens to each
		 * of the four, so moving any cursor triggers a recompute.
		 */
		private final IIntegerNode[] cursorsNode;

		public SyncEvtRefNode(IIBSTSrcNode srcNode, IIntegerNode[] cursorsNode) {
			this.srcNode = srcNode;
			this.cursorsNode = cursorsNode;

			listenTo(srcNode);
			listenTo(cursorsNode[0]);
			listenTo(cursorsNode[1]);
			listenTo(cursorsNode[2]);
			listenTo(cursorsNode[3]);
			// The node starts cancelled rather than holding a computed point.
			cancelInstance();
		}

		@Override
		protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
			Object evtsrc = evt.getSource();
			String evtprop = evt.getPropertyName();
			// Only signal changes of the source cancel the instance here. Cursor changes go
			// through the normal transaction handling.
			if (evtsrc == srcNode && evtprop.equals("SignalDataChange")) {
				cancelInstance();
			}
			super.handlePropertyChangeEvent(evt);
		}

		protected void postProcessTransaction() throws UnavailableValueException, InterruptedException {
			int numIncMec = cursorsNode[0].getValue();
			int numBalMec = cursorsNode[1].getValue();
			int numBalElec = cursorsNode[2].getValue();
			int numTir = cursorsNode[3].getValue();
			double t = srcNode.getInstance().getTimeOfSyncEvt(numIncMec, numBalMec, numBalElec, numTir);
			// A NaN time means there is no sync event at this position, and the value becomes
			// null.
			if (Double.isNaN(t)) {
				changeCurrentValue(null);
			} else {
				IIBSTSrc src = srcNode.getInstance();
				// With signals, the amplitude is the real part of the signal at t; t = 12.5 gives
				// (12.5, sig.getReValue(12.5)). Without signals, the shot's absolute maximum is
				// used instead.
				if (src.hasSignals()) {
					Signal sig = srcNode.getInstance().getSignal(numIncMec, numBalMec, numBalElec, numTir);
					changeCurrentValue(new Point2d(t, sig.getReValue(t)));
				} else {
					changeCurrentValue(new Point2d(t, src.getAbsMaxTir(numIncMec, numBalMec, numBalElec, numTir)));
				}
			}
		}
	}

	@Override
	public IROValueNode<RectangularArea> getExternalBoundsNode(int[] axisQtes) {
		// Not cached: every call builds a new ExternalBoundNode over the source and the dynamic.
		return new ExternalBoundNode(axisQtes, getSourceNode(),
				getDynamiqueNode());
	}

	// ---- methodes d'acces aux données noeuds ----

	/**
	 * Dynamique d'amplitude : amplitude de reference divisee par le gain.
	 * 
	 * @return Noeud de la dynamique, valant 1 en cas d'erreur d'acces aux donnees.
	 */
	protected final IValueNode<Double> buildDynamiqueNode() {
		try {
			IIBSTSrc src = getSourceNode().getInstance();
			// The initial value is the larger absolute extreme of the signal: max 0.8 and min -1.2
			// give 1.2. A zero extreme is replaced by 1.
			double ampReference = Math.max(Math.abs(src.getMaxSigValue()), Math.abs(src.getMinSigValue()));
			if (ampReference == 0d) {
				ampReference = 1d;
			}
			return new DoubleNode(ampReference) {

				{
					// Recomputes on calibration changes. The value becomes the source's reference
					// amplitude divided by the current gain, so a reference of 2.0 with a gain of
					// 4 gives 0.5.
					listenTo(getCalibrationNode());
				}

				@Override
				protected void postProcessTransaction() throws UnavailableValueException, InterruptedException {
					super.postProcessTransaction();
					changeCurrentValue(getSourceNode().getInstance().getAmpReference() / getGainNode().getValue());
				}
			};
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		} catch (UnavailableInstanceException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		// On failure the fallback is a constant node of 1 that listens to nothing.
		return new DoubleNode(1d);
	}
	
	protected final IDoubleNode buildGainNode() {
		// Built over the dynamic node, so getDynamiqueNode must be readable when the gain node is
		// created.
		return new GainDoubleValueNode(getDynamiqueNode(), getSourceNode());
	}
	
	/**
	 * Gain : amplitude de reference divisee par la dynamique.
	 */
	protected static class GainDoubleValueNode extends DoubleNode {
		private final IValueNode<Double> ampNode;
		private final IIBSTSrcNode srcNode;
		
		public GainDoubleValueNode(IValueNode<Double> ampNode, IIBSTSrcNode srcNode) {
			this.ampNode = ampNode;
			this.srcNode = srcNode;
			listenTo(ampNode);
			listenTo(srcNode);
			resetValue();
		}

		@Override
		public void setValue(Double v) {
			try {
				// Setting the gain writes the dynamic instead: a reference of 2 and a gain of 4
				// set the dynamic to 0.5. The gain's own value is only changed through resetValue,
				// from the dynamic.
				ampNode.setValue(srcNode.getInstance().getAmpReference() / v);
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
			} catch (UnavailableInstanceException e) {
				LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
			}
		}

		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
			// Recomputed whenever the dynamic or the source changes, since the constructor listens
			// to both.
			resetValue();
		}
		
		private void resetValue() {
			try {
				// gain = reference amplitude / dynamic, so 2 / 0.5 = 4. This is the inverse of
				// setValue, so a set value comes back unchanged when the reference amplitude is
				// stable.
				changeCurrentValue(srcNode.getInstance().getAmpReference() / ampNode.getValue());
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
			} catch (UnavailableInstanceException e) {
				LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
			}
		}
	}
	
	public final IValueNode<Boolean> getUseCalibrationNode() {
		// This getter and the three calibration getters below all delegate to the one cached
		// calibrated source node.
		return getCalibratedSourceNode().getUseCalibrationNode();
	}
	
	public final IValueNode<IbstSrcCalibration> getCalibrationNode() {
		return getCalibratedSourceNode().getCalibrationNode();
	}
	
	public final IIbstCalibrationNode getLocalCalibrationNode() {
		return getCalibratedSourceNode().getLocalCalibrationNode();
	}

	public final IIbstCalibrationNode getDefaultCalibrationNode() {
		return getCalibratedSourceNode().getDefaultCalibrationNode();
	}
	
	protected final IbstCalibratedScrNode getCalibratedSourceNode() {
		if (calibratedSrcNode == null) {
			// Wrapping order: the subclass's raw source, then the time offset from
			// getTimeOffsetNode(), then calibration. buildSourceNode returns this outermost node.
			calibratedSrcNode = IbstCalibratedScrNode.build(
					new IbstOffsetScrNode(buildSourceNodeIntern(), getTimeOffsetNode())
			);
			// Registered once, when the node is created, so changes of the calibrated source reach
			// the context-changed node.
			getContextChangedNode().listenForChange(calibratedSrcNode);
		}
		return calibratedSrcNode;
	}

	/**
	 * Called only from getCalibratedSourceNode, under its cache check, so at most once per
	 * context.
	 */
	protected abstract IIBSTSrcNode buildSourceNodeIntern();

	protected final IIBSTSrcNode buildSourceNode() {
		return getCalibratedSourceNode();
	}

	/**
	 * Seuil de l'algorithme de projection, a -36 dB de l'amplitude de reference
	 * de la calibration par defaut.
	 * 
	 * @return Noeud du seuil, null en cas d'erreur d'acces aux donnees.
	 */
	protected final DoubleNode buildSeuilAlgoProjNode() {
		DoubleNode seuilNode = null;
		try {
			AmplitudeDbUnit convert = new AmplitudeDbUnit(getDefaultCalibrationNode().getAmpRefNode().getValue());
			// The threshold is fixed when the node is built. The node listens to nothing, so a
			// later change of the reference amplitude does not move it.
			seuilNode = new DoubleNode(convert.getRaw(-36.0));
		} catch (final UnavailableInstanceException e) {
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		return seuilNode;
	}

	/**
	 * Retourne le contexte de visualisation sur les décalages.
	 * 
	 * @return le contexte de visualisation sur les décalages
	 */
	public final IOffsetsViewContext getOffsetsViewContext() {
		if (offsetsViewCtx == null) {
			// The offsets context is given this context itself.
			offsetsViewCtx = new OffsetsViewContext(this);
		}
		return offsetsViewCtx;
	}
	
	public final IValueNode<EPlan> getPlanNode(final int dimNappe) {
		if (planNodes == null) {
			// Sized for the four dimensions that buildCoordinateSystemNode accepts.
			planNodes = new HashMap<Integer, IValueNode<EPlan>>(4);
		}
		IValueNode<EPlan> planNode = planNodes.get(dimNappe);
		if (planNode == null) {
			// On the first request for a dimension the plan is found from the source. Later calls
			// return the cached node even if the source has changed.
			planNode = buildPlanNode(dimNappe);
			getContextChangedNode().listenForChange(planNode);
			planNodes.put(dimNappe, planNode);
		}
		return planNode;
	}
	
	protected final void internalSetPlan(final int dimNappe, final EPlan plan) {
		if (planNodes == null) {
			planNodes = new HashMap<Integer, IValueNode<EPlan>>(4);
		}
		IValueNode<EPlan> planNode = planNodes.get(dimNappe);
		// Only inserts when no node exists yet for the dimension. To take effect, this must be
		// called before getPlanNode for that dimension; otherwise the given plan is ignored.
		if (planNode == null) {
			planNode = new ValueNode<EPlan>(plan);
			getContextChangedNode().listenForChange(planNode);
			planNodes.put(dimNappe, planNode);
		}
	}
	
	private IValueNode<EPlan> buildPlanNode(final int dimNappe) {
		// NappeOrientationAlgo is run once, when the node is created; the node does not listen to
		// the source.
		return new ValueNode<EPlan>(NappeOrientationAlgo.findPlan(getSourceNode(), dimNappe));
	}
	
	public final IValueNode<EIbstCoordinateSystem> getCoordinateSystemNode(final int dimNappe) {
		if (coordinateSystemNodes == null) {
			coordinateSystemNodes = new HashMap<Integer, IValueNode<EIbstCoordinateSystem>>(4);
		}
		IValueNode<EIbstCoordinateSystem> coordinateSystemNode = coordinateSystemNodes.get(dimNappe);
		if (coordinateSystemNode == null) {
			// Same pattern as getPlanNode: built on the first request, registered with the
			// context-changed node, then reused.
			coordinateSystemNode = buildCoordinateSystemNode(dimNappe);
			getContextChangedNode().listenForChange(coordinateSystemNode);
			coordinateSystemNodes.put(dimNappe, coordinateSystemNode);
		}
		return coordinateSystemNode;
	}
	
	// Dimensions 0 et 1 : repere global ; dimensions 2 et 3 : repere traducteur
	private IValueNode<EIbstCoordinateSystem> buildCoordinateSystemNode(final int dimNappe) {
		switch (dimNappe) {
		case 0:
		case 1:
			return new ValueNode<EIbstCoordinateSystem>(EIbstCoordinateSystem.GLOBAL);
		case 2:
		case 3:
			return new ValueNode<EIbstCoordinateSystem>(EIbstCoordinateSystem.PROBE);
		}
		// Any other dimension, such as 4 or -1, throws. Nothing is cached in that case, so every
		// later call for it throws again.
		throw new UnsupportedOperationException();
	}
}
