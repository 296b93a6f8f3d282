/*
 * Keeps the region contexts of a view context as an unmodifiable list held in a value node. Adding
 * never changes the held list: it sets a longer copy, so a list handed out earlier stays as it
 * was.
 */
package fr.pelnenia.civavisu.us.ibst.roi.session;

import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.xtools.dn.ValueNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The region contexts of a view context.
 */
public class RoiContextManager extends ValueNode<List<IIbstRoiContext<? extends IRoiInstance>>> {

	public RoiContextManager() {
		super(Collections.emptyList());
	}

	public Iterable<IIbstRoiContext<? extends IRoiInstance>> getRoiContexts() {
		return getValue();
	}

	public void addRoiContexts(List<IIbstRoiContext<? extends IRoiInstance>> roiContexts) {
		// Copies the current list because the held one is unmodifiable. For example, two held
		// contexts plus three added gives a new list of five.
		List<IIbstRoiContext<? extends IRoiInstance>> all = new ArrayList<IIbstRoiContext<? extends IRoiInstance>>(getValue());
		all.addAll(roiContexts);
		setValue(Collections.unmodifiableList(all));
	}
}
