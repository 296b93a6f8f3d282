package fr.pelnenia.visudck.core.ui;

/**
 * The data board beside a view: tabs (boards) keyed by name.
 */
public interface IServiceUI {

	String getSelectedBoard();

	void setSelectedBoard(String key);

	void setEnabledBoard(boolean enabled, String key);
}
