/*
 * Draws a rectangle taken from a rectangle value node, with optional dashed extension lines to the
 * edges of the view and four text boxes giving the x and y of its two corners. The constructor
 * subscribes a listener to the rectangle node and three boolean nodes, so a change on any of them
 * calls notifyUpdate; releaseResources detaches the listener. draw maps the corners through the
 * context's user-to-draw transform and fills and outlines the box. It then calls drawExtensions
 * and the overridable handler and corner hooks, and calls drawCursorLabel when labels are enabled
 * and the object is not idle. Label boxes come from buildLabelShape, which places a box in draw
 * space, clamps it to the drawing area and converts it back to user image coordinates.
 * drawCursorLabel then resolves overlaps, stores side preferences for the following call, and
 * paints the boxes and strings.
 */
package fr.pelnenia.civavisu.mt.common.graph.roi;

import fr.pelnenia.civa.dn.rect.IRORectValueNode;
import fr.pelnenia.civa.dn.rect.Rect;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.curseur.EPositionLabel;
import fr.pelnenia.common.ui.fmt.UnitFormatter;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.impact.imagerie.ibst.unitFormatter.IUnitFormatter;
import fr.pelnenia.impact.imagerie.ibst.unitFormatter.UnitFormatterBuilder;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.geom.g2d.Point2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * @brief RORoiGrObj draws a rectangular region of interest, its optional
 *        extension lines and the labels of its coordinates.
 */

public class RORoiGrObj extends GrObj {

	/**
	 * Padding in pixels between a label's text and its box edge; buildLabelShape adds it twice to
	 * each box dimension, and the string is offset by it inside the box.
	 */
	private int margeString = 2;
	/**
	 * Gap in pixels between the anchor point and the near edge of a label box; when a box is
	 * flipped with shift 0 or 1, it sits this far away on the other side.
	 */
	private int margeLabel = 2;

	/**
	 * Used both to measure label boxes and to draw the strings, so setFontLabel changes both
	 * together.
	 */
	private Font fontLabel = new Font("SansSerif", Font.PLAIN, 10);

	// Straight rectangle outlines
	protected final static Stroke RECTANGLE = new BasicStroke(
			2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, null,
			0.0f);

	/**
	 * Wide, round, dashed stroke that draw installs after the outline and extensions, so
	 * drawCornerPoint and the label painting start with it.
	 */
	private final static Stroke LINE = new BasicStroke(6.0f,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, new float[] {
					5.0f, 4.0f, 10.0f, 4.0f }, 0.0f);

	// Dotted/dashed lines
	private final static Stroke DOTTED_LINE = new BasicStroke(1.0f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {
					5.0f, 4.0f, 10.0f, 4.0f }, 0.0f);

	/**
	 * Metrics of fontLabel, fetched again from the destination component in drawCursorLabel and in
	 * every buildLabelShape call; used to size boxes and place the string baseline.
	 */
	private FontMetrics fmLabel = null;

	/**
	 * Fixed label box width in pixels; -1 means the text is measured with fmLabel. cyLabel
	 * likewise replaces ascent plus descent when it is not -1.
	 */
	private int cxLabel = -1;
	private int cyLabel = -1;

	public enum ELabelVisible {
		ALWAYS, WHEN_MOUSE_IS_OVER
	}

	private final IValueNode<Boolean> extensionHVisibleNode;
	private final IValueNode<Boolean> extensionVVisibleNode;
	private final IValueNode<Boolean> centerLabelNode;
	private final IRORectValueNode rectNode;
	private final IUnitNode hUnitNode;
	private final IUnitNode vUnitNode;
	private final IUnitFormatter hLabelFormatter;
	private final IUnitFormatter vLabelFormatter;

	/**
	 * Preferred vertical and horizontal sides for labels that are not centered. drawCursorLabel
	 * reads them to pick the anchor and toggles them after an overlap, so a toggle only shows on
	 * the following draw.
	 */
	private EPositionLabel positionLabelUpDown = EPositionLabel.POSITION_LABEL_UP;
	private EPositionLabel positionLabelRightLeft = EPositionLabel.POSITION_LABEL_LEFT;

	// [0]=label of the first corner's y value
	// [1]=label of the second corner's y value
	// [2]=label of the first corner's x value
	// [3]=label of the second corner's x value
	private final Rectangle2D[] rectLabel = new Rectangle2D[4];

	/**
	 * Forwards each transaction on the watched nodes to notifyUpdate so that the object is
	 * redrawn.
	 */
	private final DnListener dnLst = new DnListener();

	/**
	 * Base outline colour; getColor derives the drawn colour from it using the border opacity. It
	 * is also passed unchanged to drawHandlerShape.
	 */
	private Color colorRef = null;
	/**
	 * Base fill colour; null means the rectangle is outlined but not filled.
	 */
	private Color fillColorRef = null;
	private Color fillColorLabel = Color.WHITE;
	private Color stringColorLabel = null;
	private Stroke stroke = RECTANGLE;
	private Stroke extensionHStroke = DOTTED_LINE;
	private Stroke extensionVStroke = DOTTED_LINE;
	private boolean enlargeCornerPoint = true;

	private double radius = 4;

	// Opacity of this representation in [0, 255]
	private float opacityInside = 255;
	/**
	 * Both opacities are divided by 255 to form a Color alpha, so values outside [0, 255] make the
	 * Color constructor throw IllegalArgumentException during drawing.
	 */
	private float opacityBorder = 255;

	/**
	 * Used only in centered mode. Together with the axis direction, it decides which label of each
	 * pair is flipped to the other side of its anchor.
	 */
	private boolean centerLabelInside = false;
	/**
	 * When true, the box height drops the font descent, the baseline sits margeString above the
	 * box bottom, and the string position gets a half-pixel rounding step. When false, the
	 * baseline sits one descent above the bottom.
	 */
	private boolean centerString = true;

	/**
	 * XMin and YMin control the first corner's labels and XMax and YMax the second corner's,
	 * whichever coordinate is actually smaller.
	 */
	private boolean labelXMinVisible = true;
	private boolean labelXMaxVisible = true;
	private boolean labelYMinVisible = true;
	private boolean labelYMaxVisible = true;

