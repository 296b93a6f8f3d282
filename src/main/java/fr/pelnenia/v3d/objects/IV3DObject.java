package fr.pelnenia.v3d.objects;

import fr.pelnenia.v3d.base.IV3DViewContext;
import fr.pelnenia.v3d.base.properties.IV3DProperties;
import fr.pelnenia.v3d.base.services.IHighlightable;
import fr.pelnenia.v3d.base.services.IMenuActionProvider;
import fr.pelnenia.v3d.base.states.IV3DState;

import java.beans.PropertyChangeListener;

/**
 * A 3D object of a view, with its state and its display properties.
 */
public interface IV3DObject<S extends IV3DState, P extends IV3DProperties> extends IHighlightable, IMenuActionProvider {

	/**
	 * The owner hears every event of its objects: it removes an object on "V3d_remove_object" and
	 * copies one on "V3d_add_frozen_object". Its active listeners hear its own active changes.
	 */
	interface Owner extends PropertyChangeListener {

		boolean isActive();

		void addActiveListener(PropertyChangeListener listener);

		void removeActiveListener(PropertyChangeListener listener);

		IV3DViewContext getContext();
	}

	void setOwner(Owner owner);

	void installe(IV3DViewContext context);

	void desinstalle(IV3DViewContext context);

	void releaseResources();
}
