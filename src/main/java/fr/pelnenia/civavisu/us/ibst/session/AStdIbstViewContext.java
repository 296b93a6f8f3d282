/*
 * Gives a view context whose nodes are created on first request and cached by a string key in one
 * map. Each getter passes a key and a build hook or constructor to get, which builds the node once
 * and returns the cached one afterwards. Subclasses supply the source node, the units, the colour
 * maps, the dynamic, the gain and the projection threshold through the abstract build methods.
 * When a source context is given, the first and second index cursors, the quantity cursors, the
 * cursor state and the link flag come from it and are not cached here. The amplitude unit, the
 * shot signal, the ray path and the counts all read the source node, so its build hook must work
 * before any of them is asked for.
 */
package fr.pelnenia.civavisu.us.ibst.session;

import fr.pelnenia.civavisu.core.data.curseur.DoubleRangeSetNode;
import fr.pelnenia.civavisu.core.data.curseur.IDoubleRangeSetNode;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.util.RayPath3D;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.us.ibst.data.domains.EFixedCursorID;
import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.civavisu.us.ibst.roi.session.RoiContextManager;
import fr.pelnenia.civavisu.us.ibst.util.AmpUnitNode;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.visudck.core.data.CursorStateNode;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.us.ibst.data.ITrueScanOptionNode;
import fr.pelnenia.visudck.us.tofd.data.ITofdModelNode;
import fr.pelnenia.xtools.contrib.menu.MenuManager;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.RefInstanceNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.dn.dbl.DoubleNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;
import fr.pelnenia.xtools.dn.intg.IntegerNode;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A view context whose nodes are each built once, when first asked for, most by a build hook. The
 * cursors, the cursor state and the cursor link are not contextualised: a context made over a
 * source context shares them with it.
 */
public abstract class AStdIbstViewContext implements IIbstViewContext {

	/**
	 * When this is non-null, every cursor getter delegates to it and never touches the map. When
	 * it is null, this context owns its cursors.
	 */
	private final IIbstViewContext srcCtx;

	/**
	 * Holds the built nodes by name. Keys with a quantity suffix, such as "thickness" plus 3, give
	 * one node per quantity.
	 */
	private final Map<String, Object> nodes = new HashMap<String, Object>();

	/**
	 * @param srcCtx the context to share the cursors with, or null
	 */
	public AStdIbstViewContext(IIbstViewContext srcCtx) {
		this.srcCtx = srcCtx;
	}

	/**
	 * A hook that returns null is called again on the next request.
	 */
	@SuppressWarnings("unchecked")
	private <T> T get(String key, Supplier<T> builder) {
		// The cast is unchecked, so a key must always be used with the same node type. Otherwise
		// the ClassCastException appears at the caller, not here.
		T node = (T) nodes.get(key);
		if (node == null) {
			node = builder.get();
			nodes.put(key, node);
		}
		return node;
	}

	protected abstract IIBSTSrcNode buildSourceNode();

	protected abstract IUnitNode buildIncrementUnitNode();

	protected abstract IUnitNode buildBalayageUnitNode();

	protected abstract IUnitNode buildNumTirUnitNode();

	protected abstract IUnitNode buildNumVoieUnitNode();

	protected abstract IUnitNode buildTempsUnitNode();

	protected abstract IUnitNode buildDepthUnitNode();

	protected abstract IUnitNode buildDepthForAscanUnitNode();

	protected abstract IUnitNode buildTofdUnitNode();

	protected abstract IUnitNode buildXSpecimenUnitNode();

	protected abstract IUnitNode buildYSpecimenUnitNode();

	protected abstract IUnitNode buildZSpecimenUnitNode();

	protected abstract IUnitNode buildRSpecimenUnitNode();

	protected abstract IUnitNode buildThetaSpecimenUnitNode();

	protected abstract ITofdModelNode buildTofdModelNode();

	protected abstract IRampColorMapNode buildTableCouleurs();

	protected abstract IRampColorMapNode buildTofColorTable();

	protected abstract IRampColorMapNode buildDepthColorTable();

	protected abstract IValueNode<Double> buildDynamiqueNode();

	protected abstract IDoubleNode buildGainNode();

	protected abstract IDoubleNode buildSeuilAlgoProjNode();

	@Override
	public IIBSTSrcNode getSourceNode() {
		return get("source", this::buildSourceNode);
	}

