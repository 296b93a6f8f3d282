package fr.pelnenia.visudck.core.ui.serv;

import fr.pelnenia.civavisu.core.ui.ctbl.ColTblView;
import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.core.ui.CvMultiView;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportService;

/**
 * Writes the image of a control, its view and its colour bar when shown, to a file.
 */
public class CvScrolledViewImageExportService extends AImageExportService {

	public CvScrolledViewImageExportService(AViewControl view, CvMultiView cvView, ColTblView rampColorPanel) {
		super(view);
	}
}
