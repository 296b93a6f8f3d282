package fr.pelnenia.ui;

import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;

import java.awt.Color;

/**
 * The colours shared by the views, each in a node.
 */
public final class GraphicTools {

	private static GraphicTools instance;

	private final ValueNode<Color> colorScaleNode = new ValueNode<Color>(Color.BLACK);

	private final ValueNode<Color> colorBackGroundNode = new ValueNode<Color>(Color.WHITE);

	private GraphicTools() {
	}

	public static GraphicTools getInstance() {
		if (instance == null) {
			instance = new GraphicTools();
		}
		return instance;
	}

	/**
	 * @return the colour of the scale texts
	 */
	public IValueNode<Color> getColorScaleNode() {
		return colorScaleNode;
	}

	public IValueNode<Color> getColorBackGroundNode() {
		return colorBackGroundNode;
	}
}
