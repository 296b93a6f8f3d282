package fr.pelnenia.civavisu.src.ibst;

/**
 * Cylindrical specimen geometry: the control is made from outside or from inside the cylinder.
 */
public class GeomCylindr {

	public enum TypeControle {
		EXTERIEUR, INTERIEUR
	}

	private final TypeControle typeControle;

	public GeomCylindr(TypeControle typeControle) {
		this.typeControle = typeControle;
	}

	public TypeControle getTypeControle() {
		return typeControle;
	}
}
