package fr.pelnenia.civavisu.src.ibst;

/**
 * The acquisition grid of an IBST source: lines (mechanical increments), rafales (mechanical scan
 * positions of a line), sequences and tirs. Levels are given by numbers, each starting at its
 * first number; every line has its own first rafale number.
 */
public interface IIbstGridPart {

	int getNbLigne();

	int getNbRafale(int numLig);

	int getNbSequence();

	int getNbTir();

	int getFirstLigneNum() throws InterruptedException;

	int getFirstRafaleNum(int numLig) throws InterruptedException;

	int getFirstSequenceNum() throws InterruptedException;

	int getFirstTirNum() throws InterruptedException;

	double getIncrement(int numLig) throws InterruptedException;

	double getBalayage(int numLig, int numRaf) throws InterruptedException;

	double getBalayageMin() throws InterruptedException;

	int getNumRafale(int numLig, double balayage) throws InterruptedException;

	double getPasIncrementMecanique();

	boolean hasAngle() throws InterruptedException;

	/**
	 * @return the angle of a tir, in degrees
	 */
	double getAngle(int numTir) throws InterruptedException;

	double getPasBalayageMecanique();

	boolean isConcatenation();

	/**
	 * @return the real indexes of displayed ones; twin, when given, receives a copy
	 */
	int[] getRealIndexes(int[] display, int[] twin);
}
