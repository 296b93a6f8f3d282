package fr.pelnenia.visudck.core.graph.roi;

import fr.pelnenia.visudck.core.graph.roi.roigrobj.IRoiCreationServiceSupport;
import fr.pelnenia.xtools.contrib.menu.IMenuContributor;
import fr.pelnenia.xtools.dn.IROValueNode;

import java.awt.event.MouseEvent;

/**
 * The regions of interest a view creates and selects with the mouse.
 */
public interface IRoiGrObjManager extends IRoiCreationServiceSupport {

	void add(IRoi roi);

	/**
	 * @return the node of the last region drawn with the mouse, which the manager does not show
	 */
	IROValueNode<IRoiInstance> getCreatedRoiNode();

	void removeAll();

	/**
	 * The regions are drawn unfilled.
	 */
	void setDefaultRendering();

	/**
	 * Adds entries to the contextual menu of the view.
	 */
	void addMenuContributor(IMenuContributor<MouseEvent> contrib);
}
