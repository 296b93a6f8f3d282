package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService.DisplayedData;
import fr.pelnenia.visudck.us.ibst.ui.ToolBoxProvider;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The palette of the displayed data, with the gain: amplitudes, depths or times of flight, each in
 * its unit; it follows the displayed data.
 */
public class ColorRampControlUI extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept here because the nodes hold their listeners weakly.
	 */
	private final ANodeListener lst;

	private final IValueNode<DisplayedData> displayedDataNode;

	private final IIbstViewContext ctx;

	public ColorRampControlUI(IValueNode<DisplayedData> displayedDataNode, IIbstViewContext ctx) {
		super(new BorderLayout());
		this.displayedDataNode = displayedDataNode;
		this.ctx = ctx;
		lst = new ANodeListener() {
			@Override
			protected void postProcessTransaction() {
				update();
			}
		};
		lst.listenTo(displayedDataNode);
		update();
	}

	private void update() {
		removeAll();
		switch (displayedDataNode.getValue()) {
		case PROFONDEUR:
			add(ToolBoxProvider.buildColorMapBox(ctx.getDepthColorMapNode(), ctx.getDepthUnitNode(), ctx.getGainNode()));
			break;
		case TEMPS_VOL:
			add(ToolBoxProvider.buildColorMapBox(ctx.getTofColorMapNode(), ctx.getTempsUnitNode(), ctx.getGainNode()));
			break;
		default:
			add(ToolBoxProvider.buildColorMapBox(ctx.getTablesCouleurs(), ctx.getAmpUnitNode(), ctx.getGainNode()));
		}
		revalidate();
		repaint();
	}
}
