/*
 * Wraps a map from axis to quantity context and answers lookups by axis and the list of its axes.
 */
package fr.pelnenia.civavisu.us.data.roi;

import fr.pelnenia.civavisu.core.roi.data.IQtyContext;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The quantity contexts of a region of interest, by axis.
 */
public class IbstQtiesGlobalContext {

	private final Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContexts;

	public IbstQtiesGlobalContext(Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContexts) {
		// The map is kept as given, not copied.
		this.qtyContexts = qtyContexts;
	}

	public IQtyContext<EIbstAxis> getQtyContext(EIbstAxis qty) {
		return qtyContexts.get(qty);
	}

	public List<EIbstAxis> getListOfQties() {
		// A fresh list on each call, in the map's key order; changing it leaves the map untouched.
		return new ArrayList<EIbstAxis>(qtyContexts.keySet());
	}
}
