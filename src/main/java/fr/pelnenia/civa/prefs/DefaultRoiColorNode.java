package fr.pelnenia.civa.prefs;

import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;

import java.awt.Color;

/**
 * The background colour of the regions of interest, shared by the views.
 */
public final class DefaultRoiColorNode {

	private static IValueNode<Color> singleton;

	private DefaultRoiColorNode() {
	}

	public static IValueNode<Color> getSingleton() {
		if (singleton == null) {
			singleton = new ValueNode<>(Color.WHITE);
		}
		return singleton;
	}
}