	public IUnitNode getIncrementUnitNode() {
		return get("increment", this::buildIncrementUnitNode);
	}

	public IUnitNode getBalayageUnitNode() {
		return get("balayage", this::buildBalayageUnitNode);
	}

	public IUnitNode getNumTirUnitNode() {
		return get("numTir", this::buildNumTirUnitNode);
	}

	public IUnitNode getNumVoieUnitNode() {
		return get("numVoie", this::buildNumVoieUnitNode);
	}

	@Override
	public IUnitNode getTempsUnitNode() {
		return get("temps", this::buildTempsUnitNode);
	}

	@Override
	public IUnitNode getDepthUnitNode() {
		return get("depth", this::buildDepthUnitNode);
	}

	public IUnitNode getDepthForAscanUnitNode() {
		return get("depthForAscan", this::buildDepthForAscanUnitNode);
	}

	public IUnitNode getTofdUnitNode() {
		return get("tofd", this::buildTofdUnitNode);
	}

	public IUnitNode getXUnitNode() {
		return get("x", this::buildXSpecimenUnitNode);
	}

	public IUnitNode getYUnitNode() {
		return get("y", this::buildYSpecimenUnitNode);
	}

	public IUnitNode getZUnitNode() {
		return get("z", this::buildZSpecimenUnitNode);
	}

	public IUnitNode getRUnitNode() {
		return get("r", this::buildRSpecimenUnitNode);
	}

	@Override
	public IUnitNode getThetaUnitNode() {
		return get("theta", this::buildThetaSpecimenUnitNode);
	}

	@Override
	public IUnitNode getAmpUnitNode() {
		// The amplitude unit is built over this context's source node, so percent and dB follow
		// the reference amplitude of the source that node holds.
		return get("amp", () -> new AmpUnitNode(getSourceNode()));
	}

	@Override
	public ITofdModelNode getTofdModelNode() {
		return get("tofdModel", this::buildTofdModelNode);
	}

	@Override
	public IRampColorMapNode getTablesCouleurs() {
		return get("tablesCouleurs", this::buildTableCouleurs);
	}

	public IRampColorMapNode getTofColorMapNode() {
		return get("tofColorMap", this::buildTofColorTable);
	}

	public IRampColorMapNode getDepthColorMapNode() {
		return get("depthColorMap", this::buildDepthColorTable);
	}

	public IValueNode<Double> getDynamiqueNode() {
		// This is checked before get, because after get the key is always present. It tells
		// whether this very call built the dynamic and must build the gain too.
		boolean built = nodes.containsKey("dynamique");
		IValueNode<Double> dyn = get("dynamique", this::buildDynamiqueNode);
		if (!built) {
			// The gain is built with the dynamic, so that it is kept when the reference amplitude
			// changes: the dynamic follows it.
			getGainNode();
		}
		return dyn;
	}

	public IDoubleNode getGainNode() {
		return get("gain", this::buildGainNode);
	}

	@Override
	public IDoubleNode getSeuilAlgoProjNode() {
		return get("seuilAlgoProj", this::buildSeuilAlgoProjNode);
	}

	@Override
	public IDoubleNode getSectionThicknessNode(int qte) {
		// Each quantity gets its own thickness node starting at 0, such as key "thickness2" for
		// quantity 2. Thicknesses belong to this context and are not taken from the source
		// context.
		return get("thickness" + qte, () -> new DoubleNode(0));
	}

	/**
	 * The four levels start with nothing fixed.
	 */
	@Override
	public IValueNode<EFixedCursorID> getIncMecFixedNode() {
		return get("incMecFixed", () -> new ValueNode<EFixedCursorID>(EFixedCursorID.NONE));
	}

	@Override
	public IValueNode<EFixedCursorID> getBalMecFixedNode() {
		return get("balMecFixed", () -> new ValueNode<EFixedCursorID>(EFixedCursorID.NONE));
	}

	@Override
	public IValueNode<EFixedCursorID> getBalElecFixedNode() {
		return get("balElecFixed", () -> new ValueNode<EFixedCursorID>(EFixedCursorID.NONE));
	}

	@Override
	public IValueNode<EFixedCursorID> getTirFixedNode() {
		return get("tirFixed", () -> new ValueNode<EFixedCursorID>(EFixedCursorID.NONE));
	}

