package fr.pelnenia.math.geom3d;

/**
 * A frame of the 3D space. The 3D objects only hand frames on, in value nodes.
 */
public class Repere3D {
}
