package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.us.ibst.data.CellDataNode;
import fr.pelnenia.xtools.util.Messages;

import java.awt.Component;

public final class TimeAmplitudeControlUI {

	private static final Messages UI_LABELS = new Messages(TimeAmplitudeControlUI.class, "UiLabels");

	private TimeAmplitudeControlUI() {
	}

	/**
	 * @param second true for the cell under the second cursors, labelled "(2)"
	 * @return the time of flight and the amplitude of the cell
	 */
	public static Component buildPanel(CellDataNode cellDataNode, final IIbstViewContext ctx, boolean second) {
		String suffix = second ? " (2)" : "";
		return new CellDataControlUI(cellDataNode, new String[] { UI_LABELS.getString("time") + suffix,
				UI_LABELS.getString("amplitude") + suffix }, cell -> new String[] {
				CellDataControlUI.format(cell.getTimeOfFlight(), ctx.getTempsUnitNode()),
				CellDataControlUI.format(cell.getAmplitude(), ctx.getAmpUnitNode()) }, ctx.getTempsUnitNode(), ctx.getAmpUnitNode());
	}
}
