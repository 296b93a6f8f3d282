package fr.pelnenia.v3d.base;

import fr.pelnenia.math.geom3d.Repere3D;
import fr.pelnenia.v3d.base.services.IComponentProvider;
import fr.pelnenia.v3d.objects.IV3DObject;
import fr.pelnenia.v3d.view.CursorPriority;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.Cursor;

/**
 * What a view shares with the objects installed in it.
 */
public interface IV3DViewContext {

	/**
	 * The single object the user interacts with, or null.
	 */
	IValueNode<IV3DObject<?, ?>> getCurrentInteractiveObjectNode();

	/**
	 * The frame the view cuts its sections along.
	 */
	IValueNode<Repere3D> getCuttingFrameNode();

	void addSecondaryFrameNode(IValueNode<Repere3D> frameNode);

	void removeSecondaryFrameNode(IValueNode<Repere3D> frameNode);

	void addComponentProvider(IComponentProvider componentProvider);

	void removeComponentProvider(IComponentProvider componentProvider);

	void addCursor(Cursor cursor, CursorPriority priority);

	void removeCursor(Cursor cursor);
}
