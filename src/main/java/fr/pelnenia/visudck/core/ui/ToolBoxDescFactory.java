package fr.pelnenia.visudck.core.ui;

import java.awt.Component;

public final class ToolBoxDescFactory {

	private ToolBoxDescFactory() {
	}

	/**
	 * A tool box without a title of its own: the host names it after its key.
	 */
	public static AViewControl.IToolBoxDesc build(Component component) {
		return build(component, null);
	}

	public static AViewControl.IToolBoxDesc build(final Component component, final String title) {
		return new AViewControl.IToolBoxDesc() {

			public Component getComponent() {
				return component;
			}

			public String getTitle() {
				return title;
			}
		};
	}
}
