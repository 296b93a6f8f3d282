package fr.pelnenia.civa.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An active state change, with the objects it went through, the first one being where it started.
 */
public class ActiveEvt {

	private final boolean active;

	private final List<Object> sources = new ArrayList<>();

	public ActiveEvt(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public void addSource(Object source) {
		sources.add(source);
	}

	public List<Object> getSources() {
		return sources;
	}
}
