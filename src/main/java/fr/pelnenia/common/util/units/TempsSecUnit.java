/*
 * A second unit whose values pass through unchanged. It can be reached only through a fixed
 * default node that cannot be set.
 */
package fr.pelnenia.common.util.units;

/**
 * Seconds, shown as they are.
 */
public final class TempsSecUnit extends AIdentityUnit {

	public static final IUnitNode DEFAULT_NODE = new StaticUnitNode(new TempsSecUnit());

	private TempsSecUnit() {
	}

	@Override
	public String getName() {
		return "s";
	}
}
