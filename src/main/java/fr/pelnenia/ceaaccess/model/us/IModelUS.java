package fr.pelnenia.ceaaccess.model.us;

/**
 * Ultrasonic acquisition model: positions of the grid and the control offsets of the specimen.
 */
public interface IModelUS {

	double getIncrement(int numLig);

	double getPasIncrement();

	double getBalayage(int numLig, int numRaf);

	int getNbBalayages(int numLig);

	double getPasBalayage();

	double getAngle(int numTir);

	boolean isTOFDModel();

	/**
	 * @return x, y, z offsets of the control in mm
	 */
	double[] getCartesianControlOffsets();

	/**
	 * @return r (mm), y (mm), theta (degrees) offsets of the control
	 */
	double[] getCylindricalControlOffsets();
}
