package fr.pelnenia.v3d.basevtk.panel;

/**
 * The predefined views of a panel. Z points down: the top view looks along +Z and the side views
 * have -Z up.
 */
public enum V3DEnumOrientationVue {
	VUE_DESSUS,
	VUE_DESSOUS,
	VUE_GAUCHE,
	VUE_DROITE,
	VUE_AVANT,
	VUE_ARRIERE,
	VUE_ISO,
	Z_VERTICAL
}
