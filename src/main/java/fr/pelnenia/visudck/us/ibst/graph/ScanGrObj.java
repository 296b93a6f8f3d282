package fr.pelnenia.visudck.us.ibst.graph;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.mt.common.algo.IAccessor;
import fr.pelnenia.civavisu.mt.common.data.IndexColorModelUtil;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.civavisu.us.ibst.data.FilterNode;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.visudck.us.ibst.data.DataAccessorNode;
import fr.pelnenia.visudck.us.ibst.data.algo.IAlgoBuilder;
import fr.pelnenia.visudck.us.ibst.data.algo.IAlgoScan;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.IDataNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.ValueNode;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.dnd.DragGestureEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.beans.PropertyChangeEvent;

/**
 * The image of a scan: the grid its algorithm fills with the acquisitions of the source above the
 * threshold, each cell drawn in the colour of its value through the palette of the colour map of
 * the displayed data. The algorithm runs again when its inputs change, or the size, bounds or
 * transform of the coordinate context; only on a laid out context, with a drawing area.
 */
public class ScanGrObj extends GrObj {

	private final INodesSupport nodes;
	private final IInstanceNode<IIBSTSrc> srcNode;
	private final IROValueNode<DisplayedData> displayedDataNode;
	private final IROValueNode<DataAccessorBuilder.ITERATE_POLICY> iterateNode;
	private final IROValueNode<Double> seuilNode;
	private final IInstanceNode<IDomainDefinition> domainDefNode;
	private final IROValueNode<CoordContext> coordCtxNode;
	private final IAlgoBuilder algoBuilder;
	private final FillingProcessor.FillingAlgo fillingAlgo;
	private final FilterNode filterNode;
	private final IROValueNode<AGridAlgo.CritereCumul> critereCumulNode;

	private final AlgoResultNode algoResultNode;

	private final AInstanceNode<IndexColorModel> indexColorModelNode;

	private final ADataNodeListener lst = new ADataNodeListener() {
		@Override
		protected void postProcessTransaction() {
			notifyUpdate();
		}
	};

	/**
	 * @param seuilNode the threshold on the amplitudes, gain applied; null for none
	 * @param filterNode the filter of the acquisitions read, or null
	 */
	public ScanGrObj(INodesSupport nodes, IInstanceNode<IIBSTSrc> srcNode, IROValueNode<DisplayedData> displayedDataNode,
			IROValueNode<DataAccessorBuilder.ITERATE_POLICY> iterateNode, IROValueNode<Double> seuilNode,
			IInstanceNode<IDomainDefinition> domainDefNode, IROValueNode<CoordContext> coordCtxNode, IAlgoBuilder algoBuilder,
			FillingProcessor.FillingAlgo fillingAlgo, FilterNode filterNode, IROValueNode<AGridAlgo.CritereCumul> critereCumulNode) {
		this.nodes = nodes;
		this.srcNode = srcNode;
		this.displayedDataNode = displayedDataNode;
		this.iterateNode = iterateNode;
		this.seuilNode = seuilNode;
		this.domainDefNode = domainDefNode;
		this.coordCtxNode = coordCtxNode;
		this.algoBuilder = algoBuilder;
		this.fillingAlgo = fillingAlgo;
		this.filterNode = filterNode;
		this.critereCumulNode = critereCumulNode;
		algoResultNode = new AlgoResultNode();
		indexColorModelNode = new AInstanceNode<IndexColorModel>() {
			{
				listenTo(displayedDataNode);
				for (DisplayedData data : DisplayedData.values()) {
					listenTo(getRefColorNode(data));
				}
			}

			@Override
			protected IndexColorModel newInstance() {
				IRampColorMap map = getRefColorNode(displayedDataNode.getValue()).getValue();
				return map == null ? null : IndexColorModelUtil.buildIndexColorModel(map);
			}
		};
		lst.listenTo(algoResultNode);
		lst.listenTo(indexColorModelNode);
	}

	/**
	 * @return the last scan built, null when none could be
	 */
	public IROValueNode<IAlgoResult> getAlgoResultNode() {
		return algoResultNode;
	}

	/**
	 * @return the palette the scan is drawn with
	 */
	public IInstanceNode<IndexColorModel> getIndexColorModelNode() {
		return indexColorModelNode;
	}

