package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.src.ibst.util.IBSTIndices;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.us.ibst.data.CellDataNode;
import fr.pelnenia.xtools.util.Messages;

/**
 * Where the acquisition of the cell under the cursors is on the specimen: the increment and
 * balayage of the probe of its shot, and its depth. The suffix tells the cursors apart, "(2)" for
 * the second ones.
 */
public class SpecimenPositionControlUI extends CellDataControlUI {

	private static final long serialVersionUID = 1L;

	private static final Messages UI_LABELS = new Messages(SpecimenPositionControlUI.class, "UiLabels");

	public SpecimenPositionControlUI(CellDataNode cellDataNode, final IIBSTSrcNode srcNode, String suffix,
			final IIbstViewContext ctx) {
		super(cellDataNode, new String[] { label("increment", suffix), label("balayage", suffix), label("profondeur", suffix) },
				cell -> {
					IIBSTSrc src = srcNode.getInstance();
					IBSTIndices ind = src.getIndexationTool().getIndicesFromIndex(cell.getIndex());
					return new String[] { format(src.getIncrement(ind.getI()), ctx.getIncrementUnitNode()),
							format(src.getBalayage(ind.getI(), ind.getB()), ctx.getBalayageUnitNode()),
							format(cell.getDepth(), ctx.getDepthUnitNode()) };
				}, srcNode, ctx.getIncrementUnitNode(), ctx.getBalayageUnitNode(), ctx.getDepthUnitNode());
	}

	private static String label(String key, String suffix) {
		return suffix == null ? UI_LABELS.getString(key) : UI_LABELS.getString(key) + " " + suffix;
	}
}
