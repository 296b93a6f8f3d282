package fr.pelnenia.v3d.base.objects;

import fr.pelnenia.math.geom3d.Repere3D;
import fr.pelnenia.v3d.base.IV3DViewContext;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.ItemMenuAction;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Shows frames of an object as secondary frames of its view context, and builds the menu entries
 * that show a frame or cut the view along it.
 */
class V3DSecondaryFrameSupport {

	private final List<IValueNode<Repere3D>> frameNodes = new ArrayList<>();
	private IV3DViewContext context;

	void setContext(IV3DViewContext context) {
		if (this.context != null) {
			frameNodes.forEach(this.context::removeSecondaryFrameNode);
		}
		this.context = context;
		if (context != null) {
			frameNodes.forEach(context::addSecondaryFrameNode);
		}
	}

	/**
	 * The entry sets the cutting frame of the context to the frame of the node.
	 */
	@SuppressWarnings("serial")
	IMenuAction createCuttingFrameMenuAction(String label, IValueNode<Repere3D> frameNode) {
		return new ItemMenuAction(new AbstractAction(label) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (context != null) {
					context.getCuttingFrameNode().setValue(frameNode.getValue());
				}
			}
		});
	}

	@SuppressWarnings("serial")
	IMenuAction createViewSecondaryFrameMenuAction(String label, IValueNode<Repere3D> frameNode) {
		return new ItemMenuAction(new AbstractAction(label) {
			@Override
			public void actionPerformed(ActionEvent e) {
				addSecondaryFrameNodeFromRepere3DNode(frameNode);
			}
		});
	}

	void addSecondaryFrameNodeFromRepere3DNode(IValueNode<Repere3D> frameNode) {
		if (!frameNodes.contains(frameNode)) {
			frameNodes.add(frameNode);
			if (context != null) {
				context.addSecondaryFrameNode(frameNode);
			}
		}
	}

	void removeSecondaryFrameNodeFromRepere3DNode(IValueNode<Repere3D> frameNode) {
		if (frameNodes.remove(frameNode) && context != null) {
			context.removeSecondaryFrameNode(frameNode);
		}
	}
}
