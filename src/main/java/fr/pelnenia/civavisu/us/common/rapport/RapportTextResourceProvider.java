/*
 * Looks up the report's texts in the RapportTexts bundle.
 */
package fr.pelnenia.civavisu.us.common.rapport;

import fr.pelnenia.civavisu.us.common.rapport.model.RapportItemCategory;
import fr.pelnenia.xtools.util.Messages;

/**
 * The texts of the report, from the RapportTexts bundle.
 */
public final class RapportTextResourceProvider {

	private static final Messages TEXTS = new Messages(RapportTextResourceProvider.class, "RapportTexts");

	private RapportTextResourceProvider() {
	}

	public static String getCategoryName(RapportItemCategory category) {
		// The key is the enum constant's name, such as IMAGE, so renaming a constant changes the
		// key looked up.
		return TEXTS.getString(category.name());
	}
}
