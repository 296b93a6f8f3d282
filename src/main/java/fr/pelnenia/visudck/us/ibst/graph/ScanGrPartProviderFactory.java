/*
 * Keeps the nodes and settings of one specimen scan and, for each displayed data asked, builds a
 * new ScanGrObj from them, wrapped by the background factory. Every copy listens to these same
 * live nodes, so a change of threshold, domain, context, filter, cumulation criterion or source
 * rebuilds the copies as it rebuilds the scan. Only the displayed data is fixed per copy.
 */
package fr.pelnenia.visudck.us.ibst.graph;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor;
import fr.pelnenia.civavisu.mt.common.graph.BkgGrObjCtrlFactory;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo;
import fr.pelnenia.civavisu.us.ibst.data.FilterNode;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.SignalForm;
import fr.pelnenia.visudck.us.ibst.data.algo.SpecimenAlgoScanBuilders;
import fr.pelnenia.visudck.us.ibst.data.algo.tools.IEnvelopeComputerFactory;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.xtools.dn.ConstValueNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;

/**
 * Builds copies of a scan, over the same nodes as the scan, to lay over other views as
 * backgrounds. As for the scan, the section axis, the flag after it, the envelope computers, the
 * signal form and the name tag are not read.
 */
public class ScanGrPartProviderFactory {

	private final INodesSupport nodes;
	private final IROValueNode<DataAccessorBuilder.ITERATE_POLICY> iterateNode;
	/**
	 * The threshold on amplitudes with gain applied; the accessor keeps a sample when |amplitude ×
	 * gain| is above it, and a null node makes the copy use 0, so only zero samples are dropped.
	 */
	private final IDoubleNode seuilNode;
	/**
	 * The shots walked; when the node or its instance is null, the copy walks every shot of the
	 * source.
	 */
	private final IInstanceNode<IDomainDefinition> domainDefNode;
	/**
	 * The copy is laid out on this context and builds nothing until it has a user-to-draw
	 * transform.
	 */
	private final IValueNode<CoordContext> coordCtxNode;
	/**
	 * Its projection plane selects the algorithm builder of each copy.
	 */
	private final EIbstTypeView typeView;
	private final FillingProcessor.FillingAlgo fillingAlgo;
	private final BkgGrObjCtrlFactory bkgFactory;
	private final FilterNode filterNode;
	/**
	 * While it has no instance, a copy holds no result and draws nothing.
	 */
	private final IIBSTSrcNode srcNode;
	private final IValueNode<AGridAlgo.CritereCumul> critereCumulNode;

	public ScanGrPartProviderFactory(INodesSupport nodes, IROValueNode<DisplayedData> displayedDataNode,
			IROValueNode<DataAccessorBuilder.ITERATE_POLICY> iterateNode, IROValueNode<SignalForm> signalFormNode,
			IDoubleNode seuilNode, IInstanceNode<IDomainDefinition> domainDefNode, IValueNode<CoordContext> coordCtxNode,
			EIbstTypeView typeView, FillingProcessor.FillingAlgo fillingAlgo, EIbstAxis axis, boolean flag,
			IEnvelopeComputerFactory envelopeComputerFactory, BkgGrObjCtrlFactory bkgFactory, FilterNode filterNode,
			IIBSTSrcNode srcNode, IROValueNode<String> nameTagNode, IValueNode<AGridAlgo.CritereCumul> critereCumulNode) {
		this.nodes = nodes;
		this.iterateNode = iterateNode;
		this.seuilNode = seuilNode;
		this.domainDefNode = domainDefNode;
		this.coordCtxNode = coordCtxNode;
		this.typeView = typeView;
		this.fillingAlgo = fillingAlgo;
		this.bkgFactory = bkgFactory;
		this.filterNode = filterNode;
		this.srcNode = srcNode;
		this.critereCumulNode = critereCumulNode;
	}

	/**
	 * @return a background scan of the data, built on the scan's coordinate context
	 */
	public GrObj build(DisplayedData data) {
		// The constant node pins the copy to one displayed data, so its palette and values come
		// from that data's colour map: PROFONDEUR draws with the depth map, whatever the source
		// view shows. Each call builds a fresh ScanGrObj and looks up the builder again.
		return bkgFactory.build(new ScanGrObj(nodes, srcNode, new ConstValueNode<DisplayedData>(data), iterateNode, seuilNode,
				domainDefNode, coordCtxNode, SpecimenAlgoScanBuilders.getBuilder(typeView.getPlanProj()), fillingAlgo, filterNode,
				critereCumulNode));
	}
}
