package fr.pelnenia.math.geom3d;

/**
 * An immutable orientation of the 3D space: its X, Y and Z axes.
 */
public class Orientation3D {

	public static final Orientation3D CANONIQUE = new Orientation3D(Vecteur3D.VX, Vecteur3D.VY,
			Vecteur3D.VZ);

	final Vecteur3D[] axes;

	Orientation3D(Vecteur3D x, Vecteur3D y, Vecteur3D z) {
		axes = new Vecteur3D[] {x, y, z};
	}

	/**
	 * @return this orientation with its X and Y axes replaced by those p names
	 */
	public Orientation3D permute(Permutation3D p) {
		Vecteur3D x = axe(p.x);
		Vecteur3D y = axe(p.y);
		return new Orientation3D(x, y, x.cross(y));
	}

	private Vecteur3D axe(AxeOrientation3D a) {
		return axes[a.index].mult(a.sign);
	}
}
