package fr.pelnenia.v3d.base.properties;

import fr.pelnenia.v3d.base.services.IRepresentationModifiable;

import java.beans.PropertyChangeListener;

/**
 * The display properties of a 3D object. Each change fires the event "V3d_visible_changed",
 * "V3d_opacity_changed", "V3d_highlighted_changed", "V3d_interactive_changed" or
 * "V3d_representation_changed" to listeners held weakly.
 */
public interface IV3DProperties extends IRepresentationModifiable {

	void addWeakPropertyChangeListener(PropertyChangeListener listener);

	void removeWeakPropertyChangeListener(PropertyChangeListener listener);

	boolean isVisible();

	void setVisible(boolean visible);

	double getOpacity();

	void setOpacity(double opacity);

	boolean isHighlighted();

	void setHighlighted(boolean highlighted);

	boolean isInteractive();

	void setInteractive(boolean interactive);
}
