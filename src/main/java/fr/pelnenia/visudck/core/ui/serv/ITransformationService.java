package fr.pelnenia.visudck.core.ui.serv;

/**
 * The service key of a view's transformations (rotations, mirrors, zoom).
 */
public interface ITransformationService {
}