	/**
	 * Read only at draw time; it is not among the nodes the listener watches.
	 */
	private final IValueNode<Boolean> enableLabelNode;

	/**
	 * The colour argument becomes the outline, fill and label text colour. Both formatters are
	 * built once, here, from the unit nodes.
	 */
	public RORoiGrObj(IRORectValueNode rectNode,
			IValueNode<Boolean> extensionHVisibleNode,
			IValueNode<Boolean> extensionVVisibleNode, IUnitNode hUnitNode,
			IUnitNode vUnitNode, IValueNode<Boolean> centerLabelNode,
			IValueNode<Boolean> enableLabelNode, Color color) {
		this.rectNode = rectNode;
		this.extensionHVisibleNode = extensionHVisibleNode;
		this.extensionVVisibleNode = extensionVVisibleNode;
		this.hUnitNode = hUnitNode;
		this.vUnitNode = vUnitNode;
		this.centerLabelNode = centerLabelNode;
		this.enableLabelNode = enableLabelNode;
		this.colorRef = color;
		this.fillColorRef = color;
		this.stringColorLabel = color;

		hLabelFormatter = UnitFormatterBuilder.build(hUnitNode);
		vLabelFormatter = UnitFormatterBuilder.build(vUnitNode);

		// Only these four nodes trigger redraws; releaseResources must detach the same four.
		dnLst.listenTo(rectNode);
		dnLst.listenTo(extensionHVisibleNode);
		dnLst.listenTo(extensionVVisibleNode);
		dnLst.listenTo(centerLabelNode);
	}

	@Override
	public void releaseResources() {
		// Must be called when the object is discarded, otherwise the listener stays registered on
		// the nodes.
		dnLst.stopListening(extensionHVisibleNode);
		dnLst.stopListening(extensionVVisibleNode);
		dnLst.stopListening(centerLabelNode);
		dnLst.stopListening(rectNode);
	}

	/**
	 * Draw additional shape for the handlers.
	 */
	protected void drawHandlerShape(Graphics2D g, CoordContext ctx, Color color) {
	};

	/**
	 * Empty hook. draw calls it only outside idle mode, after installing the LINE stroke, with the
	 * rectangle already in draw coordinates.
	 */
	protected void drawCornerPoint(Graphics2D g, Rectangle2D rect) {
	};

	/**
	 * draw extension lines on the plot
	 */
	protected void drawExtensions(Graphics2D g, CoordContext ctx) {
		// Both visibility values are unboxed, so these nodes must hold non-null Booleans.
		if (!extensionHVisibleNode.getValue()
				&& !extensionVVisibleNode.getValue())
			return;

		Point2d infLeftPoint = rectNode.getValue().getPoint1();
		Point2d supRightPoint = rectNode.getValue().getPoint2();

		double[] pts = { infLeftPoint.getX(), infLeftPoint.getY(),
				supRightPoint.getX(), supRightPoint.getY() };
		// Transforms both corners in place in one call: two points, four doubles.
		ctx.getUser2DrawTransform().transform(pts, 0, pts, 0, 2);

		// An unbounded side would give infinite pixel coordinates, so it is replaced by a point
		// 1.5 view sizes away. Example: with pixheight 600 and pixwidth 800, -infinity becomes
		// -1200, so the lines run just past the visible area.
		for (int i = 0; i < 4; i++) {
			if (pts[i] == Double.NEGATIVE_INFINITY)
				pts[i] = (-1.5 * Math.max(ctx.getPixheight(), ctx.getPixwidth()));
			else if (pts[i] == Double.POSITIVE_INFINITY)
				pts[i] = (1.5 * Math.max(ctx.getPixheight(), ctx.getPixwidth()));
		}

		// Corners can arrive in any order and the transform may flip axes, hence min and max
		// rather than point1 and point2.
		double xmin = Math.min(pts[0], pts[2]);
		double ymin = Math.min(pts[1], pts[3]);
		double xmax = Math.max(pts[0], pts[2]);
		double ymax = Math.max(pts[1], pts[3]);

		if (extensionHVisibleNode.getValue().booleanValue() == true) {
			// Each horizontal edge gets two segments, from the left border to the rectangle and
			// from the rectangle to the drawing width, so the inside of the box stays clear.
			Line2D hLine11 = new Line2D.Double(0, ymin, xmin, ymin);
			Line2D hLine12 = new Line2D.Double(xmax, ymin, ctx.getDrawWidth(),
					ymin);
			Line2D hLine21 = new Line2D.Double(0, ymax, xmin, ymax);
			Line2D hLine22 = new Line2D.Double(xmax, ymax, ctx.getDrawWidth(),
					ymax);
			g.setStroke(extensionHStroke);
			g.draw(hLine11);
			g.draw(hLine12);
			g.draw(hLine21);
			g.draw(hLine22);
		}

		if (extensionVVisibleNode.getValue().booleanValue() == true) {
			// Vertical segments likewise run from the top border to ymin and from ymax to the
			// drawing height.
			Line2D vLine11 = new Line2D.Double(xmin, 0, xmin, ymin);
			Line2D vLine12 = new Line2D.Double(xmin, ymax, xmin, ctx
					.getDrawHeight());
			Line2D vLine21 = new Line2D.Double(xmax, 0, xmax, ymin);
			Line2D vLine22 = new Line2D.Double(xmax, ymax, xmax, ctx
					.getDrawHeight());

			g.setStroke(extensionVStroke);
			g.draw(vLine11);
			g.draw(vLine12);
			g.draw(vLine21);
			g.draw(vLine22);
		}

	}

