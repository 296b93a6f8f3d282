package fr.pelnenia.civa.util.data.signals;

/**
 * A sampled A-scan. Sample numbers are absolute: the first stored sample is getEchNumStart(), at
 * time getTStart().
 */
public interface ISignal {

	boolean isDefined();

	int getLength();

	double getTStart();

	int getEchNumStart();

	double getDt();

	EnumNativeType getNativeType();
}