	@Override
	public IValueNode<String> getNameTagNode() {
		return get("nameTag", ValueNode<String>::new);
	}

	@Override
	public MenuManager<MouseEvent> getMenuContributor() {
		return get("menu", MenuManager<MouseEvent>::new);
	}

	@Override
	public CursorStateNode getCursorStateNode() {
		// Delegating gives one cursor state to a context and every context made over it. The local
		// key is used only when there is no source context.
		return srcCtx != null ? srcCtx.getCursorStateNode() : get("cursorState", CursorStateNode::new);
	}

	@Override
	public IValueNode<Boolean> areCursorsSpecimenAndIndexLinkedNode() {
		// The link flag starts false, so specimen and index cursors move independently until it is
		// set.
		return srcCtx != null ? srcCtx.areCursorsSpecimenAndIndexLinkedNode() : get("linked", () -> new ValueNode<Boolean>(false));
	}

	@Override
	public IValueNode<Double> getQteCurseur(int qte) {
		// Quantity cursors start at 0 and are delegated like the index cursors, with one node per
		// quantity key.
		return srcCtx != null ? srcCtx.getQteCurseur(qte) : get("qte" + qte, () -> new DoubleNode(0));
	}

	/**
	 * The cursors start on the first line, rafale, sequence and tir, on sample and channel 0.
	 */
	@Override
	public IIntegerNode[] getCurseurs() {
		// Builds six cursors in the order line, rafale, sequence, tir, sample, channel. Only the
		// first four are read from the source.
		return srcCtx != null ? srcCtx.getCurseurs() : get("curseurs", () -> {
			IIBSTSrc src = getSourceNode().getInstance();
			// Java fills a new array with zeros. So sample and channel start at 0, and so does
			// every cursor when there is no source.
			int[] first = new int[6];
			try {
				if (src != null) {
					first[0] = src.getFirstLigneNum();
					// The first rafale is asked for on a given line, so the first line has to be
					// read before it.
					first[1] = src.getFirstRafaleNum(first[0]);
					first[2] = src.getFirstSequenceNum();
					first[3] = src.getFirstTirNum();
				}
			} catch (InterruptedException e) {
				// An interrupted read is rethrown as an UnavailableInstanceException, since the
				// Supplier cannot throw a checked exception.
				throw new UnavailableInstanceException(e);
			}
			IIntegerNode[] curseurs = new IIntegerNode[6];
			for (int i = 0; i < 6; i++) {
				curseurs[i] = new IntegerNode(first[i]);
			}
			return curseurs;
		});
	}

	/**
	 * @return the time offset (µs) of the source of the views
	 */
	protected IValueNode<Double> getTimeOffsetNode() {
		return get("timeOffset", () -> new DoubleNode(0));
	}

	/**
	 * @return the signal of the shot under the cursors, null without signals
	 */
	protected IInstanceNode<Signal> getTirSignalNode() {
		// Built once, this node recomputes its signal through the node framework. It listens to
		// the source and to the first four cursors, the numbers that address a shot.
		return get("tirSignal", () -> new AInstanceNode<Signal>() {

			// Reading the cursors through getCurseurs makes this node follow the shared cursors
			// when there is a source context.
			private final IIntegerNode[] c = getCurseurs();

			{
				listenTo(getSourceNode());
				// Only indices 0 to 3 are listened to, because moving the sample or channel cursor
				// does not change which shot is read.
				for (int i = 0; i < 4; i++) {
					listenTo(c[i]);
				}
			}

			@Override
			protected Signal newInstance() {
				IIBSTSrc src = getSourceNode().getInstance();
				try {
					// The result is null when there is no source or the source has no signals.
					// Otherwise it is the shot at the current line, rafale, sequence and tir
					// values.
					return src == null || !src.hasSignals() ? null : src.getSignal(c[0].getValue(), c[1].getValue(), c[2].getValue(), c[3].getValue());
				} catch (InterruptedException e) {
					throw new UnavailableInstanceException(e);
				}
			}
		});
	}

	/**
	 * @return the ray path of the shot under the cursors: no source gives one yet, so nothing is
	 *         referred to
	 */
	protected IInstanceNode<RayPath3D> getRayPath3DNode() {
		return get("rayPath", () -> new RefInstanceNode<RayPath3D>(null, getSourceNode()));
	}