	public void draw(Graphics2D g, CoordContext ctx) {
		// Nothing is drawn without a context, while hidden, or when the node holds no rectangle.
		if (null == ctx)
			return;
		if (!isVisible())
			return;

		if (rectNode.getValue() == null)
			return;
		Rect rectInstance = rectNode.getValue();

		Point2d infLeftPoint = rectInstance.getPoint1();
		Point2d supRightPoint = rectInstance.getPoint2();

		// Works on a copy of the graphics so that colour and stroke changes stay local; the copy
		// is disposed in the finally block.
		Graphics2D gr = ((Graphics2D) g.create());
		Color sauvBisColor = gr.getColor();
		Stroke sauvBisStroke = gr.getStroke();

		try {
			Color color = getColor();
			Color fillColor = getFillColor();

			if (color != null) {
				gr.setColor(color);
			}

			if (stroke != null) {
				gr.setStroke(stroke);
			} else {
				gr.setStroke(RECTANGLE);
			}

			double[] pts = { infLeftPoint.getX(), infLeftPoint.getY(),
					supRightPoint.getX(), supRightPoint.getY() };
			ctx.getUser2DrawTransform().transform(pts, 0, pts, 0, 2);

			// Same infinity clamping as in drawExtensions.
			for (int i = 0; i < 4; i++) {
				if (pts[i] == Double.NEGATIVE_INFINITY)
					pts[i] = (-1.5 * Math
							.max(ctx.getPixheight(), ctx.getPixwidth()));
				else if (pts[i] == Double.POSITIVE_INFINITY)
					pts[i] = (1.5 * Math.max(ctx.getPixheight(), ctx
							.getPixwidth()));
			}

			double xmin = Math.min(pts[0], pts[2]);
			double ymin = Math.min(pts[1], pts[3]);
			// Absolute differences keep the width and height positive when the transform flips an
			// axis.
			double w = Math.abs(pts[2] - pts[0]);
			double h = Math.abs(pts[3] - pts[1]);

			// Draw the rectangle.
			Rectangle2D rect = new Rectangle2D.Double(xmin, ymin, w, h);
			if (fillColor != null) {
				gr.setColor(fillColor);
				gr.fill(rect);
				// Restores the outline colour after filling so that the border is drawn with it.
				gr.setColor(color);
			}
			gr.draw(new GeneralPath(rect));

			drawExtensions(gr, ctx);

			// Draw the selection handlers.
			drawHandlerShape(g, ctx, colorRef);

			gr.setStroke(LINE);

			if (!isIdleMode()) {
				drawCornerPoint(gr, rect);
			}

			// Labels need the enable node to be true and the object to be outside idle mode;
			// drawCursorLabel checks the node again.
			if (enableLabelNode.getValue() && !isIdleMode()) {
				drawCursorLabel(gr, ctx);
			}

		} finally {
			gr.setColor(sauvBisColor);
			gr.setStroke(sauvBisStroke);
			gr.dispose();
		}
	}

