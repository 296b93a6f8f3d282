/*
 * Builds the CvView for a colour map node; getDefault gives one shared factory that just
 * constructs a CvView on the node, and subclasses may build others.
 */
package fr.pelnenia.visudck.core.ui;

import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.ui.CvView;

/**
 * Makes the view a control shows its graphics in.
 */
public abstract class ACvViewFactory {

	private static final ACvViewFactory DEFAULT = new ACvViewFactory() {

		@Override
		public CvView build(IRampColorMapNode ctNode) {
			return new CvView(ctNode);
		}
	};

	public static ACvViewFactory getDefault() {
		return DEFAULT;
	}

	public abstract CvView build(IRampColorMapNode ctNode);
}
