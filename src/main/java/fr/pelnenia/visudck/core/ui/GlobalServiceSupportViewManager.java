package fr.pelnenia.visudck.core.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The live views offering services, from their postConfigUI to their releaseResources.
 */
public final class GlobalServiceSupportViewManager {

	private static final List<IServiceSupportView> VIEWS = new ArrayList<IServiceSupportView>();

	private GlobalServiceSupportViewManager() {
	}

	public static void registerServiceSupportView(IServiceSupportView view) {
		VIEWS.add(view);
	}

	public static void unregisterServiceSupportView(IServiceSupportView view) {
		VIEWS.remove(view);
	}

	/**
	 * Stops any graphic edition in progress in every live view.
	 */
	public static void stopGrObjEdition() {
		for (IServiceSupportView view : new ArrayList<IServiceSupportView>(VIEWS)) {
			view.stopGrObjEdition();
		}
	}
}
