/*
 * Forwards each rotation and mirror request unchanged to the wrapped multi-view, so callers that
 * hold only an ITransformationService can turn or flip that view without knowing its class.
 */
package fr.pelnenia.visudck.core.ui.serv;

import fr.pelnenia.visudck.core.ui.CvMultiView;

public class CvScrolledViewTransformationService implements ITransformationService {

	private final CvMultiView view;

	public CvScrolledViewTransformationService(CvMultiView view) {
		this.view = view;
	}

	@Override
	public void directRotate() {
		view.directRotate();
	}

	@Override
	public void reverseRotate() {
		view.reverseRotate();
	}

	@Override
	public void xMirror() {
		view.xMirror();
	}

	@Override
	public void yMirror() {
		view.yMirror();
	}
}
