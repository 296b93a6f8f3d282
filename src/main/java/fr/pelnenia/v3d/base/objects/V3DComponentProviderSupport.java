/*
 * Keeps one Entry per provider that records where the provider is registered and reconciles that
 * with the shared context, the active flag and its own enabled node. Each change reruns update:
 * setContext, setActive, registration and each transaction on the enabled node. Update removes the
 * provider from its old context before adding it to the new one, so this class keeps it in at most
 * one context.
 */
package fr.pelnenia.v3d.base.objects;

import fr.pelnenia.v3d.base.IV3DViewContext;
import fr.pelnenia.v3d.base.services.IComponentProvider;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.bln.IBooleanNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the component providers of an object in its view context while their enabled node,
 * if any, is true and, for those that ask it, while the object is active.
 */
class V3DComponentProviderSupport {

	private final List<Entry> entries = new ArrayList<>();
	private IV3DViewContext context;
	private boolean active;

	private class Entry extends ANodeListener {
		private final IComponentProvider provider;
		private final IBooleanNode enabledNode;
		private final boolean onlyWhenActive;
		private IV3DViewContext registeredIn;

		Entry(IComponentProvider provider, IBooleanNode enabledNode, boolean onlyWhenActive) {
			this.provider = provider;
			this.enabledNode = enabledNode;
			this.onlyWhenActive = onlyWhenActive;
			listenTo(enabledNode);
		}

		@Override
		protected void postProcessTransaction() {
			update();
		}

		void update() {
			// For example, with onlyWhenActive true, the enabled node TRUE and a context set but
			// inactive, wanted is false and the provider is removed. A null enabled node counts as
			// enabled, but a null value on a node does not.
			boolean wanted = context != null && (active || !onlyWhenActive)
					&& (enabledNode == null || Boolean.TRUE.equals(enabledNode.getValue()));
			IV3DViewContext target = wanted ? context : null;
			if (target != registeredIn) {
				if (registeredIn != null) {
					registeredIn.removeComponentProvider(provider);
				}
				registeredIn = target;
				if (target != null) {
					target.addComponentProvider(provider);
				}
			}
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

	void registerComponentProvider(IComponentProvider provider, boolean onlyWhenActive) {
		registerComponentProvider(provider, null, onlyWhenActive);
	}

	void registerComponentProvider(IComponentProvider provider, IBooleanNode enabledNode, boolean onlyWhenActive) {
		Entry entry = new Entry(provider, enabledNode, onlyWhenActive);
		entries.add(entry);
		// Registers the provider at once if the current state allows it, instead of waiting for
		// the next change.
		entry.update();
	}
}
