package fr.pelnenia.visudck.core.graph.roi;

import java.awt.Shape;

import fr.pelnenia.civavisu.core.roi.data.ERoi;

/**
 * A region of interest: its type and its shape in user coordinates.
 */
public interface IRoiInstance {

	ERoi getTypeRoi();

	Shape getShape();
}
