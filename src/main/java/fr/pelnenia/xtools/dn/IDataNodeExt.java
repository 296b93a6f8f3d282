package fr.pelnenia.xtools.dn;

/**
 * An IDataNode with an optional name and a validity state.
 */
public interface IDataNodeExt extends IDataNode {

	String getName();

	void setName(String name);

	boolean isValid();
}
