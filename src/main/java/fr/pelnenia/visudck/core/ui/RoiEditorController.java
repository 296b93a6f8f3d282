package fr.pelnenia.visudck.core.ui;

import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;

import java.util.List;

/**
 * Edits the regions of interest of a view from the contexts it is given: when regions are
 * selected, the view becomes the one the editor manager edits and, as the policy allows, its data
 * board shows the measure on the regions.
 * @param <M> the editor manager
 * @param <C> the region contexts
 */
public class RoiEditorController<M, C> {

	private final ANodeListener lst;

	public RoiEditorController(final IValueNode<M> editorManager, final IROValueNode<List<C>> selectedNode, final M view,
			final IServiceUI dataBoard, IServiceSupportView owner) {
		lst = new ANodeListener() {
			@Override
			protected void postProcessTransaction() {
				if (!selectedNode.getValue().isEmpty()) {
					editorManager.setValue(view);
					if (dataBoard != null && RoiTabPolicy.canSelectRoiTabOnRoiSelection(dataBoard.getSelectedBoard())) {
						dataBoard.setSelectedBoard("KEY_MEASURE_ON_ROI_BOARD");
					}
				}
			}
		};
		lst.listenTo(selectedNode);
	}
}
