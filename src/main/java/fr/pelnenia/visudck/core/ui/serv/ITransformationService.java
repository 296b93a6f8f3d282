package fr.pelnenia.visudck.core.ui.serv;

import fr.pelnenia.civavisu.core.ui.ITransformable;

/**
 * The transformations of a view: rotations and mirrors of its drawing.
 */
public interface ITransformationService extends ITransformable {
}
