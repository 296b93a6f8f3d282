package fr.pelnenia.v3d.base.states;

/**
 * The state of a 3D object; two states are the same when they are equal.
 */
public interface IV3DState {
}
