/*
 * Keeps the child graphics in step with a superposition manager's set. At construction and on each
 * property change from the manager, it removes all the children and then adds one graphic for each
 * info. releaseResources detaches the listener before the container releases its own resources.
 */
package fr.pelnenia.civavisu.core.graph.superposition;

import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.GrObjContainer;
import fr.pelnenia.civavisu.core.graph.IGr2dObjInfo;

import java.beans.PropertyChangeListener;

/**
 * Draws the objects a superposition manager lays over the view, following its set.
 */
public class GrSuperposition extends GrObjContainer {

	private final ADnDSuperpositionMgr<?> mgr;

	private final PropertyChangeListener setListener = evt -> update();

	public GrSuperposition(ADnDSuperpositionMgr<?> mgr) {
		this.mgr = mgr;
		mgr.addPropertyChangeListener(setListener);
		update();
	}

	private void update() {
		// Walks a copied array, so removing children does not change the sequence being iterated.
		for (GrObj obj : getListGraphic().toArray(new GrObj[0])) {
			removeGraphic(obj);
		}
		for (IGr2dObjInfo info : mgr.getGrObjInfos()) {
			addGraphic(info.getGrObj());
		}
	}

	@Override
	public void releaseResources() {
		mgr.removePropertyChangeListener(setListener);
		super.releaseResources();
	}
}
