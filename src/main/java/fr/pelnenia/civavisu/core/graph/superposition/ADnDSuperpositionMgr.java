package fr.pelnenia.civavisu.core.graph.superposition;

import fr.pelnenia.civavisu.core.graph.IGr2dObjInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The objects laid over a view, each one dropped on it in the flavour the manager accepts. Each
 * change of the set fires "SetChange" with the old and new sets as IGr2dObjInfo arrays.
 */
public abstract class ADnDSuperpositionMgr<I extends IGr2dObjInfo> {

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private final List<I> grObjInfos = new ArrayList<I>();

	private final DataFlavor flavor;

	protected ADnDSuperpositionMgr(DataFlavor flavor) {
		this.flavor = flavor;
	}

	/**
	 * @return the object to lay over the view for the dropped data, or null to refuse it
	 */
	protected abstract I buildGrObjInfo(Object data);

	/**
	 * @return ACTION_COPY when one of the flavours is the accepted one, otherwise ACTION_NONE
	 */
	public int canAccept(DataFlavor[] flavors) {
		return Arrays.asList(flavors).contains(flavor) ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_NONE;
	}

	/**
	 * Accepts the drop, adds the object built from its data and completes it.
	 */
	public void acceptDrop(DropTargetDropEvent dtde) {
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		I info = null;
		try {
			info = buildGrObjInfo(dtde.getTransferable().getTransferData(flavor));
		} catch (UnsupportedFlavorException | IOException e) {
			info = null;
		}
		if (info != null) {
			addGrObjInfo(info);
		}
		dtde.dropComplete(info != null);
	}

	public void addGrObjInfo(I info) {
		IGr2dObjInfo[] old = getGrObjInfos();
		grObjInfos.add(info);
		pcs.firePropertyChange("SetChange", old, getGrObjInfos());
	}

	public void removeGrObjInfo(I info) {
		IGr2dObjInfo[] old = getGrObjInfos();
		if (grObjInfos.remove(info)) {
			pcs.firePropertyChange("SetChange", old, getGrObjInfos());
		}
	}

	public IGr2dObjInfo[] getGrObjInfos() {
		return grObjInfos.toArray(new IGr2dObjInfo[grObjInfos.size()]);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}
}
