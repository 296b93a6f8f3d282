/*
 * run and isAvailable are final and delegate to addMeasure and isMeasurementAvailable, so a
 * subclass supplies only those two and registers each new measure's manager through
 * setCurrentMeasureGrObjManager.
 */
package fr.pelnenia.visudck.core.ui.serv.runnable;

import fr.pelnenia.visudck.core.graph.measure.MeasureGrObjUtil;

/**
 * Adds a measure graphic to a view. A new measure replaces the current one.
 */
public abstract class AMeasurementService extends ARunnableService {

	private MeasureGrObjUtil.MeasureGrObjManager currentMeasureGrObjManager = null;

	public abstract boolean isMeasurementAvailable();

	public abstract void addMeasure();

	@Override
	public final boolean isAvailable() {
		return isMeasurementAvailable();
	}

	@Override
	public final void run() {
		addMeasure();
	}

	protected void setCurrentMeasureGrObjManager(MeasureGrObjUtil.MeasureGrObjManager manager) {
		// Calls remove on the previous manager before keeping the new one, so at most one measure
		// is held here; passing null removes the current one and leaves none.
		if (currentMeasureGrObjManager != null) {
			currentMeasureGrObjManager.remove();
		}
		currentMeasureGrObjManager = manager;
	}
}
