package fr.pelnenia.civavisu.mt.common.filling;

import fr.pelnenia.civavisu.mt.common.algo.Cell;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.mt.common.algo.IShape;

import java.awt.Rectangle;
import java.util.function.BiPredicate;

/**
 * Fills the pixels of a zone of a grid's image from its cells.
 */
public class FillingProcessor {

	public enum FillingAlgo {
		/**
		 * Each cell fills the pixels of its kernel; a pixel several kernels cover takes the best
		 * data.
		 */
		KERNEL_SHAPE
	}

	private final FillingAlgo fillingAlgo;

	public FillingProcessor(FillingAlgo fillingAlgo) {
		this.fillingAlgo = fillingAlgo;
	}

	/**
	 * @return the pixels of the grid that the cells of roi and the external cells fill
	 */
	public <C> Rectangle getZone(IGrid<?, C> grid, Rectangle roi) {
		Rectangle bounds = new Rectangle(grid.getWidth(), grid.getHeight());
		Rectangle zone = new Rectangle(roi);
		for (Cell<C> cell : grid.getCells()) {
			if (roi.contains(cell.getI(), cell.getJ()) || !bounds.contains(cell.getI(), cell.getJ())) {
				zone.add(getKernelBounds(cell));
			}
		}
		return zone.intersection(bounds);
	}

	private static Rectangle getKernelBounds(Cell<?> cell) {
		Rectangle r = cell.getKernel() != null ? cell.getKernel().getBounds() : new Rectangle(1, 1);
		r.translate(cell.getI(), cell.getJ());
		return r;
	}

	/**
	 * @param dst receives the data of each pixel of zone, row after row, null where none
	 * @param isBetter tells whether its first data wins over its second one
	 */
	public <C> void fill(IGrid<?, C> grid, Rectangle zone, C[] dst, BiPredicate<C, C> isBetter) {
		switch (fillingAlgo) {
		case KERNEL_SHAPE:
			for (Cell<C> cell : grid.getCells()) {
				IShape kernel = cell.getKernel();
				Rectangle r = getKernelBounds(cell).intersection(zone);
				for (int y = r.y; y < r.y + r.height; y++) {
					for (int x = r.x; x < r.x + r.width; x++) {
						int k = (y - zone.y) * zone.width + x - zone.x;
						if ((kernel == null || kernel.contains(x - cell.getI(), y - cell.getJ()))
								&& (dst[k] == null || isBetter.test(cell.getData(), dst[k]))) {
							dst[k] = cell.getData();
						}
					}
				}
			}
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}
}
