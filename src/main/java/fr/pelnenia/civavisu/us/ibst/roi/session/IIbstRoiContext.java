package fr.pelnenia.civavisu.us.ibst.roi.session;

import fr.pelnenia.civavisu.core.roi.data.IQtyContext;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;

import java.util.List;

/**
 * A region of interest on IBST data: its node, the contexts of its quantities and the objects
 * attached to it, such as the view that owns it.
 */
public interface IIbstRoiContext<R extends IRoiInstance> extends IRoiNodeAccessor<R> {

	/**
	 * FromIndexed: drawn on an index view; FromSpecimen: drawn on a specimen view.
	 */
	enum ERoiType {
		FromIndexed, FromSpecimen
	}

	ERoiType getType();

	/**
	 * @return the horizontal axis of the view the region is drawn on
	 */
	EIbstAxis getAxe1();

	List<EIbstAxis> getListOfQties();

	IQtyContext<EIbstAxis> getQtyContext(EIbstAxis qty);

	/**
	 * @return the context of the extension of the region along the quantity, or null
	 */
	IQtyContext<EIbstAxis> getExtensibleQtyCtxt(EIbstAxis qty);

	void attach(Class<?> key, Object obj);

	Object getAttached(Class<?> key);
}
