/*
 * An object that can be removed through its delete method.
 */
package fr.pelnenia.v3d.base.services;

public interface IDeletable {

	void delete();
}
