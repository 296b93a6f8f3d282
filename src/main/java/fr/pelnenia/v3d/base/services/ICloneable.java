package fr.pelnenia.v3d.base.services;

/**
 * What the owner of an object copies when asked to copy and freeze it.
 */
public interface ICloneable {
}
