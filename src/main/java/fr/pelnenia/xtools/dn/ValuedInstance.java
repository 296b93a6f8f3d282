/*
 * Holds a value fixed at construction; its getValue never throws, unlike the interface allows.
 */
package fr.pelnenia.xtools.dn;

public class ValuedInstance<T> implements IValuedInstance<T> {

	private final T value;

	public ValuedInstance(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}
}
