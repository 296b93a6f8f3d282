package fr.pelnenia.civavisu.core.ui.ctbl;

import fr.pelnenia.civavisu.core.graph.ctbl.GrColorMap;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.graph.curseur.AStandardCursor;
import fr.pelnenia.civavisu.core.graph.curseur.HGraphCursor;
import fr.pelnenia.civavisu.core.ui.CvView;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.util.Messages;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Graphical View component for a Color Table Definition node
 */
public class ColTblView
	extends CvView
{

	private static final long serialVersionUID = -5353116298671508674L;

	private static final Logger LOGGER = Logger.getLogger(ColTblView.class.getName());

	private static final Messages ERRORS = new Messages(ColTblView.class, "ErrorMessages");

	/**
	 * Abstract factory intended to create a AStandardCursor
	 */
	public interface IHGraphCursorFactory
	{

		/**
		 * @param valueNode
		 * @return Create a new HGraphCursor
		 */
		public AStandardCursor create(IDoubleNode valueNode);

	}

	/**
	 * Default width for the View Element
	 */
	private static final int WIDTH = 40;

	/**
	 * HGraphCursor on MIN
	 */
	private final AStandardCursor hGraphCursorMin;

	/**
	 * HGraphCursor on MAX
	 */
	private final AStandardCursor hGraphCursorMax;

	private final DynNodeListener lst = new DynNodeListener();

	/** Reference to the observed instance color table node */
	private final IRampColorMapNode _colTblDefNode;

	/**
	 * Constructor to view the color table graphic object
	 * @param colTblNode -
	 * @param graphCursorFactory -
	 */
	public ColTblView(IRampColorMapNode colTblNode, IHGraphCursorFactory graphCursorFactory)
	{
		super(colTblNode);
		// A null factory falls back to GRAPH_CURSOR_FACTORY, which creates HGraphCursor instances.
		if (null == graphCursorFactory)
		{
			graphCursorFactory = GRAPH_CURSOR_FACTORY;
		}
		// Save the reference of the color table node
		_colTblDefNode = colTblNode;

		// Every transaction on the node re-runs resetColorTableBounds(), so the view follows
		// changes to the domain and shape.
		lst.listenTo(_colTblDefNode);

		// Size
		setPreferredSize(new Dimension(WIDTH, 100));
		// Init the user coordinates used by the color table
		try
		{
			// A failure here is only logged. The view is still built, and the graphic and both
			// cursors are still added.
			this.resetColorTableBounds();
		}
		catch (UnavailableInstanceException e)
		{
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		catch (InterruptedException e)
		{
			LOGGER.log(Level.WARNING, ERRORS.getString("errDataAccess"), e);
		}
		// Add the color table as graphic object
		addGraphic(new GrColorMap(colTblNode));
		// Add the cursor on max
		hGraphCursorMax = graphCursorFactory.create(colTblNode.getRampNode().getMaxNode());
		// Add the asociated graphic object
		addServiceGraphic(hGraphCursorMax);
		// Add the cursor on min
		hGraphCursorMin = graphCursorFactory.create(colTblNode.getRampNode().getMinNode());
		// Add the asociated graphic object
		addServiceGraphic(hGraphCursorMin);
	}

	public void setLabelVisible(boolean isLabelVisible)
	{
		// Both cursors always share the same label visibility.
		hGraphCursorMin.setLabelVisible(isLabelVisible);
		hGraphCursorMax.setLabelVisible(isLabelVisible);

	}

	/**
	 * @return an image of the view painted without double buffering
	 */
	public final BufferedImage getBufferedImage()
	{
		// BufferedImage throws IllegalArgumentException when the width or height is 0, for example
		// before the view is laid out.
		BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		boolean oldStatus = this.isDoubleBuffered();
		// Painting straight into the image graphics needs double buffering off. The previous
		// setting is restored afterwards.
		this.setDoubleBuffered(false);
		Graphics2D g = image.createGraphics();
		try
		{
			this.paint(g);
		}
		finally
		{
			g.dispose();
			this.setDoubleBuffered(oldStatus);
		}
		return image;
	}

	/**
	 * update the color table bounds
	 * @throws InterruptedException
	 * @throws UnavailableInstanceException
	 */
	private void resetColorTableBounds() throws UnavailableInstanceException, InterruptedException
	{
		IRampColorMap instance = _colTblDefNode.getValue();
		// A null value leaves the current user coordinates unchanged.
		if (instance != null)
		{
			Interval domain = instance.getDomain();
			// Set the internal coordinates
			if (instance.getRampShape() == IRampColorMap.RampShape.SYMETRIC)
			{
				// The value axis runs from the domain max down to 0 here. For ANTISYMETRIC it runs
				// from max to -max, centred on zero, and otherwise from max to min.
				this.setUserCoord(0., 1., domain.getMax(), 0.0);
			}
			else if (instance.getRampShape() == IRampColorMap.RampShape.ANTISYMETRIC)
			{
				this.setUserCoord(0., 1., domain.getMax(), -domain.getMax());
			}
			else
			{
				this.setUserCoord(0., 1., domain.getMax(), domain.getMin());
			}
		}

	}

	private class DynNodeListener
		extends ADataNodeListener
	{

		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException
		{
			resetColorTableBounds();
		}

	}

	/**
	 * Factory used to create the appropriate AStandardCursor
	 */
	public static final IHGraphCursorFactory GRAPH_CURSOR_FACTORY = new IHGraphCursorFactory()
	{

		/**
		 * @param valueNode
		 * @return Create a new HGraphCursor
		 */
		public AStandardCursor create(IDoubleNode valueNode)
		{
			return new HGraphCursor(valueNode);
		}

	};

}
