package fr.pelnenia.v3d.base;

import fr.pelnenia.v3d.objects.IV3DObject;

/**
 * The current values of a view context.
 */
public interface IV3DViewContextValues {

	IV3DObject<?, ?> getCurrentInteractiveObject();
}
