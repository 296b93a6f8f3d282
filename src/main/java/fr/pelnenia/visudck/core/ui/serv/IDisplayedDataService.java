package fr.pelnenia.visudck.core.ui.serv;

/**
 * The service of a view that chooses the data its image shows.
 */
public interface IDisplayedDataService {

	enum DisplayedData {
		AMPLITUDE, PROFONDEUR, TEMPS_VOL
	}

	DisplayedData getDataType();

	void setDataType(DisplayedData type);
}