	/**
	 * Builds the four label boxes, adjusts them, then paints each box whose corner lies in the
	 * visible range. Boxes stay in user image coordinates until painting, when
	 * getUser2DrawImageTransform converts them.
	 */
	private void drawCursorLabel(Graphics2D g2d, CoordContext ctx) {

		if (rectNode.getValue() == null)
			return;
		g2d.setPaintMode();

		g2d.setFont(fontLabel);

		// The shear and scale terms of the local transform encode the view orientation and are
		// tested against exactly 1 and -1. For example, RIGHT with a yShear or xScale of 1 moves
		// the y-label anchor to ctx.getXmax().
		AffineTransform transfo = ctx.getLocalTransform();
		double xShear = transfo.getShearX();
		double xScale = transfo.getScaleX();
		double yShear = transfo.getShearY();
		double yScale = transfo.getScaleY();

		double[] yRange = { rectNode.getValue().getPoint1().getY(),
				rectNode.getValue().getPoint2().getY() };
		double[] xRange = { rectNode.getValue().getPoint1().getX(),
				rectNode.getValue().getPoint2().getX() };

		final String[] label = new String[4];
		// Default anchors: y labels sit at the view's x minimum and x labels at its y minimum.
		// Centered mode uses the rectangle's midpoint instead.
		double xlabel = ctx.getXmin();
		double ylabel = ctx.getYmin();

		if (centerLabelNode.getValue() == true) {
			xlabel = (xRange[0] + xRange[1]) / 2;
			ylabel = (yRange[0] + yRange[1]) / 2;
		} else {
			if (positionLabelRightLeft == EPositionLabel.POSITION_LABEL_RIGHT) {
				if (yShear == 1 || xScale == 1)
					xlabel = ctx.getXmax();
			}
			else {
				if (yShear == -1 || xScale == -1)
					xlabel = ctx.getXmax();
			}

			if (positionLabelUpDown == EPositionLabel.POSITION_LABEL_DOWN) {
				if (xShear == 1 || yScale == 1)
					ylabel = ctx.getYmax();
			}
			else {
				if (positionLabelUpDown == EPositionLabel.POSITION_LABEL_UP) {
					if (xShear == -1 || yScale == -1)
						ylabel = ctx.getYmax();
				}
			}
		}

		fmLabel = getDestinationComponent().getFontMetrics(fontLabel);

		IUnit hUnit = hUnitNode.getValue();
		IUnit vUnit = vUnitNode.getValue();

		if (enableLabelNode.getValue()) {
			// y of the first corner (vertical label)
			boolean isXdirect = (ctx.getXmin() <= ctx.getXmax());
			boolean isYdirect = (ctx.getYmin() <= ctx.getYmax());

			label[0] = vLabelFormatter.format(yRange[0]);
			// Flag values passed to buildLabelShape: -1 keeps the default side, 0 flips the box
			// along x, and 1 flips it along y.
			int flag = -1;
			// In centered mode, label 1 below tests the negation of label 0's condition in every
			// branch, so exactly one of the two y labels gets the flipped side.
			if (centerLabelNode.getValue() == true) {
				if (xShear == 1)
					flag = ((!centerLabelInside && isYdirect) || (centerLabelInside && !isYdirect)) ? 0
							: -1;
				else {
					if (xShear == -1)
						flag = ((centerLabelInside && isYdirect) || (!centerLabelInside && !isYdirect)) ? 0
								: -1;
					else {
						if (yScale == -1)
							flag = ((centerLabelInside && isYdirect) || (!centerLabelInside && !isYdirect)) ? 1
									: -1;
						else
							flag = ((!centerLabelInside && isYdirect) || (centerLabelInside && !isYdirect)) ? 1
									: -1;
					}

				}
			}

			rectLabel[0] = buildLabelShape(ctx, label[0], xlabel, yRange[0],
					flag);

			// If the box's y span strictly contains the corner's y, the box is rebuilt. With a
			// yShear of ±1 a default flag becomes 0, otherwise it becomes 1, and a flipped flag
			// returns to -1. Example: flag -1 with yShear 0 rebuilds with flag 1.
			if (Math.min(rectLabel[0].getY(), rectLabel[0].getMaxY()) < rectNode
					.getPoint1Node().getValue().getY()
					&& rectNode.getPoint1Node().getValue().getY() < Math.max(
							rectLabel[0].getY(), rectLabel[0].getMaxY()))
				rectLabel[0] = buildLabelShape(
						ctx,
						label[0],
						xlabel,
						yRange[0],
						(yShear == -1 || yShear == 1) ? ((flag == -1) ? 0 : -1)
								: ((flag == -1) ? 1 : -1));

			// y of the second corner (vertical label)
			label[1] = vLabelFormatter.format(yRange[1]);
			flag = -1;
			if (centerLabelNode.getValue() == true) {
				if (xShear == 1)
					flag = ((centerLabelInside && isYdirect) || (!centerLabelInside && !isYdirect)) ? 0
							: -1;
				else {
					if (xShear == -1)
						flag = ((!centerLabelInside && isYdirect) || (centerLabelInside && !isYdirect)) ? 0
								: -1;
					else {
						if (yScale == -1)
							flag = ((!centerLabelInside && isYdirect) || (centerLabelInside && !isYdirect)) ? 1
									: -1;
						else
							flag = ((centerLabelInside && isYdirect) || (!centerLabelInside && !isYdirect)) ? 1
									: -1;
					}

				}
			}

			rectLabel[1] = buildLabelShape(ctx, label[1], xlabel, yRange[1],
					flag);

			if (Math.min(rectLabel[1].getY(), rectLabel[1].getMaxY()) < rectNode
					.getPoint2Node().getValue().getY()
					&& rectNode.getPoint2Node().getValue().getY() < Math.max(
							rectLabel[1].getY(), rectLabel[1].getMaxY()))
				rectLabel[1] = buildLabelShape(
						ctx,
						label[1],
						xlabel,
						yRange[1],
						(yShear == -1 || yShear == 1) ? ((flag == -1) ? 0 : -1)
								: ((flag == -1) ? 1 : -1));

			// if labels for y are overlapped then reverse location.
			double minY0 = Math.min(rectLabel[0].getY(), rectLabel[0].getMaxY());
			double maxY0 = Math.max(rectLabel[0].getY(), rectLabel[0].getMaxY());
			double minY1 = Math.min(rectLabel[1].getY(), rectLabel[1].getMaxY());
			double maxY1 = Math.max(rectLabel[1].getY(), rectLabel[1].getMaxY());
			// True when one end of label 0's span lies strictly inside label 1's span; equal or
			// touching ends count as no overlap.
			boolean over = (( minY0>minY1 && minY0<maxY1) || ( maxY0>minY1 && maxY0<maxY1));

			// The box that moves depends on orientation. yScale -1 flips label 1 along y. A yShear
			// of ±1 flips label 1 along x when xShear is -1, else label 0. Otherwise label 0 flips
			// along y when yShear is 0, and along x if not.
			if (over) {
				if (yScale == -1)
					rectLabel[1] = buildLabelShape(ctx, label[1], xlabel,
							yRange[1], 1);
				else {
					if (yShear == 1) {
						if (xShear == -1)
							rectLabel[1] = buildLabelShape(ctx, label[1],
									xlabel, yRange[1], 0);
						else
							rectLabel[0] = buildLabelShape(ctx, label[0],
									xlabel, yRange[0], 0);
					} else {
						if (yShear == -1) {
							if (xShear == -1)
								rectLabel[1] = buildLabelShape(ctx, label[1],
										xlabel, yRange[1], 0);
							else
								rectLabel[0] = buildLabelShape(ctx, label[0],
										xlabel, yRange[0], 0);

						} else
							rectLabel[0] = buildLabelShape(ctx, label[0],
									xlabel, yRange[0], (yShear == 0) ? 1 : 0);
					}
				}
			}

			// x of the first corner (horizontal label)
			label[2] = hLabelFormatter.format(xRange[0]);
			flag = -1;
			// Same scheme as the y labels with the axes exchanged. Centered mode uses flag 1 under
			// a yShear of ±1 and flag 0 otherwise, and label 3 tests the negation of label 2's
			// condition.
			if (centerLabelNode.getValue() == true)
				if (yShear == 1)
					flag = ((!centerLabelInside && isXdirect) || (centerLabelInside && !isXdirect)) ? 1
							: -1;
				else {
					if (yShear == -1)
						flag = ((centerLabelInside && isXdirect) || (!centerLabelInside && !isXdirect)) ? 1
								: -1;
					else {
						if (xScale == -1)
							flag = ((centerLabelInside && isXdirect) || (!centerLabelInside && !isXdirect)) ? 0
									: -1;
						else
							flag = ((!centerLabelInside && isXdirect) || (centerLabelInside && !isXdirect)) ? 0
									: -1;
					}
				}

			rectLabel[2] = buildLabelShape(ctx, label[2], xRange[0], ylabel,
					flag);

			// Rebuilt when the box's x span strictly contains the corner's x. With an xShear of ±1
			// a default flag becomes 1, otherwise 0, and a flipped flag returns to -1.
			if (Math.min(rectLabel[2].getX(), rectLabel[2].getMaxX()) < rectNode
					.getPoint1Node().getValue().getX()
					&& rectNode.getPoint1Node().getValue().getX() < Math.max(
							rectLabel[2].getX(), rectLabel[2].getMaxX()))
				rectLabel[2] = buildLabelShape(
						ctx,
						label[2],
						xRange[0],
						ylabel,
						(xShear == -1 || xShear == 1) ? ((flag == -1) ? 1 : -1)
								: ((flag == -1) ? 0 : -1));

			// x of the second corner (horizontal label)
			label[3] = hLabelFormatter.format(xRange[1]);
			flag = -1;
			if (centerLabelNode.getValue() == true)
				if (yShear == 1)
					flag = ((centerLabelInside && isXdirect) || (!centerLabelInside && !isXdirect)) ? 1
							: -1;
				else {
					if (yShear == -1)
						flag = ((!centerLabelInside && isXdirect) || (centerLabelInside && !isXdirect)) ? 1
								: -1;
					else {
						if (xScale == -1)
							flag = ((!centerLabelInside && isXdirect) || (centerLabelInside && !isXdirect)) ? 0
									: -1;
						else
							flag = ((centerLabelInside && isXdirect) || (!centerLabelInside && !isXdirect)) ? 0
									: -1;
					}
				}

			rectLabel[3] = buildLabelShape(ctx, label[3], xRange[1], ylabel,
					flag);

			if (Math.min(rectLabel[3].getX(), rectLabel[3].getMaxX()) < rectNode
					.getPoint2Node().getValue().getX()
					&& rectNode.getPoint2Node().getValue().getX() < Math.max(
							rectLabel[3].getX(), rectLabel[3].getMaxX()))
				rectLabel[3] = buildLabelShape(
						ctx,
						label[3],
						xRange[1],
						ylabel,
						(xShear == -1 || xShear == 1) ? ((flag == -1) ? 1 : -1)
								: ((flag == -1) ? 0 : -1));

			// if labels for x are overlapped then reverse location.
			double minX2 = Math.min(rectLabel[2].getX(), rectLabel[2].getMaxX());
			double maxX2 = Math.max(rectLabel[2].getX(), rectLabel[2].getMaxX());
			double minX3 = Math.min(rectLabel[3].getX(), rectLabel[3].getMaxX());
			double maxX3 = Math.max(rectLabel[3].getX(), rectLabel[3].getMaxX());
			over = (( minX2>minX3 && minX2<maxX3) || ( maxX2>minX3 && maxX2<maxX3));

			// Resolved like the y pair. xScale -1 moves label 3 along x. An xShear of ±1 moves
			// label 3 along y when yShear is -1, else label 2. Otherwise label 2 moves along x
			// when xShear is 0, and along y if not.
			if (over)

				if (xScale == -1)
					rectLabel[3] = buildLabelShape(ctx, label[3], xRange[1],
							ylabel, 0);
				else {
					if (xShear == 1) {
						if (yShear == -1)
							rectLabel[3] = buildLabelShape(ctx, label[3],
									xRange[1], ylabel, 1);
						else
							rectLabel[2] = buildLabelShape(ctx, label[2],
									xRange[0], ylabel, 1);
					} else {
						if (xShear == -1) {
							if (yShear == -1)
								rectLabel[3] = buildLabelShape(ctx, label[3],
										xRange[1], ylabel, 1);
							else
								rectLabel[2] = buildLabelShape(ctx, label[2],
										xRange[0], ylabel, 1);
						} else
							rectLabel[2] = buildLabelShape(ctx, label[2],
									xRange[0], ylabel, (xShear == 0) ? 0 : 1);
					}
				}
		}

		// if the y labels overlap the label of the second x value, swap the up/down position
		double minY01 = Math.min(Math.min(rectLabel[0].getY(), rectLabel[0]
				.getMaxY()), Math.min(rectLabel[1].getY(), rectLabel[1]
				.getMaxY()));
		double maxY01 = Math.max(Math.max(rectLabel[0].getY(), rectLabel[0]
				.getMaxY()), Math.max(rectLabel[1].getY(), rectLabel[1]
				.getMaxY()));
		double minY3 = Math
				.min(rectLabel[3].getY(), rectLabel[3].getMaxY());
		double maxY3 = Math
				.max(rectLabel[3].getY(), rectLabel[3].getMaxY());
		boolean over = (( minY01>minY3 && minY01<maxY3) || ( maxY01>minY3 && maxY01<maxY3));

		// The combined span of both y labels is compared with label 3. On overlap the up/down
		// preference toggles, which only changes ylabel on the next draw because the anchors here
		// are already computed.
		if (over)
			positionLabelUpDown = (positionLabelUpDown == EPositionLabel.POSITION_LABEL_DOWN ? EPositionLabel.POSITION_LABEL_UP
					: EPositionLabel.POSITION_LABEL_DOWN);

		// if the x labels overlap the label of the second y value, swap the left/right position
		double minX23 = (Math
				.min(Math.min(rectLabel[2].getX(), rectLabel[2].getMaxX()), Math
						.min(rectLabel[3].getX(), rectLabel[3].getMaxX())));
		double maxX23 = (Math
				.max(Math.max(rectLabel[2].getX(), rectLabel[2].getMaxX()), Math
						.max(rectLabel[3].getX(), rectLabel[3].getMaxX())));
		double minX1 = Math
				.min(rectLabel[1].getX(), rectLabel[1].getMaxX());
		double maxX1 = Math
				.max(rectLabel[1].getX(), rectLabel[1].getMaxX());
		over = (( minX23>minX1 && minX23<maxX1) || ( maxX23>minX1 && maxX23<maxX1));

			// Same test for the x labels against label 1, toggling the left/right preference.
			if (over)
				positionLabelRightLeft = (positionLabelRightLeft == EPositionLabel.POSITION_LABEL_LEFT ? EPositionLabel.POSITION_LABEL_RIGHT
						: EPositionLabel.POSITION_LABEL_LEFT);

		if (enableLabelNode.getValue()) {
			Color color = getColor();
			if (color != null)
				g2d.setColor(color);
			// if label is centered then center it on the selected point
			if (centerLabelNode.getValue() == true) {
				// Centered boxes are shifted by half their size so that they sit centred on the
				// anchor: y labels along x, and x labels along y.
				for (int i = 0; i < 2; i++) {
					Rectangle2D rectLoc = rectLabel[i];
					double shiftLab = rectLoc.getWidth() / 2.;
					rectLoc.setRect(rectLoc.getX() - shiftLab, rectLoc.getY(),
							rectLoc.getWidth(), rectLoc.getHeight());
				}

				for (int i = 2; i < 4; i++) {
					Rectangle2D rectLoc = rectLabel[i];
					double shiftLab = rectLoc.getHeight() / 2.;
					rectLoc.setRect(rectLoc.getX(), rectLoc.getY() - shiftLab,
							rectLoc.getWidth(), rectLoc.getHeight());
				}

			}// endif (centerLabelNode.getValue()==true)

			double[] yRect = { rectNode.getPoint1Node().getValue().getY(),
					rectNode.getPoint2Node().getValue().getY() };

			// A y label is drawn only if its corner's y lies within the visible range and its
			// switch is on. The converted box is stored back, so getRectLabel then holds painted
			// boxes in draw image coordinates and skipped ones in user image coordinates.
			for (int indexHExtension = 0; indexHExtension < 2; indexHExtension++) {
				double Ymin = Math.min(ctx.getYmin(), ctx.getYmax());
				double Ymax = Math.max(ctx.getYmin(), ctx.getYmax());

				if ((Ymin <= yRect[indexHExtension] && yRect[indexHExtension] <= Ymax)
						&& ((labelYMinVisible && indexHExtension == 0) || (labelYMaxVisible && indexHExtension == 1))) {
					Rectangle2D rectLoc = rectLabel[indexHExtension];
					double[] rectDouble = { rectLoc.getX(), rectLoc.getY(),
							rectLoc.getX() + rectLoc.getWidth(),
							rectLoc.getY() + rectLoc.getHeight() };
					ctx.getUser2DrawImageTransform().transform(rectDouble, 0,
							rectDouble, 0, 2);
					rectLabel[indexHExtension] = new Rectangle2D.Double(
							rectDouble[0], rectDouble[1], rectDouble[2]
									- rectDouble[0], rectDouble[3]
									- rectDouble[1]);

					g2d.setColor(fillColorLabel);
					String title = label[indexHExtension];
					g2d.fill(rectLabel[indexHExtension]);

					g2d.setColor(stringColorLabel);
					// The baseline starts margeString in from the left edge and rises from the
					// bottom by margeString or by the descent.
					float xString = (float) (rectLabel[indexHExtension].getX() + margeString);
					float yString = (float) (rectLabel[indexHExtension]
							.getMaxY());
					yString -= (centerString) ? (float) (margeString) : fmLabel
							.getDescent();
					// Half-pixel rounding before the int cast. Example: xString 10.3 becomes 10.8
					// and draws at 10. yString 20.3 becomes 19.8 and draws at 19, while 20.7 is
					// unchanged and draws at 20.
					if (centerString) {
						xString += (xString - (int) xString > 0.5) ? 0 : 0.5;
						yString += (yString - (int) yString < 0.5) ? -0.5 : 0;
					}
					g2d.drawString(title, (int) xString, (int) yString);
				}
			}

			double[] xRect = { rectNode.getPoint1Node().getValue().getX(),
					rectNode.getPoint2Node().getValue().getX() };

			// Same painting for the x labels, which are stored at indices 2 and 3.
			for (int indexVExtension = 0; indexVExtension < 2; indexVExtension++) {
				double Xmin = Math.min(ctx.getXmin(), ctx.getXmax());
				double Xmax = Math.max(ctx.getXmin(), ctx.getXmax());

				if ((Xmin <= xRect[indexVExtension] && xRect[indexVExtension] <= Xmax)
						&& ((labelXMinVisible && indexVExtension == 0) || (labelXMaxVisible && indexVExtension == 1))) {

					Rectangle2D rectLoc = rectLabel[indexVExtension + 2];
					double[] rectDouble = { rectLoc.getX(), rectLoc.getY(),
							rectLoc.getX() + rectLoc.getWidth(),
							rectLoc.getY() + rectLoc.getHeight() };
					ctx.getUser2DrawImageTransform().transform(rectDouble, 0,
							rectDouble, 0, 2);
					rectLabel[indexVExtension + 2] = new Rectangle2D.Double(
							rectDouble[0], rectDouble[1], rectDouble[2]
									- rectDouble[0], rectDouble[3]
									- rectDouble[1]);

					g2d.setColor(fillColorLabel);
					String title = label[indexVExtension + 2];
					g2d.fill(rectLabel[indexVExtension + 2]);

					g2d.setColor(stringColorLabel);
					float xString = (float) (rectLabel[indexVExtension + 2]
							.getX() + margeString);
					float yString = (float) (rectLabel[indexVExtension + 2]
							.getMaxY());
					yString -= (centerString) ? (float) (margeString) : fmLabel
							.getDescent();
					if (centerString) {
						xString += (xString - (int) xString > 0.5) ? 0 : 0.5;
						yString += (yString - (int) yString < 0.5) ? -0.5 : 0;
					}
					g2d.drawString(title, (int) xString, (int) yString);
				}
			}
		}
	}

