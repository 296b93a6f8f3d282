/*
 * Each subclass offers one menu entry under the single key "Roi", its label looked up by its label
 * key in the UiLabels messages, and choosing the entry calls run.
 */
package fr.pelnenia.visudck.core.graph.roi.contrib;

import fr.pelnenia.xtools.contrib.menu.AMenuContributor;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.ItemMenuAction;
import fr.pelnenia.xtools.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 * One entry of the regions' section of a contextual menu.
 */
public abstract class ARoiMenuContributor extends AMenuContributor<MouseEvent> {

	private static final Messages UI_LABELS = new Messages(ARoiMenuContributor.class, "UiLabels");

	private static final String KEY = "Roi";

	private final String labelKey;

	protected ARoiMenuContributor(String labelKey) {
		this.labelKey = labelKey;
	}

	protected abstract void run();

	@Override
	public String[] getMenuKeys() {
		return new String[] { KEY };
	}

	@Override
	public IMenuAction[] getMenuActions(String key, MouseEvent param) {
		// Any key but "Roi" gets null, so the contributor adds nothing to other sections; a new
		// action, with its label looked up again, is built on each call.
		return !KEY.equals(key) ? null : new IMenuAction[] { new ItemMenuAction(new AbstractAction(UI_LABELS.getString(labelKey)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				run();
			}
		}) };
	}
}
