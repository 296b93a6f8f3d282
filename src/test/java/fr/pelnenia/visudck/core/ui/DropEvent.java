/*
 * Drop event built on a component's own drop target that serves the given data. Instead of acting
 * on a drag session, it records in public flags whether the handler accepted it, rejected it or
 * completed it.
 */
package fr.pelnenia.visudck.core.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;

/**
 * A copy drop of data on a component's drop target, as the user's mouse makes it.
 */
public class DropEvent extends DropTargetDropEvent {

	private static final long serialVersionUID = 1L;

	private final Transferable data;
	public boolean accepted = false;
	public boolean rejected = false;
	public boolean completed = false;

	public DropEvent(Component target, Transferable data) {
		// The target must already have a drop target; otherwise getDropTarget() returns null and
		// this line throws. The drop is located at (0, 0), and copy is both the source action and
		// the drop action.
		super(target.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
		this.data = data;
	}

	@Override
	public DataFlavor[] getCurrentDataFlavors() {
		return data.getTransferDataFlavors();
	}

	@Override
	public Transferable getTransferable() {
		return data;
	}

	@Override
	public void acceptDrop(int action) {
		// Only sets the flag; the requested action is ignored.
		accepted = true;
	}

	@Override
	public void rejectDrop() {
		rejected = true;
	}

	@Override
	public void dropComplete(boolean success) {
		// Holds the success value passed by the handler; it stays false if dropComplete is never
		// called.
		completed = success;
	}
}
