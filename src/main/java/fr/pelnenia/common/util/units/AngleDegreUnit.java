/*
 * Names degree values with the degree sign and passes them through unchanged, using one shared
 * instance.
 */
package fr.pelnenia.common.util.units;

/**
 * Degrees, shown as they are.
 */
public final class AngleDegreUnit extends AIdentityUnit {

	public static final IUnit INSTANCE = new AngleDegreUnit();

	private AngleDegreUnit() {
	}

	@Override
	public String getName() {
		return "\u00b0";
	}
}
