/*
 * Draws the minimum and maximum of a color ramp as text labels beside the color bar, rotated a
 * quarter turn so the text runs along the bar. The label text comes from a unit formatter that is
 * rebuilt when the unit node changes. A millimetre unit is wrapped to show inches when the
 * distance preference is set to inches. draw places each label along the bar according to the ramp
 * shape and the view's y range. getCapture returns a Capture that repeats the drawing later, using
 * the context and formatter it was given at creation.
 */
package fr.pelnenia.civavisu.core.ui.ctbl;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.IDataProgress;
import fr.pelnenia.civavisu.core.graph.capture.ICapture;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.impact.application.GekkoUtil;
import fr.pelnenia.impact.imagerie.ibst.unit.MmToInchUnit;
import fr.pelnenia.impact.imagerie.ibst.unitFormatter.IUnitFormatter;
import fr.pelnenia.impact.imagerie.ibst.unitFormatter.UnitFormatterBuilder;
import fr.pelnenia.impact.uimodel.EnumUnit;
import fr.pelnenia.ui.GraphicTools;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class MinMaxLabelGrObj extends GrObj
{
    /**
     * Supplies the ramp min, max and shape, read afresh at each draw.
     */
    private final IRampColorMapNode ctNode;

    private final IUnitNode unitNode;

    private final Listener lst = new Listener();

    /**
     * Replaced by the listener on each unit change; a Capture keeps the instance that was current
     * when it was created.
     */
    private IUnitFormatter formatter;

    public MinMaxLabelGrObj(IRampColorMapNode ctNode, IUnitNode unitNode)
    {
        this.ctNode = ctNode;
        this.unitNode = unitNode;
        lst.listenTo(unitNode);
        // Built straight from the unit value; the inch conversion is only applied by the listener.
        this.formatter = UnitFormatterBuilder.build(unitNode.getValue());

    }

    private class Listener extends ANodeListener
    {

        @Override
        protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException
        {
            // A null unit keeps the previous formatter and sends no update.
            if (unitNode.getValue() != null)
            {
                // Conversion happens only for a unit named exactly "mm" combined with an INCH
                // distance preference.
                if ("mm".equals(unitNode.getValue().getName()) && GekkoUtil.getApplication().getImpactModelFacade().getPreferencesNode().getDistanceUnitNode().getValue() == EnumUnit.INCH)
                {
                    formatter = UnitFormatterBuilder.build(new MmToInchUnit(unitNode.getValue()));
                }
                else
                {
                    formatter = UnitFormatterBuilder.build(unitNode.getValue());
                }
                // Requests a redraw so the labels show the new unit.
                MinMaxLabelGrObj.this.notifyUpdate();
            }
        }

    }

    public void draw(Graphics2D gRo, final CoordContext ctx)
    {
        double ma = ctNode.getRampNode().getMaxNode().getValue().doubleValue();
        double mi = ctNode.getRampNode().getMinNode().getValue().doubleValue();
        IRampColorMap.RampShape rs = ctNode.getValue().getRampShape();
        // Ordering by value means a ramp whose min node exceeds its max node still labels the
        // larger value as the max.
        double xMax = Math.max(ma, mi);
        double xMin = Math.min(ma, mi);
        // Drawing on a copy keeps the transform, color and clip changes off the caller's graphics.
        Graphics2D g2d = (Graphics2D) gRo.create();
        g2d.setColor(GraphicTools.getInstance().getColorScaleNode().getValue());
        // The matrix maps text x to device y and text y to minus device x, shifted right by
        // drawWidth+1, so strings run downward and the first drawString argument is a vertical
        // pixel position.
        AffineTransform tr = new AffineTransform(0.0, 1.0, -1.0, 0.0, ctx.getDrawWidth() + 1.0, 0.0);
        g2d.transform(tr);

        // The clip is cleared so labels can extend into the margin outside the plot area.
        g2d.setClip(null);
        float yMax, yMin;

        String strMax = formatter.formatWithUnit(xMax);

        // Ordering the bounds makes the result the same whichever way the y axis runs.
        double max = Math.max(ctx.getYmin(), ctx.getYmax());
        double min = Math.min(ctx.getYmin(), ctx.getYmax());

        int length = g2d.getFontMetrics().stringWidth(strMax);
        if (rs == IRampColorMap.RampShape.SYMETRIC)
        {
            // Value v sits drawHeight*(1 - v/max) from the top, centred by half the text; with
            // height 200 and max 50, v 50 gives 0 and v 25 gives 100 before centring.
            yMax = (float) (ctx.getDrawHeight() * (1 - xMax / max)) - length / 2;
        }
        else if (rs == IRampColorMap.RampShape.ANTISYMETRIC)
        {
            // Scales over half the height: with height 200 and max 50, v 50 gives 0 and v -50
            // gives 200 before centring.
            yMax = (float) ((ctx.getDrawHeight() / 2.) * (1 - xMax / max)) - length / 2;
        }
        else if (rs == IRampColorMap.RampShape.LINEAR)
        {
            // This is the linear fraction of the height from the top, where the bar shows the
            // maximum, shifted back by a quarter of the text. With length 10 the integer shift is
            // 2. The min label below shifts by three quarters.
            yMax = (float) (((max - xMax) / (max - min)) * ctx.getDrawHeight() - (length / 4));
        }
        else
        {
            // A ramp shape other than the three handled ones makes the draw fail.
            throw new UnsupportedOperationException();
        }
        // Under the rotation, the negative second coordinate puts the text a sixth of the right
        // margin to the right of the bar.
        g2d.drawString(strMax, yMax, -(float) (ctx.getRmargin() / 6.));

        String strMin = formatter.formatWithUnit(xMin);
        // The width is measured again because the min string can differ in length.
        length = g2d.getFontMetrics().stringWidth(strMin);
        if (rs == IRampColorMap.RampShape.SYMETRIC)
        {
            yMin = (float) (ctx.getDrawHeight() * (1 - xMin / max)) - length / 2;
        }
        else if (rs == IRampColorMap.RampShape.ANTISYMETRIC)
        {
            yMin = (float) ((ctx.getDrawHeight() / 2.) * (1 - xMin / max)) - length / 2;
        }
        else if (rs == IRampColorMap.RampShape.LINEAR)
        {
            // Example: max 10, min 0, xMin 0, height 200 and text length 20 give 200 - 15 = 185,
            // so the label ends five pixels past the bar's end.
            yMin = (float) (((max - xMin) / (max - min)) * ctx.getDrawHeight() - (length * 3 / 4));
        }
        else
        {
            throw new UnsupportedOperationException();
        }
        g2d.drawString(strMin, yMin, -(float) (ctx.getRmargin() / 6.));

        // restore graphic context
        g2d.dispose();

    }

    /**
     * The context and formatter are fixed when the capture is created; min, max and shape are
     * still read from the node when it draws.
     */
    private static final class Capture implements ICapture
    {

        private final CoordContext ctx;

        private final IRampColorMapNode ctNode;

        private final IUnitFormatter formatter;

        public Capture(CoordContext ctx, IRampColorMapNode ctNode, IUnitFormatter formatter)
        {
            this.ctx = ctx;
            this.ctNode = ctNode;
            this.formatter = formatter;
        }

        public void draw(Graphics2D gRo)
        {
            double ma = ctNode.getRampNode().getMaxNode().getValue().doubleValue();
            double mi = ctNode.getRampNode().getMinNode().getValue().doubleValue();
            IRampColorMap.RampShape rs = ctNode.getValue().getRampShape();
            double xMax = Math.max(ma, mi);
            double xMin = Math.min(ma, mi);
            Graphics2D g2d = (Graphics2D) gRo.create();
            g2d.setColor(GraphicTools.getInstance().getColorScaleNode().getValue());
            AffineTransform tr = new AffineTransform(0.0, 1.0, -1.0, 0.0, ctx.getDrawWidth() + 1.0, 0.0);
            g2d.transform(tr);

            g2d.setClip(null);
            float yMax, yMin;

            String strMax = formatter.formatWithUnit(xMax);

            double max = Math.max(ctx.getYmin(), ctx.getYmax());
            double min = Math.min(ctx.getYmin(), ctx.getYmax());

            yMax = (float) ctx.getDrawHeight();
            // Pixels per user unit along y: a height of 200 over a range from 0 to 50 gives 4.
            final float ratio = (float) (ctx.getDrawHeight() / (max - min));
            int length = g2d.getFontMetrics().stringWidth(strMax);
            if (rs == IRampColorMap.RampShape.SYMETRIC)
            {
                // Positions are measured from the bottom: v 25 with ratio 4 and height 200 gives
                // 100, then the text is centred by half its length.
                yMax = (float) (ctx.getDrawHeight() - (xMax * ratio)) - length / 2;
            }
            else
            {
                // The label starts at (max - v)*ratio from the top, shifted back by a quarter of
                // its text, as in draw() for LINEAR.
                yMax = (float) ((max - xMax) * ratio) - length / 4;
            }
            g2d.drawString(strMax, yMax, -(float) (ctx.getRmargin() / 6.));


            String strMin = formatter.formatWithUnit(xMin);
            length = g2d.getFontMetrics().stringWidth(strMin);

            yMin = (float) ctx.getDrawHeight();
            if (rs == IRampColorMap.RampShape.SYMETRIC)
            {
                yMin = (float) (ctx.getDrawHeight() - (xMin * ratio)) - length / 2;
            }
            else
            {
                // Every shape other than SYMETRIC, ANTISYMETRIC included, takes this branch, which
                // shifts the label back by three quarters of its text as in the LINEAR case of
                // draw.
                yMin = (float) ((max - xMin) * ratio) - length * 3 / 4;
            }
            g2d.drawString(strMin, yMin, -(float) (ctx.getRmargin() / 6.));

            g2d.dispose();
        }

        public boolean preProcess(IDataProgress p)
        {
            // Nothing specific to do (a draw is sufficient)
            return false;
        }

        public boolean needPreProcessing()
        {
            // Nothing specific to do (a draw is sufficient)
            return false;
        }

    }

    public ICapture getCapture(CoordContext ctx)
    {
        // The current formatter is taken now, so a later unit change does not affect this capture.
        return new Capture(ctx, ctNode, formatter);
    }

    @Override
    public void releaseResources()
    {
        super.releaseResources();
        // Stops listening to the unit node, so released objects no longer rebuild their formatter
        // or request redraws.
        lst.stopAllListening();
    }

}