	public IAlgoBuilder getAlgoBuilder() {
		return algoBuilder;
	}

	/**
	 * @return the colour map of a displayed data, whose domain the image lays the values on
	 */
	public IRampColorMapNode getRefColorNode(DisplayedData data) {
		switch (data) {
		case AMPLITUDE:
			return nodes.getTablesCouleurs();
		case PROFONDEUR:
			return nodes.getDepthColorMapNode();
		case TEMPS_VOL:
			return nodes.getTofColorMapNode();
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		IAlgoResult res = algoResultNode.getValue();
		IndexColorModel colorModel = indexColorModelNode.getInstance();
		AffineTransform tr = ctx.getUser2DrawTransform();
		if (res == null || colorModel == null || tr == null) {
			return;
		}
		try {
			// The cells are the pixels of the drawing area of the context the scan was built on.
			tr.concatenate(res.getCoordContext().getUser2DrawTransform().createInverse());
		} catch (NoninvertibleTransformException e) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) getAlpha()));
			g2.drawImage(new BufferedImage(colorModel, res.getResult().getImage().getRaster(), false, null), tr, null);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * A drag of the scan exports its transferable, when it has one.
	 */
	@Override
	public boolean dragGestureRecognized(DragGestureEvent e, CoordContext ctx) {
		if (getGraphTransferable() == null || algoResultNode.getValue() == null) {
			return false;
		}
		e.startDrag(null, getGraphTransferable());
		return true;
	}

	@Override
	public void releaseResources() {
		lst.stopAllListening();
		algoResultNode.close();
		indexColorModelNode.close();
	}

	/**
	 * The scan of the current inputs. A change of the context alone, or of the colour maps alone,
	 * builds it again only when the grid or the ramp shape differs.
	 */
	private final class AlgoResultNode extends ValueNode<IAlgoResult> {

		private boolean inputsChanged = true;

		private IRampColorMap.RampShape rampShape = null;

		AlgoResultNode() {
			for (IDataNode node : new IDataNode[] { srcNode, displayedDataNode, iterateNode, seuilNode, domainDefNode, coordCtxNode,
					filterNode, critereCumulNode, nodes.getGainNode(), nodes.getTablesCouleurs(), nodes.getDepthColorMapNode(),
					nodes.getTofColorMapNode() }) {
				listenTo(node);
			}
			cancelInstance();
		}

		@Override
		public boolean isSettable() {
			return false;
		}

		@Override
		protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
			Object src = evt.getSource();
			if (src != coordCtxNode && !(src instanceof IRampColorMapNode)) {
				inputsChanged = true;
			}
			super.handlePropertyChangeEvent(evt);
		}

		@Override
		protected void postProcessTransaction() throws InterruptedException {
			CoordContext ctx = coordCtxNode.getValue();
			IIBSTSrc src = srcNode.getInstance();
			IRampColorMap map = getRefColorNode(displayedDataNode.getValue()).getValue();
			boolean laidOut = ctx != null && ctx.getUser2DrawTransform() != null && src != null && map != null;
			IAlgoResult old = getValue();
			if (!laidOut) {
				if (old != null) {
					changeCurrentValue(null);
				}
				return;
			}
			if (!inputsChanged && old != null && map.getRampShape() == rampShape
					&& ctx.getDrawWidth() == old.getCoordContext().getDrawWidth()
					&& ctx.getDrawHeight() == old.getCoordContext().getDrawHeight()
					&& ctx.getUser2DrawTransform().equals(old.getCoordContext().getUser2DrawTransform())) {
				return;
			}
			inputsChanged = false;
			rampShape = map.getRampShape();
			IAccessor<DataAcquisition> accessor = DataAccessorBuilder.build(src, domainDefNode == null ? null : domainDefNode
					.getInstance(), seuilNode == null ? 0. : seuilNode.getValue(), nodes.getGainNode().getValue(), iterateNode.getValue());
			IAlgoScan<?> algo = algoBuilder.build(null, src, DataAccessorNode.filter(accessor, filterNode), ctx, displayedDataNode
					.getValue(), rampShape, fillingAlgo, critereCumulNode.getValue());
			algo.build(null);
			changeCurrentValue(algo);
		}
	}
}
