package fr.pelnenia.impact.core.node.model;

/**
 * The offsets of the acquisition: the motion of the probe.
 */
public final class OffsetNode {

	private final MotionTrajectoryNode trajectoryNode = new MotionTrajectoryNode();

	public MotionTrajectoryNode getTrajectoryNode() {
		return trajectoryNode;
	}
}
