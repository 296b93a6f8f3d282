package fr.pelnenia.civavisu.us.ibst.session;

/**
 * The base of the view descriptions a view hands to the services of its context.
 */
public abstract class AIbstViewParam implements IIbstViewParam {
}
