/*
 * Holds one report for the whole process; its items keep the order in which they were added.
 */
package fr.pelnenia.civavisu.us.common.rapport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The program's report: the items added to it, in order.
 */
public final class Rapport {

	private static final Rapport INSTANCE = new Rapport();

	private final List<ARapportItem<?>> items = new ArrayList<ARapportItem<?>>();

	private Rapport() {
	}

	public static Rapport getInstance() {
		return INSTANCE;
	}

	public void addItem(ARapportItem<?> item) {
		items.add(item);
	}

	public List<ARapportItem<?>> getItems() {
		// Callers get a read-only view that still shows later additions.
		return Collections.unmodifiableList(items);
	}
}
