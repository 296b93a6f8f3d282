package fr.pelnenia.visudck.core.graph.roi.contrib;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiGrObjManager;
import fr.pelnenia.xtools.contrib.menu.AMenuContributor;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.ItemMenuAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.AbstractAction;

/**
 * Removes every region of a view and every region context of its view context.
 */
public class RemoveAllMenuContributor extends AMenuContributor<MouseEvent> {

	private final IRoiGrObjManager roiManager;

	private final IIbstViewContext ctx;

	public RemoveAllMenuContributor(IRoiGrObjManager roiManager, IIbstViewContext ctx) {
		this.roiManager = roiManager;
		this.ctx = ctx;
	}

	@Override
	public String[] getMenuKeys() {
		return new String[] { RoiMenuContributor.KEY };
	}

	@Override
	public IMenuAction[] getMenuActions(String key, MouseEvent param) {
		return !RoiMenuContributor.KEY.equals(key) ? null
				: new IMenuAction[] { new ItemMenuAction(new AbstractAction(RoiMenuContributor.UI_LABELS.getString("removeAll")) {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						roiManager.removeAll();
						ctx.getRoiContextManager().setValue(Collections.emptyList());
					}
				}) };
	}
}
