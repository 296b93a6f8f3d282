package fr.pelnenia.civavisu.us.ibst.session;

import fr.pelnenia.visudck.us.ibst.data.roi.scan.IIbstScanConsistencyInfo;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;

/**
 * A view as the services of its context see it.
 */
public interface IIbstViewParam {

	int[] getAxisQuantities();

	EIbstTypeView getIbstTypeView();

	/**
	 * @return the view as a clazz, or null when it is not one
	 * @throws IllegalArgumentException for a null clazz
	 */
	<T> T getThis(Class<T> clazz);

	IIbstScanConsistencyInfo buildIbstScanConsistencyInfo();
}
