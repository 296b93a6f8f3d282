package fr.pelnenia.civa.util;

/**
 * What a data iteration is asked to give: 1 for amplitude maxima and times of flight, 2 for the
 * sum signals.
 */
public final class Flags {

	private final int value;

	private Flags(int value) {
		this.value = value;
	}

	public static Flags valueOf(int value) {
		return new Flags(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Flags && ((Flags) obj).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
