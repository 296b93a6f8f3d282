/*
 * Keeps a list of entries, each listening to one node of the view context and calling its action
 * when a transaction on that node ends. setContext, setActive and listenToContextNode all run
 * every entry's update, which moves the entry's listening to the node it should follow now. The
 * class also serves as its own IV3DViewContextValues, reading values straight from the current
 * context.
 */
package fr.pelnenia.v3d.base.objects;

import fr.pelnenia.v3d.base.IV3DViewContext;
import fr.pelnenia.v3d.base.IV3DViewContextValues;
import fr.pelnenia.v3d.objects.IV3DObject;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IDataNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows nodes of the view context of an object. A node followed only when active is followed
 * while the object is active; every node only while there is a context.
 */
class V3DContextListenerSupport implements IV3DViewContextValues {

	interface IAction {
		void nodeValueChanged(EContextSource source);
	}

	private final List<Entry> entries = new ArrayList<>();
	private IV3DViewContext context;
	private boolean active;

	private class Entry extends ANodeListener {
		private final EContextSource source;
		private final boolean onlyWhenActive;
		private final IAction action;
		private IDataNode node;

		Entry(EContextSource source, boolean onlyWhenActive, IAction action) {
			this.source = source;
			this.onlyWhenActive = onlyWhenActive;
			this.action = action;
		}

		@Override
		protected void postProcessTransaction() {
			action.nodeValueChanged(source);
		}

		void update() {
			// The wanted node is null with no context, and also while inactive for an entry made
			// with onlyWhenActive; e.g. after setActive(false) such an entry drops to null and
			// stops listening.
			IDataNode wanted = context != null && (active || !onlyWhenActive) ? getNode(source) : null;
			// Comparing by identity leaves the listening untouched when the wanted node has not
			// changed.
			if (wanted != node) {
				stopListening(node);
				node = wanted;
				listenTo(node);
			}
		}
	}

	private IDataNode getNode(EContextSource source) {
		switch (source) {
			case CurrentInteractiveObject:
				return context.getCurrentInteractiveObjectNode();
			default:
				// Only CurrentInteractiveObject maps to a node; any other source throws as soon as
				// an update asks for its node.
				throw new IllegalArgumentException(source.name());
		}
	}

	void setActive(boolean active) {
		this.active = active;
		entries.forEach(Entry::update);
	}

	void setContext(IV3DViewContext context) {
		this.context = context;
		entries.forEach(Entry::update);
	}

	void listenToContextNode(EContextSource source, boolean onlyWhenActive, IAction action) {
		Entry entry = new Entry(source, onlyWhenActive, action);
		entries.add(entry);
		entry.update();
	}

	IV3DViewContextValues getContextValues() {
		return this;
	}

	@Override
	public IV3DObject<?, ?> getCurrentInteractiveObject() {
		// Without a context there is no current interactive object, so null is returned.
		return context == null ? null : context.getCurrentInteractiveObjectNode().getValue();
	}
}
