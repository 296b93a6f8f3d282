package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.ceaaccess.model.EUnit;
import fr.pelnenia.ceaaccess.model.us.IModelUS;
import fr.pelnenia.civavisu.core.util.UserFrame3D;
import fr.pelnenia.civavisu.src.ibst.util.IBSTIndices;
import fr.pelnenia.visudck.core.data.IIndexationTool;

/**
 * One inspection data source: its grid, its signals and the specimen it was acquired on. The
 * reference values are those of the source itself, before any time offset or calibration.
 */
public interface IIBSTSrc extends IIbstGridPart, IIbstSignalDataPart, IIbstCachePart {

	IModelUS getModel() throws InterruptedException;

	EUnit getUniteIncrement() throws InterruptedException;

	EUnit getUniteBalayage() throws InterruptedException;

	double getIncrementMin() throws InterruptedException;

	double getIncrementMax() throws InterruptedException;

	double getBalayageMax() throws InterruptedException;

	double getTpsMinReference() throws InterruptedException;

	double getTpsMaxReference() throws InterruptedException;

	double getMaxSigValue() throws InterruptedException;

	double getMinSigValue() throws InterruptedException;

	double getAmpReference() throws InterruptedException;

	UserFrame3D getUserBounds() throws InterruptedException;

	UserFrame3D getUserBoundsReference() throws InterruptedException;

	/**
	 * @return the control frame at a grid position: origin, then the three axes (12 values)
	 */
	double[] getRepereControle(int numLig, int numRaf) throws InterruptedException;

	boolean isCylindricGeometry();

	/**
	 * @return null for a plane specimen
	 */
	GeomCylindr getGeomCylindr();

	/**
	 * @return the decoder of the shot indices: the shots of the earlier lines, then
	 *         (rafale * nbSequence + sequence) * nbTir + tir; the voie is 0, that of the sum signal
	 */
	IIndexationTool<IBSTIndices> getIndexationTool();
}
