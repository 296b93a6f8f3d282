package fr.pelnenia.math.geom3d;

/**
 * An axis of an orientation, the "i" ones reversed.
 */
public enum AxeOrientation3D {
	X(0, 1.0), Y(1, 1.0), Z(2, 1.0), Xi(0, -1.0), Yi(1, -1.0), Zi(2, -1.0);

	final int index;

	final double sign;

	AxeOrientation3D(int index, double sign) {
		this.index = index;
		this.sign = sign;
	}
}