	/**
	 * Returns null for a null title. shift -1 places the box right of and below the anchor in draw
	 * space, 0 mirrors it to the left, and 1 mirrors it upward. The box is then clamped inside the
	 * drawing area with its size kept, and converted back to user image coordinates.
	 */
	private Rectangle2D buildLabelShape(CoordContext ctx, String title,
			final double x, final double y, final int shift) {
		if (title == null)
			return null;

		final AffineTransform tr = ctx.getUser2DrawTransform();
		fmLabel = getDestinationComponent().getFontMetrics(fontLabel);

		final int xLabel = (cxLabel == -1) ? fmLabel.stringWidth(title)
				: cxLabel;
		int yLabel = (cyLabel == -1) ? fmLabel.getAscent()
				+ fmLabel.getDescent() : cyLabel;
		if (centerString)
			yLabel -= fmLabel.getDescent();

		Point2d ptCurseur = null;

		ptCurseur = new Point2d(x, y);
		ptCurseur = ptCurseur.getTransformed(tr);

		double xRangeMin, xRangeMax;
		// Example: anchor x 100, margeLabel 2, margeString 2 and text width 30 give 102 to 136
		// (deltaX 34). shift 0 gives 64 to 98. The default box with drawWidth 120 is clamped to 86
		// to 120.
		xRangeMin = (ptCurseur.getX()) + margeLabel;
		xRangeMax = xRangeMin + xLabel + 2 * margeString;
		final double deltaX = xRangeMax - xRangeMin;

		// shift 0 places the label on the other side along x
		if (shift == 0) {
			xRangeMax = xRangeMin - 2 * margeLabel;
			xRangeMin = xRangeMax - deltaX;
		}

		// The right clamp runs before the left clamp, so a box wider than the drawing ends up
		// starting at 0.
		if (xRangeMax > ctx.getDrawWidth()) {
			xRangeMax = ctx.getDrawWidth();
			xRangeMin = xRangeMax - deltaX;
		}
		if (xRangeMin < 0) {
			xRangeMin = 0.;
			xRangeMax = xRangeMin + deltaX;
		}

		double yRangeMin, yRangeMax;

		yRangeMin = (ptCurseur.getY()) + margeLabel;
		yRangeMax = yRangeMin + yLabel + 2 * margeString;
		final double deltaY = yRangeMax - yRangeMin;

		// shift 1 places the label on the other side along y
		if (shift == 1) {
			yRangeMax = yRangeMin - 2 * margeLabel;
			yRangeMin = yRangeMax - deltaY;
		}
		if (yRangeMax > ctx.getDrawHeight()) {
			yRangeMax = ctx.getDrawHeight();
			yRangeMin = yRangeMax - deltaY;
		}
		if (yRangeMin < 0) {
			yRangeMin = 0.;
			yRangeMax = yRangeMin + deltaY;
		}

		Rectangle2D rectFond = new Rectangle2D.Double(xRangeMin, yRangeMin,
				deltaX, deltaY);
		double[] rectDouble = { rectFond.getX(), rectFond.getY(),
				rectFond.getX() + rectFond.getWidth(),
				rectFond.getY() + rectFond.getHeight() };
		ctx.getDraw2UserImageTransform().transform(rectDouble, 0, rectDouble, 0,
				2);

		// A flipping transform can produce a negative width or height, which is why callers take
		// the min and max of x and maxX.
		rectFond = new Rectangle2D.Double(rectDouble[0], rectDouble[1],
				rectDouble[2] - rectDouble[0], rectDouble[3] - rectDouble[1]);
		return rectFond;
	}

