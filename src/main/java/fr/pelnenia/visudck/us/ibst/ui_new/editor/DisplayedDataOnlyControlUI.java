/*
 * Builds a control panel whose combo box is bound both ways to the displayed-data node, next to a
 * threshold cursor view. Picking an entry writes the node, and a change of the node from elsewhere
 * reselects the entry. Instances are made through the static build method.
 */
package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.civavisu.core.util.LinePanel;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.visudck.core.ui.CtbPanelControle;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.util.Messages;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The choice of the data a view displays, among those it offers, and the amplitude threshold of
 * the acquisitions it shows.
 */
public class DisplayedDataOnlyControlUI extends CtbPanelControle {

	private static final long serialVersionUID = 1L;

	private static final Messages UI_LABELS = new Messages(DisplayedDataOnlyControlUI.class, "UiLabels");

	/**
	 * Kept here because the nodes hold their listeners weakly.
	 */
	private final ANodeListener lst;

	private DisplayedDataOnlyControlUI(final IValueNode<DisplayedData> displayedDataNode, DisplayedData[] offered,
			IDoubleNode seuilNode, IUnitNode ampUnitNode) {
		final JComboBox<DisplayedData> combo = new JComboBox<DisplayedData>(offered);
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// The value's string form is used as a message key, so each offered value needs an
				// entry in the UiLabels bundle.
				return super.getListCellRendererComponent(list, UI_LABELS.getString(String.valueOf(value)), index, isSelected,
						cellHasFocus);
			}
		});
		combo.setSelectedItem(displayedDataNode.getValue());
		combo.addActionListener(e -> {
			// Identity comparison fits enum constants; it keeps the node from being set to the
			// value it already holds, as when the listener below reselects the combo and this
			// action fires again.
			if (combo.getSelectedItem() != displayedDataNode.getValue()) {
				displayedDataNode.setValue((DisplayedData) combo.getSelectedItem());
			}
		});
		lst = new ANodeListener() {
			@Override
			protected void postProcessTransaction() {
				// Keeps the combo in step when the node changes elsewhere; the guard above makes
				// the resulting action a no-op.
				combo.setSelectedItem(displayedDataNode.getValue());
			}
		};
		lst.listenTo(displayedDataNode);
		addPanelItem(new LinePanel(new JLabel(UI_LABELS.getString("displayedData")), combo));
		// The threshold cursor is shown in the amplitude unit.
		addCursorView(UI_LABELS.getString("seuil"), seuilNode, ampUnitNode, true);
	}

	public static DisplayedDataOnlyControlUI build(IValueNode<DisplayedData> displayedDataNode, DisplayedData[] offered,
			IDoubleNode seuilNode, IUnitNode ampUnitNode) {
		return new DisplayedDataOnlyControlUI(displayedDataNode, offered, seuilNode, ampUnitNode);
	}
}
