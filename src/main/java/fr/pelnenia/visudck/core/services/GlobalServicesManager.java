package fr.pelnenia.visudck.core.services;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import fr.pelnenia.visudck.core.ui.ACvMultiViewControl2D;
import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.core.ui.GlobalServiceSupportViewManager;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ALinkedStateService;
import fr.pelnenia.visudck.core.ui.serv.runnable.ARunnableService;
import fr.pelnenia.xtools.util.Messages;

/**
 * Offers the services of the current view in the main window: its "Services" menu holds one
 * item per runnable service and one sub-menu of states per linked-state service of the view's
 * contributor, read each time the menu opens, and the view's tool boxes are shown at the line end
 * of the window, the superposition's first while scans lie over the view. The current view is the
 * last one configured, or the last one clicked.
 */
public final class GlobalServicesManager {

	private static final Messages UI_LABELS = new Messages(GlobalServicesManager.class, "UiLabels");

	/**
	 * The tool boxes the main window asks each view for, in this order; the first one only while
	 * scans lie over the view.
	 */
	private static final String[] TOOL_BOX_KEYS = { ACvMultiViewControl2D.OPEN_SUPERPOSITION, "MULTI_VIEWS", "VISUALIZATION_PROPERTIES", "DISPLAYED_DATA",
			"Palette", "ParametresDomainDef", "ParametresSpecimenSections", "Specimen_curseur", "Info_curseur", "CursorsSource",
			"CURSORS_POSITION_PIECE", "CURSORS_POSITION_PIECE_2", "TempsAmplitude" };

	private static GlobalServicesManager singleton = null;

	private final List<AViewControl> views = new ArrayList<AViewControl>();

	private final Set<AViewControl> superposed = new HashSet<AViewControl>();

	private AViewControl currentView = null;

	private final JMenu servicesMenu = new JMenu(UI_LABELS.getString("services"));

	private final JPanel toolBoxPanel = new JPanel();

	private GlobalServicesManager() {
		toolBoxPanel.setLayout(new BoxLayout(toolBoxPanel, BoxLayout.PAGE_AXIS));
		servicesMenu.addMenuListener(new MenuListener() {

			public void menuSelected(MenuEvent e) {
				fillServicesMenu();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				for (Component c = (Component) e.getSource(); c != null; c = c.getParent()) {
					if (views.contains(c)) {
						setCurrentView((AViewControl) c);
						break;
					}
				}
			}
		}, AWTEvent.MOUSE_EVENT_MASK);
	}

	public static GlobalServicesManager getSingleton() {
		if (singleton == null) {
			singleton = new GlobalServicesManager();
		}
		return singleton;
	}

	/**
	 * Adds the services menu to the window's menu bar and the tool boxes at its line end.
	 */
	public void install(JFrame frame) {
		if (frame.getJMenuBar() == null) {
			frame.setJMenuBar(new JMenuBar());
		}
		frame.getJMenuBar().add(servicesMenu);
		frame.getContentPane().add(new JScrollPane(toolBoxPanel), BorderLayout.LINE_END);
		frame.revalidate();
	}

	/**
	 * The view becomes the current one. Its services may still be added afterwards.
	 */
	public void configureServices(AViewControl view) {
		views.add(view);
		if (view instanceof ACvMultiViewControl2D) {
			((ACvMultiViewControl2D<?, ?, ?>) view).addSuperpositionListener(e -> {
				if (ACvMultiViewControl2D.OPEN_SUPERPOSITION.equals(e.getPropertyName())) {
					superposed.add(view);
				} else {
					superposed.remove(view);
				}
				if (view == currentView) {
					fillToolBoxes();
				}
			});
		}
		setCurrentView(view);
	}

	public void releaseServices(AViewControl view) {
		views.remove(view);
		superposed.remove(view);
		if (view == currentView) {
			setCurrentView(null);
		}
	}

	/**
	 * The tool boxes are asked for once the event that changed the view is over, so that a view
	 * configured in its constructor is built by then.
	 */
	private void setCurrentView(AViewControl view) {
		currentView = view;
		SwingUtilities.invokeLater(this::fillToolBoxes);
	}

	private void fillToolBoxes() {
		toolBoxPanel.removeAll();
		for (int i = superposed.contains(currentView) ? 0 : 1; currentView != null && i < TOOL_BOX_KEYS.length; i++) {
			AViewControl.IToolBoxDesc desc = currentView.getParamComponent(TOOL_BOX_KEYS[i]);
			if (desc != null) {
				JPanel box = new JPanel(new BorderLayout());
				box.setBorder(BorderFactory.createTitledBorder(
						desc.getTitle() != null ? desc.getTitle() : UI_LABELS.getString(TOOL_BOX_KEYS[i])));
				box.add(desc.getComponent());
				toolBoxPanel.add(box);
			}
		}
		toolBoxPanel.revalidate();
		toolBoxPanel.repaint();
	}

	/**
	 * Any graphic edition is stopped before a service runs.
	 */
	private void fillServicesMenu() {
		servicesMenu.removeAll();
		if (currentView == null) {
			return;
		}
		ServiceRegistry contributor = currentView.getServiceContributor();
		for (Class<?> key : contributor.getServiceClasses()) {
			Object service = contributor.getServiceComponent(key);
			String label = UI_LABELS.getString(key.getSimpleName());
			if (service instanceof ARunnableService runnable) {
				JMenuItem item = new JMenuItem(label);
				item.setEnabled(runnable.isAvailable());
				item.addActionListener(e -> {
					GlobalServiceSupportViewManager.stopGrObjEdition();
					runnable.run();
				});
				servicesMenu.add(item);
			} else if (service instanceof ALinkedStateService<?> stateService) {
				servicesMenu.add(buildStateMenu(label, stateService));
			}
		}
	}

	private <P> JMenu buildStateMenu(String label, ALinkedStateService<P> service) {
		JMenu menu = new JMenu(label);
		ButtonGroup group = new ButtonGroup();
		for (P state : service.getAcceptedParameters()) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(UI_LABELS.getString(String.valueOf(state)),
					state.equals(service.getCurrentState()));
			item.setEnabled(service.getEnabledParameters().contains(state));
			item.addActionListener(e -> {
				GlobalServiceSupportViewManager.stopGrObjEdition();
				service.setState(state);
			});
			group.add(item);
			menu.add(item);
		}
		return menu;
	}
}
