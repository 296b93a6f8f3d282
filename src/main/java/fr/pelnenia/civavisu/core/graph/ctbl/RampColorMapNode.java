package fr.pelnenia.civavisu.core.graph.ctbl;

import fr.pelnenia.xtools.dn.ADataNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.UnavailableValueException;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.util.Arrays;

/**
 * A colour map on the domain of a node. The ramp is put back on the whole domain when the domain
 * or the ramp shape changes: [0, max] for SYMETRIC and ANTISYMETRIC, [min, max] for LINEAR.
 */
public class RampColorMapNode extends ADataNode implements IRampColorMapNode {

	private final IROValueNode<Interval> domainNode;

	private final RampNode rampNode = new RampNode();

	private final IRampColorMap.RampShape[] rampShapes;

	private IRampColorMap.RampShape rampShape;

	private String colorSetKey;

	/**
	 * The domain the ramp was last put on; null to put it back.
	 */
	private Interval rampDomain = null;

	private IRampColorMap value = null;

	/**
	 * A SYMETRIC map with the default palette; the shape can be changed to any other.
	 */
	public RampColorMapNode(IROValueNode<Interval> domainNode) {
		this(domainNode, null, 0, IRampColorMap.RampShape.values(), 0);
	}

	/**
	 * @param colorSetKey the palette key, or null for the palette of index colorSetIndex
	 * @param rampShapes the shapes the map may take
	 * @param rampShapeIndex the index of the initial shape in rampShapes
	 */
	public RampColorMapNode(IROValueNode<Interval> domainNode, String colorSetKey, int colorSetIndex,
			IRampColorMap.RampShape[] rampShapes, int rampShapeIndex) {
		this.domainNode = domainNode;
		this.colorSetKey = colorSetKey != null ? colorSetKey : ColorSets.getKey(colorSetIndex);
		this.rampShapes = rampShapes;
		this.rampShape = rampShapes[rampShapeIndex];
		buildValue();
		listenTo(domainNode);
		listenTo(rampNode);
	}

	@Override
	public RampNode getRampNode() {
		return rampNode;
	}

	@Override
	public IRampColorMap getValue() {
		return value;
	}

	public void setColorSetKey(String key) {
		ColorSets.getColorModel(key);
		colorSetKey = key;
		cancelInstance();
	}

	/**
	 * @throws IllegalArgumentException when the shape is not one of the map's shapes
	 */
	public void setRampType(IRampColorMap.RampShape shape) {
		if (!Arrays.asList(rampShapes).contains(shape)) {
			throw new IllegalArgumentException(String.valueOf(shape));
		}
		rampShape = shape;
		rampDomain = null;
		cancelInstance();
	}

	@Override
	protected void postProcessTransaction() throws UnavailableValueException, InterruptedException {
		buildValue();
		super.postProcessTransaction();
	}

	private void buildValue() {
		Interval domain = domainNode.getValue();
		if (domain == null) {
			value = null;
			return;
		}
		if (!domain.equals(rampDomain)) {
			rampDomain = domain;
			rampNode.setRamp(rampShape == IRampColorMap.RampShape.LINEAR ? domain.getMin() : 0., domain.getMax());
		}
		value = new RampColorMap(ColorSets.getColorModel(colorSetKey), domain, rampNode.getValue(), rampShape);
	}
}
