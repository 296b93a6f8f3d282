package fr.pelnenia.civavisu.us.ibst.data.axis;

/**
 * The axes of IBST data, each with its axis quantity code: index axes of the acquisition, then
 * the specimen axes (r and theta around the y axis).
 */
public enum EIbstAxis {
	sequence(2), tir(3), voie(4), increment(6), balayage(7), temps(10), xSpecimen(17), ySpecimen(18), zSpecimen(19),
	rSpecimen(20), thetaSpecimen(22);

	final int qte;

	private EIbstAxis(int qte) {
		this.qte = qte;
	}
}
