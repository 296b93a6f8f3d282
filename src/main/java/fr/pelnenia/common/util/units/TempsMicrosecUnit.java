/*
 * A microsecond unit whose values pass through unchanged. Its default node holds one fixed
 * instance.
 */
package fr.pelnenia.common.util.units;

/**
 * Microseconds, shown as they are.
 */
public class TempsMicrosecUnit extends AIdentityUnit {

	public static final IUnitNode DEFAULT_NODE = new StaticUnitNode(new TempsMicrosecUnit());

	@Override
	public String getName() {
		return "\u00b5s";
	}
}
