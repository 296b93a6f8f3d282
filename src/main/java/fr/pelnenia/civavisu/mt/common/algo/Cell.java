package fr.pelnenia.civavisu.mt.common.algo;

/**
 * A cell of a grid: its position, its data and the kernel, around the cell, that its data fills.
 */
public class Cell<T> {

	private final int i;

	private final int j;

	private final T data;

	private IShape kernel;

	private boolean active = true;

	/**
	 * @param kernel null for the cell alone
	 */
	public Cell(int i, int j, T data, IShape kernel) {
		this.i = i;
		this.j = j;
		this.data = data;
		this.kernel = kernel;
	}

	public int getI() {
		return i;
	}

	public int getJ() {
		return j;
	}

	public T getData() {
		return data;
	}

	public IShape getKernel() {
		return kernel;
	}

	public void setKernel(IShape kernel) {
		this.kernel = kernel;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
