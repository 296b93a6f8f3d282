package fr.pelnenia.xtools.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A property change support that holds its listeners weakly: a listener nobody else keeps is
 * dropped. Transactions are announced to the listeners by the "openTransaction" and
 * "closeTransaction" events; the events fired in between are delivered at once.
 */
public class WeakPropertyChangeSupport {

	private final Object source;

	private final List<Entry> entries = new ArrayList<>();

	private static final class Entry {
		final WeakReference<PropertyChangeListener> ref;
		final String property;

		Entry(PropertyChangeListener listener, String property) {
			ref = new WeakReference<>(listener);
			this.property = property;
		}
	}

	public WeakPropertyChangeSupport(Object source) {
		this.source = source;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		addPropertyChangeListener(null, listener);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		if (listener != null) {
			entries.add(new Entry(listener, property));
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		removePropertyChangeListener(null, listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			if (e.ref.get() == listener && Objects.equals(e.property, property)) {
				entries.remove(i);
				return;
			}
		}
	}

	/**
	 * An event whose old and new values are equal and not null is not fired.
	 */
	public void firePropertyChange(PropertyChangeEvent evt) {
		Object oldValue = evt.getOldValue();
		if (oldValue != null && oldValue.equals(evt.getNewValue())) {
			return;
		}
		String property = evt.getPropertyName();
		for (PropertyChangeListener l : live(property)) {
			l.propertyChange(evt);
		}
	}

	public void openTransaction() {
		firePropertyChange(new PropertyChangeEvent(source, "openTransaction", null, null));
	}

	public void closeTransaction() {
		firePropertyChange(new PropertyChangeEvent(source, "closeTransaction", null, null));
	}

	public boolean hasListeners() {
		return !live(null).isEmpty();
	}

	public boolean hasListeners(String property) {
		return !live(property).isEmpty();
	}

	/**
	 * @return the live listeners, or null when there are none
	 */
	public PropertyChangeListener[] getListenerList() {
		List<PropertyChangeListener> list = live(null);
		return list.isEmpty() ? null : list.toArray(new PropertyChangeListener[list.size()]);
	}

	/**
	 * The live listeners of a property, those of every property included; with a null property,
	 * all the live listeners. Dropped listeners are purged on the way.
	 */
	private List<PropertyChangeListener> live(String property) {
		List<PropertyChangeListener> res = new ArrayList<>();
		entries.removeIf(e -> e.ref.get() == null);
		for (Entry e : entries) {
			PropertyChangeListener l = e.ref.get();
			if (l != null && (property == null || e.property == null || property.equals(e.property))) {
				res.add(l);
			}
		}
		return res;
	}
}
