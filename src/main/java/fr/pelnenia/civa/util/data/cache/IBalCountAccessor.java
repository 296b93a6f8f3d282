package fr.pelnenia.civa.util.data.cache;

/**
 * The scan (rafale) count of an increment line, by its index from 0.
 */
public interface IBalCountAccessor {

	int getBalCount(int iInc);
}
