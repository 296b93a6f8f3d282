package fr.pelnenia.civa.util.data.signals;

/**
 * A pooled iterator, inactive once released to its pool.
 */
public interface IEchIteratorActivable {

	void setActive(boolean active);
}
