package fr.pelnenia.civavisu.us.ibst.ui;

/**
 * A view of IBST data.
 */
public interface IIbstView {
}
