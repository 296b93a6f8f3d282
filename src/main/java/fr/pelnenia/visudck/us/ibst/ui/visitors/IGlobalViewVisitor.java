/*
 * Adds to the generic view visitor one callback for each IBST view kind: 2D scans, specimen scans
 * and specimen sections.
 */
package fr.pelnenia.visudck.us.ibst.ui.visitors;

import fr.pelnenia.visudck.core.ui.visitors.IViewVisitor;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;
import fr.pelnenia.visudck.us.ibst.ui_new.ASpecimenScan;

/**
 * Visits the views of IBST data.
 */
public interface IGlobalViewVisitor extends IViewVisitor {

	void visitScan2D(AScan2D scan);

	void visitSpecimenScan(ASpecimenScan scan);

	void visitSectionScan(ASpecimenScan.Section scan);
}
