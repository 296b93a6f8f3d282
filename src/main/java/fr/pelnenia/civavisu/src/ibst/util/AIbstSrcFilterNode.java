package fr.pelnenia.civavisu.src.ibst.util;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.xtools.dn.AInstanceNode;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * A source node over another: its source answers some calls its own way and passes the others on
 * to the other node's source. The source events of the other node are fired again from this one.
 */
public abstract class AIbstSrcFilterNode extends AInstanceNode<IIBSTSrc> implements IIBSTSrcNode {

	private final IIBSTSrcNode srcNode;

	protected AIbstSrcFilterNode(IIBSTSrcNode srcNode) {
		this.srcNode = srcNode;
		listenTo(srcNode);
	}

	@Override
	protected IIBSTSrc newInstance() {
		final IIBSTSrc src = srcNode.getInstance();
		if (src == null) {
			return null;
		}
		return (IIBSTSrc) Proxy.newProxyInstance(IIBSTSrc.class.getClassLoader(), new Class<?>[] { IIBSTSrc.class },
				(proxy, method, args) -> {
					try {
						return filter(method.getName(), method.invoke(src, args));
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/**
	 * @param res the answer of the other node's source to the call
	 * @return the answer of this node's source
	 */
	protected abstract Object filter(String method, Object res);

	@Override
	protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
		// Only the source events ("GridChange", "SignalDataChange"...) end so.
		if (evt.getSource() == srcNode && evt.getPropertyName().endsWith("Change")) {
			notifyDataNodeChange(evt.getPropertyName());
		}
		super.handlePropertyChangeEvent(evt);
	}
}
