package fr.pelnenia.visudck.core.ui;

/**
 * Edits the regions of interest of a view from the contexts it is given.
 * @param <M> the editor manager
 * @param <C> the region contexts
 */
public class RoiEditorController<M, C> {
}
