/*
 * Joins a grid part and a signal-data part built over one service adapter, and forwards each query
 * to one of the three: grid levels and positions to the grid part, signals and samples to the data
 * part, and model, signal range, bounds, frame and geometry straight to the adapter. The grid part
 * is built first because the data part takes it and its iterator reads grid positions from it. No
 * time offset or calibration is applied here, so each reference value equals the current one.
 * getIndexationTool turns a flat shot index back into line, rafale, sequence and tir from the grid
 * sizes.
 */
package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.ceaaccess.model.EUnit;
import fr.pelnenia.ceaaccess.model.us.IModelUS;
import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.util.Flags;
import fr.pelnenia.civavisu.core.util.UserFrame3D;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessorIterator;
import fr.pelnenia.civavisu.src.ibst.util.IBSTIndices;
import fr.pelnenia.visudck.core.data.IIndexationTool;
import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;

/**
 * An IBST source made of the grid and the signal data read through one service adapter.
 */
public class IbstSrc implements IIBSTSrc {

	/**
	 * Kept for the values neither part serves: model, signal range, bounds, frame and geometry.
	 */
	private final IIBSTServiceAdapter adapter;

	private final IbstGridPart grid;

	private final IbstAdapterSignalDataPart data;

	public IbstSrc(IIBSTServiceAdapter adapter) throws UnavailableInstanceException {
		this.adapter = adapter;
		// The grid part must exist before the data part, which is given it.
		grid = new IbstGridPart(adapter);
		data = new IbstAdapterSignalDataPart(grid, adapter);
	}

	@Override
	public int getNbLigne() {
		return grid.getNbLigne();
	}

	@Override
	public int getNbRafale(int numLig) {
		return grid.getNbRafale(numLig);
	}

	@Override
	public int getNbSequence() {
		return grid.getNbSequence();
	}

	@Override
	public int getNbTir() {
		return grid.getNbTir();
	}

	@Override
	public int getFirstLigneNum() throws InterruptedException {
		return grid.getFirstLigneNum();
	}

	@Override
	public int getFirstRafaleNum(int numLig) throws InterruptedException {
		return grid.getFirstRafaleNum(numLig);
	}

	@Override
	public int getFirstSequenceNum() throws InterruptedException {
		return grid.getFirstSequenceNum();
	}

	@Override
	public int getFirstTirNum() throws InterruptedException {
		return grid.getFirstTirNum();
	}

	@Override
	public double getIncrement(int numLig) throws InterruptedException {
		return grid.getIncrement(numLig);
	}

	@Override
	public double getBalayage(int numLig, int numRaf) throws InterruptedException {
		return grid.getBalayage(numLig, numRaf);
	}

	@Override
	public double getBalayageMin() throws InterruptedException {
		return grid.getBalayageMin();
	}

	@Override
	public int getNumRafale(int numLig, double balayage) throws InterruptedException {
		return grid.getNumRafale(numLig, balayage);
	}

	@Override
	public double getPasIncrementMecanique() {
		return grid.getPasIncrementMecanique();
	}

	@Override
	public boolean hasAngle() throws InterruptedException {
		return grid.hasAngle();
	}

	@Override
	public double getAngle(int numTir) throws InterruptedException {
		return grid.getAngle(numTir);
	}

	@Override
	public double getPasBalayageMecanique() {
		return grid.getPasBalayageMecanique();
	}

	@Override
	public boolean isConcatenation() {
		return grid.isConcatenation();
	}

	@Override
	public int[] getRealIndexes(int[] display, int[] twin) {
		return grid.getRealIndexes(display, twin);
	}

	@Override
	public EUnit getUniteIncrement() throws InterruptedException {
		return grid.getUniteIncrement();
	}

	@Override
	public EUnit getUniteBalayage() throws InterruptedException {
		return grid.getUniteBalayage();
	}

	@Override
	public double getIncrementMin() throws InterruptedException {
		return grid.getIncrementMin();
	}

	@Override
	public double getIncrementMax() throws InterruptedException {
		return grid.getIncrementMax();
	}

	@Override
	public double getBalayageMax() throws InterruptedException {
		return grid.getBalayageMax();
	}

	@Override
	public boolean hasSignals() {
		// True only when the adapter has sum signals; channels or peaks alone don't count.
		return data.hasSignals();
	}

