package fr.pelnenia.common.util.units;

/**
 * A unit that converts raw values to displayed ones and back.
 */
public interface IUnit {

	String getName();

	double getDisplayed(double raw);

	double getRaw(double displayed);
}
