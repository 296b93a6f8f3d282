package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.ceaaccess.model.EUnit;
import fr.pelnenia.ceaaccess.model.us.IModelUS;
import fr.pelnenia.civavisu.core.util.UserFrame3D;

/**
 * The service adapter through which one IBST source is read: the grid, the signals of each cell
 * and the specimen. Levels are numbered from 0. Any read may be interrupted.
 */
public interface IIBSTServiceAdapter {

	IModelUS getModel() throws InterruptedException;

	int getNbLigne() throws InterruptedException;

	int getNbRafale(int numLig) throws InterruptedException;

	int getNbSequence() throws InterruptedException;

	int getNbTir() throws InterruptedException;

	EUnit getIncrementUnite() throws InterruptedException;

	EUnit getBalayageUnite() throws InterruptedException;

	boolean hasAngle() throws InterruptedException;

	/**
	 * @return the electronic increment offset of a sequence
	 */
	double getDeltaIncElec(int numSeq) throws InterruptedException;

	/**
	 * @return the electronic scan offset of a sequence
	 */
	double getDeltaBalElec(int numSeq) throws InterruptedException;

	int[] getCorrespondingCursors(int[] displayedCursor) throws InterruptedException;

	int[] getCorrespondingCursorsInv(int[] realCursor) throws InterruptedException;

	boolean hasSommes();

	boolean hasVoies();

	boolean hasPeaks();

	int getNbVoies(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	double getTpsMin() throws InterruptedException;

	double getDt() throws InterruptedException;

	int getNbEch() throws InterruptedException;

	int getFirstEchNum() throws InterruptedException;

	/**
	 * @return the samples of the sum signal of a shot, zeros when it was not recorded
	 */
	double[] getSomme(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	double[] getVoie(int numLig, int numRaf, int numSeq, int numTir, int numVoi) throws InterruptedException;

	/**
	 * @return the peak amplitude and its time of flight; 0 and NaN when not recorded
	 */
	double[] getPeak(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	/**
	 * @return NaN when the shot has no synchronisation event
	 */
	double getTpsEvtSync(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	double getMaxSigValue() throws InterruptedException;

	double getMinSigValue() throws InterruptedException;

	double getAmpReference() throws InterruptedException;

	UserFrame3D getUserBounds() throws InterruptedException;

	/**
	 * @return the control frame at a grid position: origin, then the three axes (12 values)
	 */
	double[] getRepereControle(int numLig, int numRaf) throws InterruptedException;

	/**
	 * @return null for a plane specimen
	 */
	GeomCylindr getGeomCylindr();

	void close();

	boolean isClosed();
}
