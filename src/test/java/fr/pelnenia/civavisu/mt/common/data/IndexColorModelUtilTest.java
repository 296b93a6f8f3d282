package fr.pelnenia.civavisu.mt.common.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.IndexColorModel;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap.RampShape;
import fr.pelnenia.civavisu.core.graph.ctbl.RampColorMap;
import fr.pelnenia.xtools.geom.g1d.Interval;

class IndexColorModelUtilTest {

	/**
	 * @return the reds of a grey palette (red i at index i) remapped to the ramp, at the indices
	 */
	private static int[] remap(RampShape shape, double dmin, double dmax, double rmin, double rmax, int... indices) {
		byte[] grey = new byte[256];
		for (int i = 0; i < 256; i++) {
			grey[i] = (byte) i;
		}
		IndexColorModel cm = IndexColorModelUtil.buildIndexColorModel(new RampColorMap(
				new IndexColorModel(8, 256, grey, grey, grey), new Interval(dmin, dmax), new Interval(rmin, rmax), shape));
		assertEquals(0, cm.getAlpha(0));
		int[] reds = new int[indices.length];
		for (int i = 0; i < indices.length; i++) {
			reds[i] = cm.getRed(indices[i]);
		}
		return reds;
	}

	@Test
	void symetricSqueezesThePaletteIntoTheRamp() {
		// Ramp 25..75 of 0..100: indices 64 to 192, every second source colour.
		assertArrayEquals(new int[] { 0, 20, 254, 255 }, remap(RampShape.SYMETRIC, 0., 100., 25., 75., 10, 74, 191, 200));
	}

	@Test
	void linearMeasuresTheRampInTheDomainEitherWay() {
		assertArrayEquals(new int[] { 0, 10, 254 }, remap(RampShape.LINEAR, -50., 50., 0., 50., 100, 133, 255));
		// A reversed domain reads the palette backwards.
		assertArrayEquals(new int[] { 255, 235 }, remap(RampShape.LINEAR, 50., -50., 50., 0., 10, 138));
		// A ramp starting below the domain is clipped at its first index.
		assertArrayEquals(new int[] { 128, 192, 255 }, remap(RampShape.LINEAR, 0., 100., -50., 50., 0, 64, 200));
	}

	@Test
	void antisymetricMirrorsTheRampAroundTheCentre() {
		// Ramp 20..80 of 100: 25 to 101 colours from the centre on each side.
		assertArrayEquals(new int[] { 0, 16, 127, 128, 144, 255 },
				remap(RampShape.ANTISYMETRIC, -100., 100., 20., 80., 10, 36, 110, 140, 163, 240));
	}
}
