package fr.pelnenia.visudck.us.ibst.dnd;

import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.visudck.us.ibst.graph.ScanGrPartProviderFactory;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.visudck.us.ibst.ui.superposition.IbstScanSuperMgr;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

/**
 * A scan dragged out of a specimen view: a background copy of it, to lay over another view of its
 * plane, of the data it displays when it is one of those offered, else of the first offered.
 */
public class SpecimenViewScanTransferable implements Transferable {

	public static final DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
			+ IbstScanSuperMgr.GraphInfo.class.getName(), "scan");

	private final EIbstTypeView typeView;

	private final ScanGrPartProviderFactory partProviderFactory;

	private final IROValueNode<DisplayedData> displayedDataNode;

	private final DisplayedData[] offered;

	/**
	 * The threshold and the context are those of the factory's nodes.
	 */
	public SpecimenViewScanTransferable(EIbstTypeView typeView, IIbstViewContext ctx, ScanGrPartProviderFactory partProviderFactory,
			IDoubleNode seuilNode, IROValueNode<DisplayedData> displayedDataNode, DisplayedData[] offered) {
		this.typeView = typeView;
		this.partProviderFactory = partProviderFactory;
		this.displayedDataNode = displayedDataNode;
		this.offered = offered;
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
		DisplayedData data = Arrays.asList(offered).contains(displayedDataNode.getValue()) ? displayedDataNode.getValue()
				: offered[0];
		final GrObj part = partProviderFactory.build(data);
		return new IbstScanSuperMgr.GraphInfo() {

			@Override
			public GrObj getGrObj() {
				return part;
			}

			@Override
			public EIbstTypeView getTypeView() {
				return typeView;
			}
		};
	}
}
