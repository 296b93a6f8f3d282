package fr.pelnenia.visudck.us.ibst.ui.factories;

import fr.pelnenia.civavisu.core.graph.curseur.serv.ABiStandardCursor;

/**
 * Builds the cursors of a view on its two axis quantities.
 */
public interface IBiStandardCursorFactory {

	ABiStandardCursor buildCursors(int[] axisQtes);
}
