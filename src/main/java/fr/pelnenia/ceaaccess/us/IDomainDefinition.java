package fr.pelnenia.ceaaccess.us;

/**
 * A domain of the acquisition grid, given by absolute numbers: a start and a count per level. The
 * scan (rafale) range may differ per increment line.
 */
public interface IDomainDefinition {

	int getStartIncMec() throws InterruptedException;

	int getNbIncMec() throws InterruptedException;

	int getStartBalMec(int numIncMec) throws InterruptedException;

	int getNbBalMec(int numIncMec) throws InterruptedException;

	int getStartBalElec() throws InterruptedException;

	int getNbBalElec() throws InterruptedException;

	int getStartTir() throws InterruptedException;

	int getNbTir() throws InterruptedException;

	int getStartChannel() throws InterruptedException;

	int getNbChannels() throws InterruptedException;

	/**
	 * @return the number of elements an iterator over the domain returns
	 */
	int getAllTirsCount() throws InterruptedException;
}
