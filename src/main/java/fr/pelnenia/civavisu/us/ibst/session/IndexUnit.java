package fr.pelnenia.civavisu.us.ibst.session;

import fr.pelnenia.common.util.units.AIdentityUnit;
import fr.pelnenia.common.util.units.IUnit;

/**
 * Numbers of shots and channels, shown as they are.
 */
public final class IndexUnit extends AIdentityUnit {

	private static final IndexUnit INSTANCE = new IndexUnit();

	private IndexUnit() {
	}

	public static IUnit getInstance() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "";
	}
}
