package fr.pelnenia.civavisu.core.graph.ctbl;

import java.awt.Color;
import java.awt.image.IndexColorModel;

/**
 * The palettes by key; the first one is the default.
 */
public final class ColorSets {

	private static final String[] KEYS = { "palletColor", "palletGrayGradationNegatif" };

	private static final int NB_COLS = 256;

	private ColorSets() {
	}

	public static String getKey(int index) {
		return KEYS[index];
	}

	/**
	 * @throws IllegalArgumentException for an unknown key
	 */
	public static IndexColorModel getColorModel(String key) {
		byte[] r = new byte[NB_COLS];
		byte[] g = new byte[NB_COLS];
		byte[] b = new byte[NB_COLS];
		for (int i = 0; i < NB_COLS; i++) {
			int rgb;
			if (KEYS[0].equals(key)) {
				// From blue to red through cyan, green and yellow.
				rgb = Color.HSBtoRGB((2f / 3f) * (NB_COLS - 1 - i) / (NB_COLS - 1), 1f, 1f);
			} else if (KEYS[1].equals(key)) {
				rgb = (NB_COLS - 1 - i) * 0x010101;
			} else {
				throw new IllegalArgumentException(key);
			}
			r[i] = (byte) (rgb >> 16);
			g[i] = (byte) (rgb >> 8);
			b[i] = (byte) rgb;
		}
		return new IndexColorModel(8, NB_COLS, r, g, b);
	}
}
