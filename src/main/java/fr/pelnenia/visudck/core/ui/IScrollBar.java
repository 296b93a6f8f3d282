package fr.pelnenia.visudck.core.ui;

import java.awt.Component;
import java.awt.event.AdjustmentListener;

/**
 * A scroll bar moving the zoomed part of a view inside its whole bounds.
 */
public interface IScrollBar {

	Component getComponent();

	void setValues(int value, int extent, int min, int max);

	int getValue();

	void addAdjustmentListener(AdjustmentListener l);
}
