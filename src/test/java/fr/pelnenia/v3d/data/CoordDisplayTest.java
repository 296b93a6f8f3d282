/*
 * Checks the per-mode tables of CoordDisplay: the coordinate count, the index mapping, labels,
 * colours, and which positions are used or opposite. It also checks that an index outside a mode's
 * range throws IllegalArgumentException.
 */
package fr.pelnenia.v3d.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelnenia.v3d.util.V3DColorRGB;

import org.junit.jupiter.api.Test;

class CoordDisplayTest {

	@Test
	void tables() {
		assertEquals(3, CoordDisplay.XYZ.getNumberOfCoords());
		// XYZ lists Y first: display position 0 maps to component 1, labelled Y and drawn in
		// green. Position 1 maps to component 0, drawn in red.
		assertEquals(1, CoordDisplay.XYZ.getIndexCoord(0));
		assertEquals(0, CoordDisplay.XYZ.getIndexCoord(1));
		assertEquals("Y", CoordDisplay.XYZ.getLabel(0));
		assertSame(V3DColorRGB.GREEN, CoordDisplay.XYZ.getColor(0));
		assertSame(V3DColorRGB.RED, CoordDisplay.XYZ.getColor(1));
		assertTrue(CoordDisplay.XYZ.isUsed(2));

		// XZi has two positions; its second, Z, is blue and flagged opposite.
		assertEquals(2, CoordDisplay.XZi.getNumberOfCoords());
		assertEquals("Z", CoordDisplay.XZi.getLabel(1));
		assertSame(V3DColorRGB.BLUE, CoordDisplay.XZi.getColor(1));
		assertTrue(CoordDisplay.XZi.isOpposite(1));
		assertSame(V3DColorRGB.GREEN, CoordDisplay.YZi.getColor(0));
		// Position 2 of UV can still be queried, but it is unused and not opposite.
		assertEquals("", CoordDisplay.UV.getLabel(2));
		assertFalse(CoordDisplay.UV.isUsed(2));
		assertFalse(CoordDisplay.UV.isOpposite(1));
	}

	@Test
	void indexOutOfItsModeThrows() {
		// XZi has only positions 0 and 1, so 2 is out of range. Label index 3 for XYZ and -1 for
		// UV are out of range too.
		assertThrows(IllegalArgumentException.class, () -> CoordDisplay.XZi.getIndexCoord(2));
		assertThrows(IllegalArgumentException.class, () -> CoordDisplay.XYZ.getLabel(3));
		assertThrows(IllegalArgumentException.class, () -> CoordDisplay.UV.isUsed(-1));
	}
}
