package fr.pelnenia.visudck.core.ui;

import fr.pelnenia.civavisu.core.ui.CvView;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * An auxiliary view beside a main one: it takes its graphics at any time, and is shown and
 * handles events only while active.
 */
public class CvLazyView extends ACvViewPanel {

	private static final long serialVersionUID = 1L;

	public CvLazyView() {
		super(new CvView(null), new BorderLayout());
		add(view, BorderLayout.CENTER);
		setPreferredSize(new Dimension(150, 150));
	}

	public void setActive(boolean active) {
		view.setActive(active);
		setVisible(active);
	}
}
