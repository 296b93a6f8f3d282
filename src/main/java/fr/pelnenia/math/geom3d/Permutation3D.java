package fr.pelnenia.math.geom3d;

/**
 * A permutation of the axes of an orientation: the axes its X and Y axes go to; Z goes to their
 * cross product.
 */
public class Permutation3D {

	final AxeOrientation3D x;

	final AxeOrientation3D y;

	public Permutation3D(AxeOrientation3D x, AxeOrientation3D y) {
		this.x = x;
		this.y = y;
	}
}
