package fr.pelnenia.civavisu.us.ibst.ui;

/**
 * A view of IBST data that visitors of views visit.
 */
public interface IIbstViewVisitor {
}