	protected IRORectValueNode getRectNode() {
		return rectNode;
	}

	/**
	 * Set draw color of the graphical object
	 * 
	 * @param color
	 *            of graphical object
	 */

	public void setColor(Color color) {
		this.colorRef = color;
		notifyUpdate();
	}

	/**
	 * Alpha is opacityBorder/255, halved in idle mode: 255 gives 1.0, or 0.5 when idle. colorRef's
	 * own alpha is ignored.
	 */
	private Color getColor() {
		if (isIdleMode()) {
			return new Color(colorRef.getRed() / 255f, colorRef.getGreen()
					/ 255f, colorRef.getBlue() / 255f,
					(float) (opacityBorder / 255f / 2.));
		} else {
			return new Color(colorRef.getRed() / 255f, colorRef.getGreen()
					/ 255f, colorRef.getBlue() / 255f, opacityBorder / 255f);
		}
	}

	/**
	 * Reflects the most recent overlap-driven toggle made by drawCursorLabel.
	 */
	public EPositionLabel getPositionLabelUpDown() {
		return positionLabelUpDown;
	}

	public EPositionLabel getPositionLabelRightLeft() {
		return positionLabelRightLeft;
	}

	/**
	 * Returns the array that drawCursorLabel overwrites on every call, not a copy.
	 */
	public Rectangle2D[] getRectLabel() {
		return rectLabel;
	}

