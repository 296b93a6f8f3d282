package fr.pelnenia.visudck.us.ibst.data;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.util.IInterruptedIterator;
import fr.pelnenia.civavisu.mt.common.algo.IAccessor;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.civavisu.us.ibst.data.FilterNode;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.SignalForm;
import fr.pelnenia.visudck.us.ibst.data.algo.tools.IEnvelopeComputerFactory;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.IDataNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;

public final class DataAccessorNode {

	private DataAccessorNode() {
	}

	/**
	 * @return the accessor of the acquisitions of the source in the domain, above the threshold,
	 *         gain applied, kept by the filter when there is one; it follows these nodes. The signal
	 *         form (HF, the only one), the envelope computers, the axis, the flag and the node after
	 *         it are not read; null without a source
	 */
	public static AInstanceNode<IAccessor<DataAcquisition>> buildAccessorNode(final IInstanceNode<IIBSTSrc> srcNode,
			final IInstanceNode<IDomainDefinition> domainDefNode, final IDoubleNode seuilNode, final IDoubleNode gainNode,
			final IROValueNode<DataAccessorBuilder.ITERATE_POLICY> iterateNode, IROValueNode<SignalForm> signalFormNode,
			IEnvelopeComputerFactory envelopeComputerFactory, EIbstAxis axis, final FilterNode filterNode, boolean flag,
			IROValueNode<Boolean> node) {
		return new AInstanceNode<IAccessor<DataAcquisition>>() {
			{
				for (IDataNode n : new IDataNode[] { srcNode, domainDefNode, seuilNode, gainNode, iterateNode, filterNode }) {
					listenTo(n);
				}
			}

			@Override
			protected IAccessor<DataAcquisition> newInstance() {
				IIBSTSrc src = srcNode.getInstance();
				return src == null ? null : filter(DataAccessorBuilder.build(src, domainDefNode.getInstance(), seuilNode.getValue(),
						gainNode.getValue(), iterateNode.getValue()), filterNode);
			}
		};
	}

	/**
	 * @return the acquisitions of the accessor the filter accepts, all of them without a filter
	 */
	public static IAccessor<DataAcquisition> filter(final IAccessor<DataAcquisition> accessor, final FilterNode filterNode) {
		return filterNode == null ? accessor : () -> {
			final IInterruptedIterator<DataAcquisition> it = accessor.getDataIterator();
			return new IInterruptedIterator<DataAcquisition>() {

				private DataAcquisition next = null;

				@Override
				public boolean hasNext() throws InterruptedException {
					while (next == null && it.hasNext()) {
						DataAcquisition acq = it.next();
						next = filterNode.accept(acq) ? acq : null;
					}
					return next != null;
				}

				@Override
				public DataAcquisition next() throws InterruptedException {
					hasNext();
					DataAcquisition acq = next;
					next = null;
					return acq;
				}
			};
		};
	}
}
