package fr.pelnenia.impact.uimodel;

/**
 * An axis of the acquisition trajectory.
 */
public interface TrajectoryAxis {
}
