package fr.pelnenia.visudck.us.ibst.ui_new.serv;

/**
 * Moves the index cursors of a specimen view's context to the shot and sample shown under its
 * specimen cursors.
 */
public interface ISynchronizeCursorsService {

	void synchronizeCursors();
}
