package fr.pelnenia.civavisu.core.util;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A panel showing its components on one line, from the leading edge.
 */
public class LinePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public LinePanel(Component... components) {
		super(new FlowLayout(FlowLayout.LEADING));
		for (Component c : components) {
			add(c);
		}
	}
}
