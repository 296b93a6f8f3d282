/*
 * Visitor over double signals, with one case for contiguous storage.
 */
package fr.pelnenia.civa.util.data.signals;

public interface IDoubleSignalVisitor {

	void visit(IContiguousDoubleSignal signal);
}
