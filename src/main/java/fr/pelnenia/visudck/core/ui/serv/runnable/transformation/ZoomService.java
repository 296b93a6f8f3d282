package fr.pelnenia.visudck.core.ui.serv.runnable.transformation;

import fr.pelnenia.visudck.core.graph.zoom.ZoomGrObj;
import fr.pelnenia.visudck.core.ui.serv.runnable.ARunnableService;

/**
 * Arms the zoom of a view on the next rectangle dragged on it.
 */
public class ZoomService extends ARunnableService {

	private final ZoomGrObj zoomGrObj;

	public ZoomService(ZoomGrObj zoomGrObj) {
		this.zoomGrObj = zoomGrObj;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void run() {
		zoomGrObj.arm();
	}
}
