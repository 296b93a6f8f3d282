package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.civavisu.core.util.LinePanel;
import fr.pelnenia.civavisu.us.ibst.data.domains.EFixedCursorID;
import fr.pelnenia.visudck.core.ui.CtbPanelControle;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.util.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * Which levels of the acquisition grid a view projects only at the cursor: the line, the
 * sequence, the tir, each checked when fixed.
 */
public class DomainDefControlUI extends CtbPanelControle {

	private static final long serialVersionUID = 1L;

	private static final Messages UI_LABELS = new Messages(DomainDefControlUI.class, "UiLabels");

	/**
	 * Kept here because the nodes hold their listeners weakly.
	 */
	private final List<ANodeListener> listeners = new ArrayList<ANodeListener>();

	public DomainDefControlUI(IValueNode<EFixedCursorID> incMecNode, IValueNode<EFixedCursorID> balElecNode,
			IValueNode<EFixedCursorID> tirNode) {
		add("fixedLigne", incMecNode);
		add("fixedSequence", balElecNode);
		add("fixedTir", tirNode);
	}

	private void add(String key, final IValueNode<EFixedCursorID> node) {
		final JCheckBox box = new JCheckBox(UI_LABELS.getString(key));
		box.addActionListener(e -> node.setValue(box.isSelected() ? EFixedCursorID.CURSOR : EFixedCursorID.NONE));
		ANodeListener lst = new ANodeListener() {
			@Override
			protected void postProcessTransaction() {
				box.setSelected(node.getValue() == EFixedCursorID.CURSOR);
			}
		};
		lst.listenTo(node);
		listeners.add(lst);
		box.setSelected(node.getValue() == EFixedCursorID.CURSOR);
		addPanelItem(new LinePanel(box));
	}
}
