package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.util.Flags;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessorIterator;
import fr.pelnenia.tdsalgo.Signal;

/**
 * The signals of an IBST source: a sum A-scan per shot (sommes), A-scans per channel (voies), or
 * only a peak amplitude and time of flight per shot (peaks), which then take precedence. Sample 0
 * is at getTpsMin(), samples are getDt() apart.
 */
public interface IIbstSignalDataPart {

	/**
	 * @return true when full sum signals can be read
	 */
	boolean hasSignals();

	boolean hasSommes() throws InterruptedException;

	boolean hasVoies() throws InterruptedException;

	boolean hasPeaks() throws InterruptedException;

	int getNbVoies(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	double getTpsMin() throws InterruptedException;

	double getTpsMax() throws InterruptedException;

	double getDt() throws InterruptedException;

	int getNbEch() throws InterruptedException;

	int getFirstEchNum() throws InterruptedException;

	Signal getSignal(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	double getAbsMaxTir(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	double getTpsMaxTir(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	/**
	 * @return the time of the synchronisation event of a shot, NaN when there is none
	 */
	double getTimeOfSyncEvt(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	IDataAccessorIterator getDataAccessorIterator(IDomainDefinition domaine, Flags flags, int typeOnde)
			throws InterruptedException;
}
