package fr.pelnenia.visudck.us.ibst.data;

import fr.pelnenia.xtools.dn.IValueNode;

/**
 * Whether the scans are true ones: reinterpolated along the ray paths.
 */
public interface ITrueScanOptionNode extends IValueNode<Boolean> {
}
