package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.visudck.us.ibst.data.CellDataNode;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IDataNode;
import fr.pelnenia.xtools.dn.IValuedInstance;

import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Labelled values of the cell under the cursors, "-" without a cell; they follow the cell and the
 * other nodes given, such as the units.
 */
public class CellDataControlUI extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final DecimalFormat FORMAT = new DecimalFormat("0.###");

	/**
	 * The values of a cell, in the order of the labels.
	 */
	public interface IValues {

		String[] get(ICellData cell) throws InterruptedException;
	}

	/**
	 * Kept here because the nodes hold their listeners weakly.
	 */
	private final ANodeListener lst;

	private final CellDataNode cellDataNode;

	private final IValues values;

	private final JLabel[] fields;

	public CellDataControlUI(CellDataNode cellDataNode, String[] labels, IValues values, IDataNode... others) {
		super(new GridLayout(labels.length, 2));
		this.cellDataNode = cellDataNode;
		this.values = values;
		fields = new JLabel[labels.length];
		for (int k = 0; k < labels.length; k++) {
			add(new JLabel(labels[k]));
			add(fields[k] = new JLabel());
		}
		lst = new ANodeListener() {
			@Override
			protected void postProcessTransaction() throws InterruptedException {
				update();
			}
		};
		lst.listenTo(cellDataNode);
		for (IDataNode node : others) {
			lst.listenTo(node);
		}
		try {
			update();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void update() throws InterruptedException {
		IValuedInstance<ICellData> instance = cellDataNode.getInstance();
		ICellData cell = instance == null ? null : instance.getValue();
		String[] texts = cell == null ? null : values.get(cell);
		for (int k = 0; k < fields.length; k++) {
			fields[k].setText(texts == null ? "-" : texts[k]);
		}
	}

	/**
	 * @return a raw value in its unit, "-" for NaN
	 */
	public static String format(double raw, IUnitNode unit) {
		return Double.isNaN(raw) ? "-" : FORMAT.format(unit.getValue().getDisplayed(raw)) + " " + unit.getValue().getName();
	}
}
