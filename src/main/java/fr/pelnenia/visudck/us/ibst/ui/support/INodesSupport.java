package fr.pelnenia.visudck.us.ibst.ui.support;

import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;

/**
 * The nodes a view reads from its view context.
 */
public interface INodesSupport extends IAscanFscanNodesSupport {

	IIntegerNode[] getCurseurs2();

	IValueNode<Double> getQteCurseur(int qte);

	IValueNode<Double> getQte2Curseur(int qte);

	IValueNode<Double> getDynamiqueNode();

	IDoubleNode getGainNode();

	IRampColorMapNode getTablesCouleurs();

	IRampColorMapNode getTofColorMapNode();

	IRampColorMapNode getDepthColorMapNode();

	IUnitNode getDepthUnitNode();

	/**
	 * @return the unit of an axis quantity, null for a quantity without one
	 */
	IUnitNode getUnitNode(int axisQte);
}
