package fr.pelnenia.v3d.base.objects;

/**
 * The nodes of a view context an object can follow.
 */
public enum EContextSource {
	CurrentInteractiveObject
}
