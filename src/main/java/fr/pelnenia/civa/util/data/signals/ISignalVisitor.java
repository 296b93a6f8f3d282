/*
 * Visitor over signals; contiguous double signals are its only case.
 */
package fr.pelnenia.civa.util.data.signals;

public interface ISignalVisitor {

	void visit(IContiguousDoubleSignal signal);
}
