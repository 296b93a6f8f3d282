/*
 * Builds the colour-map tool box of a view: a control panel holding the palette's colour bar,
 * drawn in the amplitude unit given, and below it a cursor that edits the gain node.
 */
package fr.pelnenia.visudck.us.ibst.ui;

import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.ui.ctbl.ColTblView;
import fr.pelnenia.civavisu.core.ui.ctbl.ColTblViewFactory;
import fr.pelnenia.common.util.units.AmplitudeDbUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.common.util.units.StaticUnitNode;
import fr.pelnenia.visudck.core.ui.CtbPanelControle;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.util.Messages;

import java.awt.Component;

public final class ToolBoxProvider {

	private static final Messages UI_LABELS = new Messages(ToolBoxProvider.class, "UiLabels");

	private ToolBoxProvider() {
	}

	/**
	 * @return the colour bar of a palette, its ramp edited with its cursors, and the gain in dB
	 */
	public static Component buildColorMapBox(IRampColorMapNode colorMapNode, IUnitNode ampUnitNode, IDoubleNode gainNode) {
		CtbPanelControle box = new CtbPanelControle();
		ColTblView colorBar = ColTblViewFactory.build(colorMapNode, ampUnitNode, null);
		colorBar.setVisible(true);
		box.addPanelItem2(colorBar, true);
		// The gain is shown in its own fixed dB unit built here, not in ampUnitNode, which only
		// the colour bar reads.
		box.addCursorView(UI_LABELS.getString("gain"), gainNode, new StaticUnitNode(new AmplitudeDbUnit(1.)), true);
		return box;
	}
}
