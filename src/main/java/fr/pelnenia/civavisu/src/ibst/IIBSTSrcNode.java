package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.xtools.dn.IInstanceNode;

/**
 * The node holding the current source. A change of source fires "modelUsChange", "GridChange",
 * "FrameChange", "RayPathChange" and "SignalDataChange", then a content change, in one transaction.
 */
public interface IIBSTSrcNode extends IInstanceNode<IIBSTSrc> {
}
