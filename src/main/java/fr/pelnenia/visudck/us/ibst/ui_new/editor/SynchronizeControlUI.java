package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.civavisu.core.util.LinePanel;
import fr.pelnenia.visudck.core.ui.CtbPanelControle;
import fr.pelnenia.visudck.us.ibst.ui_new.serv.ISynchronizeCursorsService;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.util.Messages;

import javax.swing.JButton;

/**
 * Moves the index cursors to the acquisition under the specimen cursors once, or links them so
 * that they follow.
 */
public class SynchronizeControlUI extends CtbPanelControle {

	private static final long serialVersionUID = 1L;

	private static final Messages UI_LABELS = new Messages(SynchronizeControlUI.class, "UiLabels");

	public SynchronizeControlUI(final ISynchronizeCursorsService service, IValueNode<Boolean> linkedNode) {
		JButton button = new JButton(UI_LABELS.getString("synchronize"));
		button.addActionListener(e -> service.synchronizeCursors());
		addPanelItem(new LinePanel(button));
		addCheckBox(UI_LABELS.getString("linkCursors"), linkedNode);
	}
}
