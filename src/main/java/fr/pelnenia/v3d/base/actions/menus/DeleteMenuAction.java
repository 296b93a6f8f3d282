/*
 * A menu item, labelled from the MenuLabels messages, whose action calls delete on the deletable
 * given at construction.
 */
package fr.pelnenia.v3d.base.actions.menus;

import fr.pelnenia.v3d.base.services.IDeletable;
import fr.pelnenia.xtools.contrib.menu.ItemMenuAction;
import fr.pelnenia.xtools.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The menu entry that deletes something.
 */
public class DeleteMenuAction extends ItemMenuAction {

	private static final Messages labels = new Messages(DeleteMenuAction.class, "MenuLabels");

	public DeleteMenuAction(IDeletable deletable) {
		super(new AbstractAction(labels.getString("delete")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The deletable is captured once, so each time the item is chosen it calls delete
				// on that same object again.
				deletable.delete();
			}
		});
	}
}
