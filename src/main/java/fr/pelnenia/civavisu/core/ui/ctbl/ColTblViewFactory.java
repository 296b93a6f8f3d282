package fr.pelnenia.civavisu.core.ui.ctbl;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.common.util.units.IUnitNode;

import java.awt.Dimension;

public final class ColTblViewFactory {

	/**
	 * The room at the right of the bar where the min and max labels are written.
	 */
	private static final int LABEL_MARGIN = 20;

	private ColTblViewFactory() {
	}

	/**
	 * The colour bar of a view, hidden until the view shows it. Its min and max labels, written in
	 * the unit by the view, have room at its right.
	 */
	public static ColTblView build(IRampColorMapNode ctNode, IUnitNode unitNode,
			ColTblView.IHGraphCursorFactory cursorFactory) {
		ColTblView panel = new ColTblView(ctNode, cursorFactory);
		panel.setMarginDims(new CoordContext.MarginDimension(0, LABEL_MARGIN, 0, 0));
		panel.setPreferredSize(new Dimension(panel.getPreferredSize().width + LABEL_MARGIN, 100));
		panel.setVisible(false);
		return panel;
	}
}
