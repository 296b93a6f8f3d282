package fr.pelnenia.visudck.core.graph.roi.contrib;

import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;
import fr.pelnenia.xtools.contrib.menu.AMenuContributor;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.ItemMenuAction;
import fr.pelnenia.xtools.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 * The menu of one region: its fill can be removed.
 */
public class RoiMenuContributor extends AMenuContributor<MouseEvent> {

	static final Messages UI_LABELS = new Messages(RoiMenuContributor.class, "UiLabels");

	static final String KEY = "Roi";

	private final IRoiNodeAccessor<IRoiInstance> roiNode;

	public RoiMenuContributor(IRoiNodeAccessor<IRoiInstance> roiNode) {
		this.roiNode = roiNode;
	}

	@Override
	public String[] getMenuKeys() {
		return new String[] { KEY };
	}

	@Override
	public IMenuAction[] getMenuActions(String key, MouseEvent param) {
		return !KEY.equals(key) ? null : new IMenuAction[] { new ItemMenuAction(new AbstractAction(UI_LABELS.getString("noBackground")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				roiNode.setBackgroundColorNode(null);
			}
		}) };
	}
}
