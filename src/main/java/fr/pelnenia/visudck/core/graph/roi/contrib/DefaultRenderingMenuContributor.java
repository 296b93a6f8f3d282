package fr.pelnenia.visudck.core.graph.roi.contrib;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiGrObjManager;
import fr.pelnenia.xtools.contrib.menu.AMenuContributor;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.ItemMenuAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 * Draws every region of a view back in the default rendering: unfilled.
 */
public class DefaultRenderingMenuContributor extends AMenuContributor<MouseEvent> {

	private final IRoiGrObjManager roiManager;

	public DefaultRenderingMenuContributor(IRoiGrObjManager roiManager, IIbstViewContext ctx) {
		this.roiManager = roiManager;
	}

	@Override
	public String[] getMenuKeys() {
		return new String[] { RoiMenuContributor.KEY };
	}

	@Override
	public IMenuAction[] getMenuActions(String key, MouseEvent param) {
		return !RoiMenuContributor.KEY.equals(key) ? null
				: new IMenuAction[] { new ItemMenuAction(new AbstractAction(RoiMenuContributor.UI_LABELS.getString("defaultRendering")) {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						roiManager.setDefaultRendering();
					}
				}) };
	}
}
