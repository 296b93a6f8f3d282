package fr.pelnenia.visudck.us.ibst.data;

import fr.pelnenia.civavisu.mt.common.algo.Cell;
import fr.pelnenia.civavisu.mt.common.algo.IShape;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.visudck.us.ibst.graph.IAlgoResult;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValuedInstance;
import fr.pelnenia.xtools.dn.ValuedInstance;

import java.awt.geom.Point2D;

/**
 * The data of the cell that a scan's image shows under a point, valued null when it shows none there.
 */
public final class CellDataNode extends AInstanceNode<IValuedInstance<ICellData>> {

	private final IROValueNode<IAlgoResult> algoResultNode;

	private final IROValueNode<Double> xNode;

	private final IROValueNode<Double> yNode;

	private CellDataNode(IROValueNode<IAlgoResult> algoResultNode, IROValueNode<Double> xNode, IROValueNode<Double> yNode) {
		this.algoResultNode = algoResultNode;
		this.xNode = xNode;
		this.yNode = yNode;
		listenTo(algoResultNode);
		listenTo(xNode);
		listenTo(yNode);
	}

	/**
	 * @param xNode the user x of the point in the scan, yNode its y
	 */
	public static CellDataNode buildCartesianCellDataNode(IROValueNode<IAlgoResult> algoResultNode, IROValueNode<Double> xNode,
			IROValueNode<Double> yNode) {
		return new CellDataNode(algoResultNode, xNode, yNode);
	}

	@Override
	protected IValuedInstance<ICellData> newInstance() {
		IAlgoResult res = algoResultNode.getValue();
		ICellData data = null;
		if (res != null && xNode.getValue() != null && yNode.getValue() != null) {
			Point2D p = res.getCoordContext().getUser2DrawTransform().transform(
					new Point2D.Double(xNode.getValue(), yNode.getValue()), null);
			int i = (int) Math.floor(p.getX());
			int j = (int) Math.floor(p.getY());
			if (res.getResult() != null && i >= 0 && j >= 0 && i < res.getGrid().getWidth() && j < res.getGrid().getHeight()) {
				data = getShownData(res, i, j);
			}
		}
		return new ValuedInstance<ICellData>(data);
	}

	/**
	 * @return the data that the image shows at the pixel (i, j): of the shot that maxIds gives there, that of the
	 *         cell of largest amplitude whose kernel covers the pixel
	 */
	private static ICellData getShownData(IAlgoResult res, int i, int j) {
		int id = res.getResult().getMaxIds()[j * res.getGrid().getWidth() + i];
		ICellData data = null;
		for (Cell<? extends ICellData> cell : res.getGrid().getCells()) {
			IShape kernel = cell.getKernel();
			boolean covers = kernel != null ? kernel.contains(i - cell.getI(), j - cell.getJ())
					: i == cell.getI() && j == cell.getJ();
			if (covers && cell.getData().getIndex() == id
					&& (data == null || Math.abs(cell.getData().getAmplitude()) > Math.abs(data.getAmplitude()))) {
				data = cell.getData();
			}
		}
		return data;
	}
}
