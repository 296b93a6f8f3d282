package fr.pelnenia.visudck.us.ibst.ui.superposition;

import fr.pelnenia.civavisu.core.graph.IGr2dObjInfo;
import fr.pelnenia.civavisu.core.graph.superposition.ADnDSuperpositionMgr;
import fr.pelnenia.civavisu.core.util.LinePanel;
import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.core.ui.IMenuContributorFactory;
import fr.pelnenia.visudck.us.ibst.dnd.SpecimenViewScanTransferable;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.xtools.contrib.menu.AMenuContributor;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.util.Messages;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The superposition of IBST scans on a view: a scan dragged out of a view of the same projection
 * plane is laid over it. Its menu, under the view's menu key, takes each scan away again.
 */
public class IbstScanSuperMgr extends ADnDSuperpositionMgr<IbstScanSuperMgr.GraphInfo> implements IMenuContributorFactory {

	private static final Messages UI_LABELS = new Messages(IbstScanSuperMgr.class, "UiLabels");

	private final EIbstTypeView typeView;

	/**
	 * @param typeView the view the scans are laid over
	 */
	public IbstScanSuperMgr(EIbstTypeView typeView) {
		super(SpecimenViewScanTransferable.FLAVOR);
		this.typeView = typeView;
	}

	@Override
	protected GraphInfo buildGrObjInfo(Object data) {
		GraphInfo info = (GraphInfo) data;
		return info.getTypeView().getPlanProj() == typeView.getPlanProj() ? info : null;
	}

	/**
	 * @return the line of the tool box: how many scans lie over the view
	 */
	public LinePanel buildUI() {
		return new LinePanel(new JLabel(UI_LABELS.getString("superposedScans") + " " + getGrObjInfos().length));
	}

	/**
	 * @param owner the scan the manager is set on
	 */
	@Override
	public AMenuContributor<MouseEvent> getMenuContributor(final AViewControl owner, final String menuKey, final String name) {
		return new AMenuContributor<MouseEvent>() {

			@Override
			public String[] getMenuKeys() {
				return new String[] { menuKey };
			}

			@Override
			public IMenuAction[] getMenuActions(String key, MouseEvent param) {
				if (!menuKey.equals(key)) {
					return null;
				}
				final JMenu menu = new JMenu(UI_LABELS.getString(name));
				IGr2dObjInfo[] infos = getGrObjInfos();
				for (int i = 0; i < infos.length; i++) {
					final GraphInfo info = (GraphInfo) infos[i];
					JMenuItem item = new JMenuItem(UI_LABELS.getString("remove") + " " + (i + 1));
					item.addActionListener(e -> ((AScan2D) owner).removeObjInfo(info));
					menu.add(item);
				}
				return new IMenuAction[] { () -> menu };
			}
		};
	}

	/**
	 * A scan laid over a view.
	 */
	public interface GraphInfo extends IGr2dObjInfo {

		/**
		 * @return the view the scan comes from
		 */
		EIbstTypeView getTypeView();
	}
}
