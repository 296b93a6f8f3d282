package fr.pelnenia.civavisu.core.util;

/**
 * The 3D path of the ultrasonic ray of a shot. No source gives one yet: the accessors that would
 * return it throw UnsupportedOperationException.
 */
public class RayPath3D {
}