	/**
	 * Set fill color of the rectangle
	 * 
	 * @param color
	 *            of the rectangle inside
	 */

	public void setFillColor(Color color) {
		this.fillColorRef = color;
		notifyUpdate();
	}

	/**
	 * Same derivation as getColor, using opacityInside; a null base colour disables the fill.
	 */
	private Color getFillColor() {
		if (null == fillColorRef)
			return null;
		if (isIdleMode()) {
			return new Color(fillColorRef.getRed() / 255f,
					fillColorRef.getGreen() / 255f,
					fillColorRef.getBlue() / 255f, opacityInside / 255f / 2);
		} else {
			return new Color(fillColorRef.getRed() / 255f,
					fillColorRef.getGreen() / 255f,
					fillColorRef.getBlue() / 255f, opacityInside / 255f);
		}
	}

	/**
	 * Set label color to the label/text field
	 * 
	 * @param color
	 *            of the label/text
	 */

	public void setFillColorLabel(Color color) {
		this.fillColorLabel = color;
		notifyUpdate();
	}

	/**
	 * Get label color of the label/text
	 * 
	 * @return label color of the label/text
	 */

	public Color getFillColorLabel() {
		return fillColorLabel;
	}

	/**
	 * Set string color to the label/text field
	 * 
	 * @param color
	 *            of the label /text
	 */

	public void setStringColorLabel(Color color) {
		this.stringColorLabel = color;
		notifyUpdate();
	}

	/**
	 * Get string color of the label/text
	 * 
	 * @return string color of the label/text
	 */

	public Color getStringColorLabel() {
		return this.stringColorLabel;
	}

	/**
	 * Set stroke of the graphical object
	 * 
	 * @param stroke
	 *            of the graphical object
	 */

	public void setStroke(BasicStroke stroke) {
		// null is accepted; draw then falls back to RECTANGLE.
		this.stroke = stroke;
		notifyUpdate();
	}

	/**
	 * Get stroke of the graphical object
	 * 
	 * @return stroke of graphical object
	 */

	public Stroke getStroke() {
		return stroke;
	}

	/**
	 * get orthogonal label margin size
	 * 
	 * @return orthogonal label margin size
	 */

	public int getMargeLabel() {
		return margeLabel;
	}

	/**
	 * Set label margin
	 * 
	 * @param margeLabel
	 *            label margin (pixels)
	 */

	public void setMargeLabel(int margeLabel) {
		// No redraw is requested; the new margin applies at the next draw.
		this.margeLabel = margeLabel;
	}

