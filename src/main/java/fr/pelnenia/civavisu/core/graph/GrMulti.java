package fr.pelnenia.civavisu.core.graph;

import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The service by which a view takes part in the set of views of its context: its description is
 * in the set from its building to its release. It draws nothing.
 * @param <P> the description of a view
 */
public class GrMulti<P> extends GrObj {

	private final IValueNode<List<P>> serviceSet;

	private final P param;

	public GrMulti(IValueNode<List<P>> serviceSet, P param) {
		this.serviceSet = serviceSet;
		this.param = param;
		List<P> views = new ArrayList<P>(serviceSet.getValue());
		views.add(param);
		serviceSet.setValue(views);
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
	}

	@Override
	public void releaseResources() {
		List<P> views = new ArrayList<P>(serviceSet.getValue());
		if (views.remove(param)) {
			serviceSet.setValue(views);
		}
	}
}
