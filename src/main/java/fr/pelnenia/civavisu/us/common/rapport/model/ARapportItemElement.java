package fr.pelnenia.civavisu.us.common.rapport.model;

/**
 * An element of a report item holding a list of them, such as a row of an indication table.
 *
 * @param <T> the type of the element's value
 */
public abstract class ARapportItemElement<T> {
}
