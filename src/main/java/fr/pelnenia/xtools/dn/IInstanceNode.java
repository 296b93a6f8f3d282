package fr.pelnenia.xtools.dn;

public interface IInstanceNode<T> extends IDataNode {

	/**
	 * @return the instance, or null when it is not available
	 */
	T getInstance();

	boolean isValid();
}