	/**
	 * return string margin size
	 * 
	 * @return margin size
	 */

	public int getMargeString() {
		return margeString;
	}

	public void setMargeString(int margeString) {
		// No redraw is requested; the new padding applies at the next draw.
		this.margeString = margeString;
	}

	/**
	 * @return true if the label string is centered
	 */

	public boolean getCenterString() {
		return centerString;
	}

	public void setCenterString(boolean centerString) {
		this.centerString = centerString;
		notifyUpdate();
	}
	
	/**
	 * is corner enlarged 
	 * @return corner enlarged 
	 */
	public boolean getEnlargeCornerPoint() {
		return enlargeCornerPoint;
	}
	
	/**
	 * enlarged corner
	 * 
	 * @param enlarge
	 *            enlarges the corner if set to true
	 */
	public void setEnlargeCornerPoint(boolean enlarge) {
		this.enlargeCornerPoint = enlarge;
		notifyUpdate();
	}
	

	public Font getFontLabel() {
		return fontLabel;
	}

	/**
	 * set font to label
	 */

	public void setFontLabel(Font fontLabel) {
		this.fontLabel = fontLabel;
		notifyUpdate();
	}

	/**
	 * Requests a redraw; the given formatter is not used.
	 * 
	 * @param formatter
	 *            tool for formatting horizontal label
	 */

	public void setHLabelFormatter(UnitFormatter formatter) {
		notifyUpdate();
	}

	/**
	 * Requests a redraw; the given formatter is not used.
	 * 
	 * @param formatter
	 *            tool for formatting vertical label
	 */

	public void setVLabelFormatter(UnitFormatter formatter) {
		notifyUpdate();
	}

	/**
	 * Set horizontal label frame-width to label
	 * 
	 * @param value
	 *            horizontal frame-width (pixels)
	 */

	public void setCxLabel(int value) {
		// -1 restores measuring the text width.
		cxLabel = value;
		notifyUpdate();
	}

	/**
	 * Set vertical label frame-height to label
	 * 
	 * @param value
	 *            vertical frame-height (pixels)
	 */

	public void setCyLabel(int value) {
		// -1 restores using the font ascent plus descent.
		cyLabel = value;
		notifyUpdate();
	}

	/**
	 * Get radius size of the corner
	 * 
	 * @return radius of the corner
	 */

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		notifyUpdate();
	}

	/**
	 * Set both inside and border opacity of the rectangle
	 * 
	 * @param opacity
	 *            degree of opacity
	 */

	public void setOpacity(float opacity) {
		// Sets both opacities to the same value, within the [0, 255] range that getColor and
		// getFillColor require.
		this.opacityInside = opacity;
		this.opacityBorder = opacity;
		notifyUpdate();

	}

	/**
	 * Set the inside opacity of the rectangle
	 * 
	 * @param opacityInside
	 *            degree of opacity
	 */

	public void setOpacityInside(float opacityInside) {
		this.opacityInside = opacityInside;
		notifyUpdate();
	}

	/**
	 * Set the border opacity of the rectangle
	 * 
	 * @param opacityBorder
	 *            degree of opacity
	 */

	public void setOpacityBorder(float opacityBorder) {
		this.opacityBorder = opacityBorder;
		notifyUpdate();
	}

	/**
	 * Get horizontal extension stroke of the rectangle
	 * 
	 * @return stroke of horizontal extension line
	 */

	public Stroke getExtensionHStroke() {
		return extensionHStroke;
	}

	/**
	 * Set horizontal extension stroke of the rectangle
	 * 
	 * @param extensionHStroke
	 *            stroke of horizontal extension line
	 */

	public void setExtensionHStroke(Stroke extensionHStroke) {
		this.extensionHStroke = extensionHStroke;
		notifyUpdate();
	}

	/**
	 * Get vertical extension stroke of the rectangle
	 * 
	 * @return stroke of vertical extension line
	 */

	public Stroke getExtensionVStroke() {
		return extensionVStroke;
	}

	/**
	 * Set vertical extension stroke of the rectangle
	 * 
	 * @param extensionVStroke
	 *            stroke of vertical extension line
	 */

	public void setExtensionVStroke(Stroke extensionVStroke) {
		this.extensionVStroke = extensionVStroke;
		notifyUpdate();
	}

	/**
	 * Get node of horizontal extension line
	 * 
	 * @return  horizontal extension line node
	 */

	public IValueNode<Boolean> getExtensionHVisibleNode() {
		return extensionHVisibleNode;
	}

	/**
	 * Get node of vertical extension line
	 * 
	 * @return  vertical extension line node
	 */

	public IValueNode<Boolean> getExtensionVVisibleNode() {
		return extensionVVisibleNode;
	}

	/**
	 * @return set label inside
	 */

	public boolean getCenterLabelInside() {
		return centerLabelInside;
	}

	public void setCenterLabelInside(boolean labelInside) {
		// No redraw is requested; the change shows at the next draw, and only in centered mode.
		this.centerLabelInside = labelInside;
	}

	/*
	 * 0 horizontal label are set at the lowest value 1 horizontal label are set
	 * at the maximum value vertical label are set at left or right side
	 * automatically see EPositionLabel.POSITION_LABEL_LEFT and _RIGHT
	 */
	public void setLabelXMinVisible(boolean visible) {
		// Like the other three switches below, this stores the flag without requesting a redraw.
		this.labelXMinVisible = visible;
	}

	public void setLabelXMaxVisible(boolean visible) {
		this.labelXMaxVisible = visible;
	}

	public void setLabelYMinVisible(boolean visible) {
		this.labelYMinVisible = visible;
	}

	public void setLabelYMaxVisible(boolean visible) {
		this.labelYMaxVisible = visible;
	}

	/**
	 * Listener for changes on DataNode this listener is activated when a
	 * DataNode change
	 */
	private class DnListener extends ADataNodeListener {
		/**
		 * Called after a transaction on a watched node; asks the enclosing object to be redrawn.
		 */
		protected void postProcessTransaction() {
			RORoiGrObj.this.notifyUpdate();
		}
	}
}
