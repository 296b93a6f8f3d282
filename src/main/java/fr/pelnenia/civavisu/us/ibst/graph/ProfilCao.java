package fr.pelnenia.civavisu.us.ibst.graph;

import fr.pelnenia.civa.math.CoordSystemImm;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.util.UserFrame3D;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValuedInstance;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * The CAD profile of the specimen: its cut by the XZ plane of a coordinate system, drawn at the X
 * and Z coordinates of that system. The specimen is the box of its user bounds, or, for a
 * cylindrical geometry, the tube of their radius range around the Y axis along their Y range.
 */
public class ProfilCao extends GrObj {

	private static final int NB_ANGLES = 360;

	private static final Stroke POINTILLES = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
			new float[] {4f, 4f}, 0f);

	private final IInstanceNode<IIBSTSrc> srcNode;

	private final IInstanceNode<IValuedInstance<CoordSystemImm>> coordSystemNode;

	private final IROValueNode<Boolean> pointillesNode;

	private final Listener lst = new Listener();

	private Color color = Color.BLACK;

	/**
	 * Null until drawn, and after a change of the nodes.
	 */
	private Path2D profil;

	/**
	 * @param pointillesNode true to draw the profile dashed
	 */
	public ProfilCao(IInstanceNode<IIBSTSrc> srcNode, IInstanceNode<IValuedInstance<CoordSystemImm>> coordSystemNode,
			IROValueNode<Boolean> pointillesNode) {
		this.srcNode = srcNode;
		this.coordSystemNode = coordSystemNode;
		this.pointillesNode = pointillesNode;
		lst.listenTo(srcNode);
		lst.listenTo(coordSystemNode);
		lst.listenTo(pointillesNode);
	}

	private class Listener extends ANodeListener {

		@Override
		protected void postProcessTransaction() {
			profil = null;
			notifyUpdate();
		}
	}

	public void setColor(Color color) {
		this.color = color;
		notifyUpdate();
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		AffineTransform tr = ctx.getUser2DrawTransform();
		if (profil == null) {
			profil = buildProfil();
		}
		if (tr == null || profil == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setColor(color);
		if (Boolean.TRUE.equals(pointillesNode.getValue())) {
			g2d.setStroke(POINTILLES);
		}
		g2d.draw(tr.createTransformedShape(profil));
		g2d.dispose();
	}

	/**
	 * @return null when the source or the coordinate system is unavailable
	 */
	private Path2D buildProfil() {
		IIBSTSrc src = srcNode.getInstance();
		IValuedInstance<CoordSystemImm> csInstance = coordSystemNode.getInstance();
		if (src == null || csInstance == null) {
			return null;
		}
		Path2D path = new Path2D.Double();
		try {
			CoordSystemImm cs = csInstance.getValue();
			UserFrame3D bounds = src.getUserBounds();
			double[] b = bounds.getBox();
			if (src.getGeomCylindr() != null && bounds.getDr() != null) {
				double[] r = {bounds.getDr().getMin(), bounds.getDr().getMax()};
				for (int i = 0; i < NB_ANGLES; i++) {
					double t0 = 2 * Math.PI * i / NB_ANGLES;
					double t1 = 2 * Math.PI * (i + 1) / NB_ANGLES;
					for (int k = 0; k < 2; k++) {
						// the inner and outer faces, then the two ends
						couper(path, cs, tube(r[k], t0, b[2]), tube(r[k], t1, b[2]), tube(r[k], t1, b[3]),
								tube(r[k], t0, b[3]));
						couper(path, cs, tube(r[0], t0, b[2 + k]), tube(r[1], t0, b[2 + k]), tube(r[1], t1, b[2 + k]),
								tube(r[0], t1, b[2 + k]));
					}
				}
			} else {
				for (int a = 0; a < 3; a++) {
					// the faces at the min and the max of axis a, their corners in turn on the two others
					int u = (a + 1) % 3;
					int v = (a + 2) % 3;
					for (int k = 0; k < 2; k++) {
						couper(path, cs, boxPoint(b, a, k, u, 0, v, 0), boxPoint(b, a, k, u, 1, v, 0),
								boxPoint(b, a, k, u, 1, v, 1), boxPoint(b, a, k, u, 0, v, 1));
					}
				}
			}
		} catch (InterruptedException e) {
			return null;
		}
		return path;
	}

	/**
	 * @return the point at radius r, angle t from -Z towards +X, and y
	 */
	private static double[] tube(double r, double t, double y) {
		return new double[] {r * Math.sin(t), y, -r * Math.cos(t)};
	}

	private static double[] boxPoint(double[] b, int a, int ka, int u, int ku, int v, int kv) {
		double[] p = new double[3];
		p[a] = b[2 * a + ka];
		p[u] = b[2 * u + ku];
		p[v] = b[2 * v + kv];
		return p;
	}

	/**
	 * Adds to path the segment along which the XZ plane of cs cuts a flat convex face.
	 */
	private static void couper(Path2D path, CoordSystemImm cs, double[]... face) {
		double[][] l = new double[face.length][];
		for (int i = 0; i < face.length; i++) {
			l[i] = cs.getLocal(face[i][0], face[i][1], face[i][2]);
		}
		boolean first = true;
		for (int i = 0; i < l.length; i++) {
			double[] p = l[i];
			double[] q = l[(i + 1) % l.length];
			if ((p[1] >= 0) != (q[1] >= 0)) {
				double t = p[1] / (p[1] - q[1]);
				double x = p[0] + t * (q[0] - p[0]);
				double z = p[2] + t * (q[2] - p[2]);
				if (first) {
					path.moveTo(x, z);
					first = false;
				} else {
					path.lineTo(x, z);
				}
			}
		}
	}
}
