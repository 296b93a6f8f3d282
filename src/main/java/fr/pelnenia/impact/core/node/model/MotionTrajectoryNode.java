package fr.pelnenia.impact.core.node.model;

import fr.pelnenia.impact.uimodel.EnumOrientation;
import fr.pelnenia.impact.uimodel.TrajectoryAxis;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * The trajectory of the probe: its first axis and the orientation of the motion. Both are unset
 * until a data file is opened.
 */
public final class MotionTrajectoryNode {

	private final ValueNode<TrajectoryAxis> firstAxisNode = new ValueNode<>();

	private final ValueNode<EnumOrientation> orientationNode = new ValueNode<>();

	public IValueNode<TrajectoryAxis> getFirstAxisNode() {
		return firstAxisNode;
	}

	public IValueNode<EnumOrientation> getOrientationNode() {
		return orientationNode;
	}
}
