package fr.pelnenia.civavisu.core.graph.curseur;

/**
 * The side of its anchor a label is drawn on.
 */
public enum EPositionLabel {
	POSITION_LABEL_UP, POSITION_LABEL_DOWN, POSITION_LABEL_LEFT, POSITION_LABEL_RIGHT
}
