/*
 * Acts as one contributor made of many: each query walks the children in the order they were added
 * and merges their answers.
 */
package fr.pelnenia.xtools.contrib.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gathers the entries of its child contributors, by key, in the order the children were added;
 * each child is held once.
 */
public class MenuManager<E> implements IMenuContributor<E> {

	private final List<IMenuContributor<E>> children = new ArrayList<IMenuContributor<E>>();

	public void addChild(IMenuContributor<E> child) {
		// contains compares with equals, so a child equal to one already held is skipped and
		// answers only once.
		if (!children.contains(child)) {
			children.add(child);
		}
	}

	public void removeChild(IMenuContributor<E> child) {
		children.remove(child);
	}

	@Override
	public String[] getMenuKeys() {
		// The LinkedHashSet drops keys repeated across children and keeps first-seen order; for
		// example, children giving [a, b] and [b, c] yield [a, b, c].
		Set<String> keys = new LinkedHashSet<String>();
		for (IMenuContributor<E> child : children) {
			String[] k = child.getMenuKeys();
			if (k != null) {
				keys.addAll(Arrays.asList(k));
			}
		}
		// An empty merge is returned as null, as the interface allows, and this includes having no
		// children; getMenuActions below does the same.
		return keys.isEmpty() ? null : keys.toArray(new String[keys.size()]);
	}

	@Override
	public IMenuAction[] getMenuActions(String key, E param) {
		List<IMenuAction> actions = new ArrayList<IMenuAction>();
		for (IMenuContributor<E> child : children) {
			IMenuAction[] a = child.getMenuActions(key, param);
			if (a != null) {
				actions.addAll(Arrays.asList(a));
			}
		}
		return actions.isEmpty() ? null : actions.toArray(new IMenuAction[actions.size()]);
	}
}
