package fr.pelnenia.v3d.base.objects;

import fr.pelnenia.v3d.base.IV3DViewContext;
import fr.pelnenia.v3d.view.CursorPriority;

import java.awt.Cursor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the cursors an object asks for in its view context, and moves them to its next context.
 */
class V3DCursorsSupport {

	private final Map<Cursor, CursorPriority> cursors = new LinkedHashMap<>();
	private IV3DViewContext context;

	void setContext(IV3DViewContext context) {
		if (this.context != null) {
			cursors.keySet().forEach(this.context::removeCursor);
		}
		this.context = context;
		if (context != null) {
			cursors.forEach(context::addCursor);
		}
	}

	void addCursor(Cursor cursor, CursorPriority priority) {
		cursors.put(cursor, priority);
		if (context != null) {
			context.addCursor(cursor, priority);
		}
	}

	void removeCursor(Cursor cursor) {
		if (cursors.remove(cursor) != null && context != null) {
			context.removeCursor(cursor);
		}
	}
}
