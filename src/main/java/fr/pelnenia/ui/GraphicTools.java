package fr.pelnenia.ui;

import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The colours shared by the views, each in a node.
 */
public final class GraphicTools {

	private static GraphicTools instance;

	private final ValueNode<Color> colorScaleNode = new ValueNode<Color>(Color.BLACK);

	private final ValueNode<Color> colorBackGroundNode = new ValueNode<Color>(Color.WHITE);

	private final ValueNode<Color> colorProfilNode = new ValueNode<Color>(Color.MAGENTA);

	private final Map<String, ValueNode<Color>> colorNodes = new HashMap<String, ValueNode<Color>>();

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

	/**
	 * @return the colour of the CAD profiles of the specimen
	 */
	public IValueNode<Color> getColorProfilNode() {
		return colorProfilNode;
	}

	public IValueNode<Color> getColorBackGroundNode() {
		return colorBackGroundNode;
	}

	/**
	 * @param key a key of ColorNodeHelper: the background colours start as the background, the
	 *            text colours as the scale texts
	 */
	public IValueNode<Color> getColorNode(String key) {
		return colorNodes.computeIfAbsent(key, k -> new ValueNode<Color>(k.startsWith("text.") ? colorScaleNode.getValue()
				: colorBackGroundNode.getValue()));
	}

	public Color getValueColorScale() {
		return colorScaleNode.getValue();
	}
}
