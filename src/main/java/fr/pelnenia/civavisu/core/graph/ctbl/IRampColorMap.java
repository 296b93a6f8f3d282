package fr.pelnenia.civavisu.core.graph.ctbl;

import fr.pelnenia.xtools.geom.g1d.Interval;

import java.awt.image.IndexColorModel;

/**
 * A palette laid on a ramp of values inside a domain.
 */
public interface IRampColorMap {

	/**
	 * SYMETRIC: values from 0 to the domain max. ANTISYMETRIC: values centred on 0, the ramp
	 * bounds being distances from the centre. LINEAR: values from the domain min to its max.
	 */
	enum RampShape {
		SYMETRIC, ANTISYMETRIC, LINEAR
	}

	Interval getDomain();

	Interval getRamp();

	RampShape getRampShape();

	/**
	 * @return the base palette
	 */
	IndexColorModel getIndexColorModel();
}
