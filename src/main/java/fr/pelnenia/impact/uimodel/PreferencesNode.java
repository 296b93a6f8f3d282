package fr.pelnenia.impact.uimodel;

import fr.pelnenia.civa.prefs.CivaPreferences;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * The user's preferences, each in a node; they start from the settings file.
 */
public class PreferencesNode {

	private final ValueNode<EnumUnit> distanceUnitNode = new ValueNode<EnumUnit>(
			"inch".equals(CivaPreferences.getDistanceUnit()) ? EnumUnit.INCH : EnumUnit.MM);

	public IValueNode<EnumUnit> getDistanceUnitNode() {
		return distanceUnitNode;
	}
}
