/*
 * Holds the five display settings of an object in plain fields and reports every setter call to
 * listeners through a WeakPropertyChangeSupport. Each setter keeps the old value, stores the new
 * one, then fires an event named after the property with both values.
 */
package fr.pelnenia.v3d.base.properties;

import fr.pelnenia.xtools.util.WeakPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Properties of a visible, opaque surface, neither highlighted nor interactive at first.
 */
public class V3DProperties implements IV3DProperties {

	/**
	 * Listeners go through this support object, so they are kept weakly as IV3DProperties states.
	 */
	private final WeakPropertyChangeSupport pcs = new WeakPropertyChangeSupport(this);

	private boolean visible = true;
	private double opacity = 1.0;
	private boolean highlighted = false;
	private boolean interactive = false;
	private Representation representation = Representation.SURFACE;

	@Override
	public void addWeakPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	@Override
	public void removeWeakPropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	private void fire(String name, Object oldValue, Object newValue) {
		pcs.firePropertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		// The old value is read before the field is overwritten so that listeners get both values;
		// setting the same value still calls fire.
		boolean old = this.visible;
		this.visible = visible;
		fire("V3d_visible_changed", old, visible);
	}

	@Override
	public double getOpacity() {
		return opacity;
	}

	@Override
	public void setOpacity(double opacity) {
		// Opacity is stored as given; no range is enforced here.
		double old = this.opacity;
		this.opacity = opacity;
		fire("V3d_opacity_changed", old, opacity);
	}

	@Override
	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		boolean old = this.highlighted;
		this.highlighted = highlighted;
		fire("V3d_highlighted_changed", old, highlighted);
	}

	@Override
	public boolean isInteractive() {
		return interactive;
	}

	@Override
	public void setInteractive(boolean interactive) {
		boolean old = this.interactive;
		this.interactive = interactive;
		fire("V3d_interactive_changed", old, interactive);
	}

	@Override
	public Representation getRepresentation() {
		return representation;
	}

	@Override
	public void setRepresentation(Representation representation) {
		Representation old = this.representation;
		this.representation = representation;
		fire("V3d_representation_changed", old, representation);
	}
}
