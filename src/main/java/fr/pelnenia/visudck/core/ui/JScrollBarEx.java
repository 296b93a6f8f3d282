/*
 * A Swing scroll bar used as an IScrollBar; JScrollBar already provides the other interface
 * methods.
 */
package fr.pelnenia.visudck.core.ui;

import java.awt.Component;

import javax.swing.JScrollBar;

public class JScrollBarEx extends JScrollBar implements IScrollBar {

	private static final long serialVersionUID = 1L;

	public JScrollBarEx(int orientation) {
		super(orientation);
	}

	@Override
	public Component getComponent() {
		return this;
	}
}
