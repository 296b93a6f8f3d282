package fr.pelnenia.visudck.us.ibst.dnd;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * The volume of a section dragged out of its view: the spot of one acquisition around the
 * cursors, as the intervals of its three axes, read when dropped.
 */
public class SpecimenViewVolumeTransferable implements Transferable {

	public static final DataFlavor FLAVOR = new DataFlavor(Interval[].class, "volume");

	private final IROValueNode<Double>[] cursors;

	private final IROValueNode<Double>[] sizes;

	/**
	 * @param c1 the cursor of the first axis, d1 the size of the spot along it; and so on
	 */
	@SuppressWarnings("unchecked")
	public SpecimenViewVolumeTransferable(IIbstViewContext ctx, IROValueNode<Double> c1, IROValueNode<Double> c2,
			IROValueNode<Double> c3, IROValueNode<Double> d1, IROValueNode<Double> d2, IROValueNode<Double> d3) {
		cursors = new IROValueNode[] { c1, c2, c3 };
		sizes = new IROValueNode[] { d1, d2, d3 };
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		Interval[] volume = new Interval[3];
		for (int a = 0; a < 3; a++) {
			volume[a] = new Interval(cursors[a].getValue() - sizes[a].getValue() / 2, cursors[a].getValue() + sizes[a].getValue() / 2);
		}
		return volume;
	}
}
