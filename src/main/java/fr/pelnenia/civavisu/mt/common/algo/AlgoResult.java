package fr.pelnenia.civavisu.mt.common.algo;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Arrays;

/**
 * The image of a grid, one pixel a cell: the palette index of each cell's value (0, the
 * transparent index, where there is none) and, in maxIds, the index of the sample each pixel
 * shows (-1 where there is none), row after row.
 */
public class AlgoResult<T extends ISample> implements IAlgoGridResult {

	private final BufferedImage image;

	private final int[] maxIds;

	public AlgoResult(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
		maxIds = new int[width * height];
		Arrays.fill(maxIds, -1);
	}

	public BufferedImage getImage() {
		return image;
	}

	public int[] getMaxIds() {
		return maxIds;
	}

	@Override
	public void reset() {
		Arrays.fill(maxIds, -1);
		Arrays.fill(((DataBufferByte) image.getRaster().getDataBuffer()).getData(), (byte) 0);
	}
}
