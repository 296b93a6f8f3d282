/*
 * Checks that UserFrame3D projects a box onto the XY, XZ and YZ planes of a coordinate system,
 * both for the canonical frame and for a turned and shifted one.
 */
package fr.pelnenia.civavisu.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civa.math.CoordSystemImm;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

class UserFrame3DTest {

	private static double[] bounds(RectangularArea r) {
		return new double[] {r.getXmin(), r.getYmin(), r.getXmax(), r.getYmax()};
	}

	@Test
	void theBoxIsProjectedOnThePlanesOfTheCoordinateSystem() {
		// As the canonical projections below show, the array reads as x 0..20, y -2..12 and z
		// 5..30.
		UserFrame3D frame = new UserFrame3D(new double[] {0, 20, -2, 12, 5, 30}, null, 0, 30, 0);
		CoordSystemImm canonique = new CoordSystemImm(0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1);
		assertArrayEquals(new double[] {0, -2, 20, 12}, bounds(frame.getProjectionXY(canonique)));
		assertArrayEquals(new double[] {0, 5, 20, 30}, bounds(frame.getProjectionXZ(canonique)));
		assertArrayEquals(new double[] {-2, 5, 12, 30}, bounds(frame.getProjectionYZ(canonique)));
		// X along y, Y along -x, from (1, 1, 1)
		CoordSystemImm turned = new CoordSystemImm(1, 1, 1, 0, 1, 0, -1, 0, 0, 0, 0, 1);
		// With origin (1, 1, 1), X runs along y, so X = y - 1 spans -3..11; Y runs along -x, so Y
		// = 1 - x spans -19..1.
		assertArrayEquals(new double[] {-3, -19, 11, 1}, bounds(frame.getProjectionXY(turned)));
	}
}
