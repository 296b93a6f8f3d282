package fr.pelnenia.visudck.us.ibst.ui.support;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;

/**
 * The nodes the A-scan and F-scan views of a signal read: the source, the cursors on its shot and
 * sample, and the units of the signal.
 */
public interface IAscanFscanNodesSupport {

	IInstanceNode<IIBSTSrc> getSourceNode();

	IIntegerNode[] getCurseurs();

	IUnitNode getAmpUnitNode();

	IUnitNode getTempsUnitNode();
}
