package fr.pelnenia.v3d.scene.positioning.session;

import fr.pelnenia.xtools.dn.IValueNode;

/**
 * The offsets a positioning session moves the data of a view by: the time offset (µs).
 */
public interface IOffsetsViewContext {

	IValueNode<Double> getTimeOffsetNode();
}
