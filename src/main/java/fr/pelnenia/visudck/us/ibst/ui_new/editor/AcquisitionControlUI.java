/*
 * Builds a read-only panel of where the cell under the cursors sits in the acquisition grid, by
 * handing CellDataControlUI five labels and a function that gives the five matching texts.
 */
package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.util.IBSTIndices;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.us.ibst.data.CellDataNode;
import fr.pelnenia.xtools.util.Messages;

import javax.swing.JPanel;

public final class AcquisitionControlUI {

	private static final Messages UI_LABELS = new Messages(AcquisitionControlUI.class, "UiLabels");

	private AcquisitionControlUI() {
	}

	/**
	 * @return the line, rafale, sequence and tir numbers of the shot of the cell, and its sample
	 */
	public static JPanel buildPanel(CellDataNode cellDataNode, final IIbstViewContext ctx) {
		// The source node is also passed for listening, so the texts are recomputed when the
		// source changes.
		return new CellDataControlUI(cellDataNode, new String[] { UI_LABELS.getString("ligne"), UI_LABELS.getString("rafale"),
				UI_LABELS.getString("sequence"), UI_LABELS.getString("tir"), UI_LABELS.getString("echantillon") }, cell -> {
			IIBSTSrc src = ctx.getSourceNode().getInstance();
			IBSTIndices ind = src.getIndexationTool().getIndicesFromIndex(cell.getIndex());
			// The sample is shown relative to the source's first sample, so a cell at sample 12
			// with a first sample of 2 shows 10.
			return new String[] { "" + ind.getI(), "" + ind.getB(), "" + ind.getS(), "" + ind.getT(),
					"" + (cell.getNumEch_relative() - src.getFirstEchNum()) };
		}, ctx.getSourceNode());
	}
}
