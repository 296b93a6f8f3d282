package fr.pelnenia.visudck.core.ui.serv;

import fr.pelnenia.civavisu.core.ui.ctbl.ColTblView;
import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.core.ui.CvMultiView;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportToReportService;

/**
 * Adds the image of a control, its view and its colour bar when shown, to the report.
 */
public class CvScrolledViewImageExportToReportService extends AImageExportToReportService {

	public CvScrolledViewImageExportToReportService(AViewControl view, CvMultiView cvView, ColTblView rampColorPanel) {
		super(view);
	}
}