	protected ContextChangedNode getContextChangedNode() {
		// Gives one change node per context. Other nodes make it change by registering through
		// listenForChange.
		return get("contextChanged", ContextChangedNode::new);
	}

	/**
	 * @return whether the source has more than one line
	 */
	@Override
	public boolean hasLignes() {
		return getCount(0) > 1;
	}

	@Override
	public boolean hasRafales() {
		return getCount(1) > 1;
	}

	@Override
	public boolean hasSequences() {
		return getCount(2) > 1;
	}

	@Override
	public boolean hasTirs() {
		return getCount(3) > 1;
	}

	/**
	 * Levels 0, 1 and 2 select the line, rafale and sequence counts, and any other level gives the
	 * tir count. With no source the count is 0, so each has method returns false.
	 */
	private int getCount(int level) {
		IIBSTSrc src = getSourceNode().getInstance();
		try {
			// Rafales are counted on the first line only. For example, if the first line has 3
			// rafales, hasRafales is true even when the other lines have one each.
			return src == null ? 0 : level == 0 ? src.getNbLigne() : level == 1 ? src.getNbRafale(src.getFirstLigneNum())
					: level == 2 ? src.getNbSequence() : src.getNbTir();
		} catch (InterruptedException e) {
			throw new UnavailableInstanceException(e);
		}
	}

	@Override
	public boolean hasSignals() {
		IIBSTSrc src = getSourceNode().getInstance();
		// Returns false when there is no source instead of failing.
		return src != null && src.hasSignals();
	}

	@Override
	public boolean hasRayPath() {
		return getRayPath3DNode().getInstance() != null;
	}

	/**
	 * The nodes of a context describe its limited data: it is its own limited context.
	 */
	@Override
	public IIbstViewContext getLimitedViewContext() {
		return this;
	}

	/**
	 * The second cursors start where the first ones are.
	 */
	@Override
	public IIntegerNode[] getCurseurs2() {
		// Copies the values, not the nodes, so moving a second cursor leaves the first cursors in
		// place. The copy is taken at the first request, and later moves of the first cursors are
		// not followed.
		return srcCtx != null ? srcCtx.getCurseurs2() : get("curseurs2", () -> {
			IIntegerNode[] curseurs = new IIntegerNode[6];
			for (int i = 0; i < 6; i++) {
				// getCurseurs is called on each pass, but after the first call it returns the
				// cached array or the shared one.
				curseurs[i] = new IntegerNode(getCurseurs()[i].getValue());
			}
			return curseurs;
		});
	}

	@Override
	public IValueNode<Double> getQte2Curseur(int qte) {
		// Second quantity cursors start at 0 and are delegated like the first ones.
		return srcCtx != null ? srcCtx.getQte2Curseur(qte) : get("qte2" + qte, () -> new DoubleNode(0));
	}

	@Override
	public IDoubleRangeSetNode getDimLimitsNode() {
		return get("dimLimits", DoubleRangeSetNode::new);
	}

	@Override
	public IValueNode<List<IIbstViewParam>> getServiceSet() {
		// The initial empty list is immutable, so the set of views must be changed by setting a
		// new list, not by adding to the held one.
		return get("serviceSet", () -> new ValueNode<List<IIbstViewParam>>(Collections.emptyList()));
	}

	@Override
	public RoiContextManager getRoiContextManager() {
		// Each context has its own manager, which is not taken from the source context.
		return get("roiContexts", RoiContextManager::new);
	}

	@Override
	public RoiContextManager getRoiGraphManager() {
		// Returns the same manager, so the regions the views draw and the region contexts are one
		// list.
		return getRoiContextManager();
	}

	@Override
	public IValueNode<IIbstViewParam> getRoiEditorManager() {
		return get("roiEditor", ValueNode<IIbstViewParam>::new);
	}

	@Override
	public IValueNode<List<IIbstRoiContext<? extends IRoiInstance>>> getSelectedIbstExtensibleRoiContextsNode() {
		// The selection starts as an immutable empty list, so changing it means setting a new
		// list.
		return get("selectedRois", () -> new ValueNode<List<IIbstRoiContext<? extends IRoiInstance>>>(Collections.emptyList()));
	}

	/**
	 * True scans need the ray paths, which no source gives yet.
	 */
	@Override
	public ITrueScanOptionNode getTrueScanOptionNode() {
		// Because this is always null, callers get the no-options case of the interface for every
		// source.
		return null;
	}
}
