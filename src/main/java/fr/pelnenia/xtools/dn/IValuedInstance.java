/*
 * A holder of a value whose reading may be interrupted with InterruptedException.
 */
package fr.pelnenia.xtools.dn;

public interface IValuedInstance<T> {

	T getValue() throws InterruptedException;
}