	@Override
	public boolean hasSommes() throws InterruptedException {
		return data.hasSommes();
	}

	@Override
	public boolean hasVoies() throws InterruptedException {
		return data.hasVoies();
	}

	@Override
	public boolean hasPeaks() throws InterruptedException {
		return data.hasPeaks();
	}

	@Override
	public int getNbVoies(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		return data.getNbVoies(numLig, numRaf, numSeq, numTir);
	}

	@Override
	public double getTpsMin() throws InterruptedException {
		return data.getTpsMin();
	}

	@Override
	public double getTpsMax() throws InterruptedException {
		return data.getTpsMax();
	}

	@Override
	public double getDt() throws InterruptedException {
		return data.getDt();
	}

	@Override
	public int getNbEch() throws InterruptedException {
		return data.getNbEch();
	}

	@Override
	public int getFirstEchNum() throws InterruptedException {
		return data.getFirstEchNum();
	}

	@Override
	public Signal getSignal(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		return data.getSignal(numLig, numRaf, numSeq, numTir);
	}

	@Override
	public double getAbsMaxTir(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		return data.getAbsMaxTir(numLig, numRaf, numSeq, numTir);
	}

	@Override
	public double getTpsMaxTir(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		return data.getTpsMaxTir(numLig, numRaf, numSeq, numTir);
	}

	@Override
	public double getTimeOfSyncEvt(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		return data.getTimeOfSyncEvt(numLig, numRaf, numSeq, numTir);
	}

	@Override
	public IDataAccessorIterator getDataAccessorIterator(IDomainDefinition domaine, Flags flags, int typeOnde) throws InterruptedException {
		return data.getDataAccessorIterator(domaine, flags, typeOnde);
	}

	@Override
	public IModelUS getModel() throws InterruptedException {
		return adapter.getModel();
	}

	@Override
	public double getMaxSigValue() throws InterruptedException {
		return adapter.getMaxSigValue();
	}

	@Override
	public double getMinSigValue() throws InterruptedException {
		return adapter.getMinSigValue();
	}

	@Override
	public double getAmpReference() throws InterruptedException {
		return adapter.getAmpReference();
	}

	@Override
	public UserFrame3D getUserBounds() throws InterruptedException {
		return adapter.getUserBounds();
	}

	@Override
	public double[] getRepereControle(int numLig, int numRaf) throws InterruptedException {
		return adapter.getRepereControle(numLig, numRaf);
	}

	@Override
	public GeomCylindr getGeomCylindr() {
		return adapter.getGeomCylindr();
	}

	@Override
	public double getTpsMinReference() throws InterruptedException {
		// Equal to getTpsMin, since no time offset is applied in this class.
		return data.getTpsMin();
	}

	@Override
	public double getTpsMaxReference() throws InterruptedException {
		return data.getTpsMax();
	}

	@Override
	public UserFrame3D getUserBoundsReference() throws InterruptedException {
		// The same frame getUserBounds returns, since no calibration is applied here.
		return adapter.getUserBounds();
	}

	@Override
	public boolean isCylindricGeometry() {
		// A source is cylindric exactly when the adapter gives a geometry, as plan specimens give
		// null.
		return adapter.getGeomCylindr() != null;
	}

	@Override
	public void close() {
		// The data part, which reads positions from the grid part, is closed first.
		data.close();
		grid.close();
	}

	@Override
	public boolean isClosed() {
		// Only the grid part's state is reported; close() closes both parts, so both agree after
		// it.
		return grid.isClosed();
	}

	@Override
	public IIndexationTool<IBSTIndices> getIndexationTool() {
		// A new decoder is made per call, and it reads the grid sizes at each decode rather than
		// when it is made.
		return index -> {
			int lig = 0;
			int r = index;
			// Skips whole lines: each line holds nbRafale × nbSequence × nbTir shots, subtracted
			// until the remainder falls inside the current line.
			while (r >= getNbRafale(lig) * getNbSequence() * getNbTir()) {
				r -= getNbRafale(lig++) * getNbSequence() * getNbTir();
			}
			int tir = r % getNbTir();
			r /= getNbTir();
			// Levels are counted from 0, and the voie is 0, that of the sum signal.
			return new IBSTIndices(lig, r / getNbSequence(), r % getNbSequence(), tir, 0);
		};
	}
}
