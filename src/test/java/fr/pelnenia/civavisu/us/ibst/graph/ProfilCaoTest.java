/*
 * Draws ProfilCao, the cut of the source's CAD profile by a view plane, into images and reads
 * chosen pixels. open() loads a file through the RequestService singleton and returns its source
 * node. profil() places a view plane from the control frame of that source, and paint() turns the
 * red pixels at given points into a string of 1s and 0s. The tests check the cuts of the planar
 * sample's box, and that an existing ProfilCao draws a tube once a cylindrical file is opened
 * through the same service.
 */
package fr.pelnenia.civavisu.us.ibst.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civa.math.CoordSystemImm;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.impact.swing.RequestService;
import fr.pelnenia.math.geom3d.AxeOrientation3D;
import fr.pelnenia.math.geom3d.Orientation3D;
import fr.pelnenia.math.geom3d.Permutation3D;
import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.math.geom3d.Repere3D;
import fr.pelnenia.math.geom3d.Transformation3D;
import fr.pelnenia.math.geom3d.Vecteur3D;
import fr.pelnenia.xtools.dn.ConstInstanceNode;
import fr.pelnenia.xtools.dn.ConstValueNode;
import fr.pelnenia.xtools.dn.ValuedInstance;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

class ProfilCaoTest {

	private static final String SAMPLE = "src/main/resources/fr/pelnenia/civavisu/src/ibst/sample.ibst";

	/**
	 * Calls initInstance before opening, then returns the source node the service holds after the
	 * open.
	 */
	private static IIBSTSrcNode open(String file) {
		RequestService.initInstance();
		RequestService.getInstance().open(file);
		return RequestService.getInstance().getSourceNode();
	}

	/**
	 * The plane of the view as ASpecimenScan places it: through the control frame origin, moved
	 * 0.001 along the kept axis.
	 */
	private static ProfilCao profil(IIBSTSrcNode srcNode, Transformation3D keep, Vecteur3D normal, Permutation3D p)
			throws Exception {
		// Control frame (0, 0) origin, reduced by keep to the one coordinate it scales by 1, then
		// moved 0.001 along normal; scale(0, 0, 1) keeps only z.
		Point3D origin = Repere3D.fromArray(srcNode.getInstance().getRepereControle(0, 0)).getOrigine().transform(keep)
				.add(normal.mult(0.001));
		// The plane's frame takes the origin above and the canonical axes permuted by p.
		CoordSystemImm cs = new CoordSystemImm(
				Repere3D.toArray(new Repere3D(origin, Orientation3D.CANONIQUE.permute(p))));
		ProfilCao profil = new ProfilCao(srcNode, new ConstInstanceNode<>(new ValuedInstance<>(cs)),
				new ConstValueNode<>(false));
		profil.setColor(Color.RED);
		return profil;
	}

	/**
	 * @return the pixels of the points, 1 where the profile is drawn
	 */
	private static String paint(ProfilCao profil, CoordContext ctx, int[][] points) {
		// An ARGB image starts fully transparent, so only pixels drawn exactly RED read as 1.
		BufferedImage image = new BufferedImage(ctx.getPixwidth(), ctx.getPixheight(), BufferedImage.TYPE_INT_ARGB);
		profil.draw(image.createGraphics(), ctx);
		StringBuilder s = new StringBuilder();
		for (int[] p : points) {
			s.append(image.getRGB(p[0], p[1]) == Color.RED.getRGB() ? 1 : 0);
		}
		return s.toString();
	}

	/**
	 * Square user area min..max on both axes over pixels by pixels, with a null margin argument.
	 */
	private static CoordContext ctx(double min, double max, int pixels) {
		return new CoordContext(new RectangularArea(min, min, max, max), new IntDimension(pixels, pixels), null,
				new AffineTransform());
	}

	/**
	 * 10 pixels a mm from -4.95: the box x 0..20, y 0..12, z 0..30 is cut at z 0.001 (top) and at
	 * y 4.001 (side).
	 */
	@Test
	void theViewPlanesCutTheBoxOfTheUserBounds() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				IIBSTSrcNode srcNode = open(SAMPLE);
				// 40 mm over 400 px is 10 px a mm, so pixel column 50 is x 0.05, column 150 is
				// 10.05 and column 250 is 20.05.
				CoordContext ctx = ctx(-4.95, 35.05, 400);
				int[][] points = { { 50, 100 }, { 250, 100 }, { 150, 50 }, { 150, 170 }, { 150, 100 }, { 150, 350 } };
				// On the top plane the first four points lie on the cut and the last two do not.
				assertEquals("111100", paint(profil(srcNode, Transformation3D.scale(0, 0, 1), Vecteur3D.VZ,
						new Permutation3D(AxeOrientation3D.X, AxeOrientation3D.Zi)), ctx, points));
				// On the side plane the fifth point is off the cut and the sixth is on it.
				assertEquals("111001", paint(profil(srcNode, Transformation3D.scale(0, 1, 0), Vecteur3D.VY,
						new Permutation3D(AxeOrientation3D.X, AxeOrientation3D.Y)), ctx, points));
			} catch (Exception e) {
				// The Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait
				// then reports the failure to the test.
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * 1 pixel a mm from -69.5: once the source is a tube of radius 50 to 60, the side plane cuts two
	 * circles around the y axis.
	 */
	@Test
	void aNewCylindricalSourceIsCutAsATube(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
		Path cyl = dir.resolve("cyl.ibst");
		// Turns the copy of the sample into a cylinder with radius 50 to 60.
		Files.writeString(cyl, Files.readString(Paths.get(SAMPLE)).replace("geometry = plan",
				"geometry = cylindre EXTERIEUR\nradius = 50 60"));
		SwingUtilities.invokeAndWait(() -> {
			try {
				IIBSTSrcNode srcNode = open(SAMPLE);
				ProfilCao side = profil(srcNode, Transformation3D.scale(0, 1, 0), Vecteur3D.VY,
						new Permutation3D(AxeOrientation3D.X, AxeOrientation3D.Y));
				// 140 mm over 140 px is 1 px a mm, so column 70 is x 0.5.
				CoordContext ctx = ctx(-69.5, 70.5, 140);
				int[][] points = { { 70, 85 }, { 80, 100 }, { 10, 70 }, { 70, 20 }, { 40, 40 } };
				assertEquals("11000", paint(side, ctx, points));
				// The same side object is reused and must draw the tube, so ProfilCao follows the
				// service's source node without being rebuilt.
				RequestService.getInstance().open(cyl.toString());
				assertEquals("00110", paint(side, ctx, points));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
