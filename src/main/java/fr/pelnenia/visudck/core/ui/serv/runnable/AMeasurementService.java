package fr.pelnenia.visudck.core.ui.serv.runnable;

/**
 * Adds a measure graphic to a view.
 */
public abstract class AMeasurementService extends ARunnableService {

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
}
