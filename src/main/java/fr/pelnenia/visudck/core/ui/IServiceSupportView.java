package fr.pelnenia.visudck.core.ui;

/**
 * A view offering services whose graphic edition must stop before one of them runs.
 */
public interface IServiceSupportView {

	void stopGrObjEdition();
}
