/*
 * Installs the global services manager on a frame, builds a view whose services are registered on
 * both sides of configureServices, and drives the resulting menu and toolbox as a user would. The
 * first event-thread block sets everything up. The second clicks the export item, the ramp-colour
 * submenu and the toolbox check box, then releases the view and expects the menu to be empty.
 * Fields hold what the first block creates so that the second block can reach it.
 */
package fr.pelnenia.visudck.core.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.us.common.rapport.model.Rapport;
import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.core.ui.CtbPanelControle;
import fr.pelnenia.visudck.core.ui.ToolBoxDescFactory;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.RampColorState;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ARampColorService;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportToReportService;
import fr.pelnenia.xtools.dn.ValueNode;

class GlobalServicesManagerTest {

	private final JFrame frame = new JFrame();
	/**
	 * Every state handed to the ramp-colour service's handleStateChanged, in order.
	 */
	private final List<RampColorState> shown = new ArrayList<>();
	private ValueNode<Boolean> multiView;
	private AViewControl view;

	@Test
	void theMainWindowOffersTheServicesAndToolBoxesOfTheCurrentView() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			GlobalServicesManager.getSingleton().install(frame);
			multiView = new ValueNode<>(false);
			ValueNode<RampColorState> rampState = new ValueNode<>(RampColorState.NOT_VISIBLE);
			view = new AViewControl() {
				{
					// The export service is registered before configureServices and the ramp
					// service after it; the test expects both to appear in the menu.
					getServiceContributor().addService(AImageExportToReportService.class,
							new AImageExportToReportService(this) {
							});
					GlobalServicesManager.getSingleton().configureServices(this);
					// Added after configureServices, as views do in their constructor.
					getServiceContributor().addService(ARampColorService.class, new ARampColorService(rampState) {

						// The ramp counts as visible only while the shared state node holds
						// VISIBLE.
						public boolean isVisible() {
							return rampState.getValue() == RampColorState.VISIBLE;
						}

						public boolean isRampColorAvailable() {
							return true;
						}

						protected void handleStateChanged() {
							shown.add(internalGetCurrentState());
						}
					});
				}

				// Builds a fresh toolbox bound to multiView on each call. Only the MULTI_VIEWS key
				// gets it; any other key gets null.
				public IToolBoxDesc getParamComponent(String key) {
					CtbPanelControle box = new CtbPanelControle();
					box.addCheckBox("multi", multiView);
					return key.equals("MULTI_VIEWS") ? ToolBoxDescFactory.build(box) : null;
				}

				// A 2×2 image gives the export service something to add to the report.
				public BufferedImage getBufferedImage() {
					return new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
				}
			};
		});
		SwingUtilities.invokeAndWait(() -> {
			// The menu is selected before its items are read. With two services it should hold the
			// export item and the ramp-colour submenu.
			JMenu menu = frame.getJMenuBar().getMenu(0);
			menu.setSelected(true);
			assertEquals(2, menu.getItemCount());
			// The report is a shared singleton, so its size is compared with the count taken
			// before the click.
			int before = Rapport.getInstance().getItems().size();
			menu.getItem(0).doClick();
			assertEquals(before + 1, Rapport.getInstance().getItems().size());
			((JMenu) menu.getItem(1)).getItem(0).doClick();
			// The first item of the ramp-colour submenu switches the state to VISIBLE, which the
			// service reports once through handleStateChanged.
			assertEquals(List.of(RampColorState.VISIBLE), shown);

			// The toolbox is found inside the frame's content. A click sets the node, and setting
			// the node back unticks the box, so the binding runs both ways.
			JCheckBox box = findCheckBox(frame.getContentPane());
			box.doClick();
			assertTrue(multiView.getValue());
			multiView.setValue(false);
			assertFalse(box.isSelected());

			// After releaseResources, the menu is deselected and selected again, and is expected
			// to have no items.
			view.releaseResources();
			menu.setSelected(false);
			menu.setSelected(true);
			assertEquals(0, menu.getItemCount());
			frame.dispose();
		});
	}

	/**
	 * Depth-first search that returns the first JCheckBox under c, or null when there is none.
	 */
	private static JCheckBox findCheckBox(Container c) {
		for (Component child : c.getComponents()) {
			JCheckBox box = child instanceof JCheckBox ? (JCheckBox) child
					: child instanceof Container ? findCheckBox((Container) child) : null;
			if (box != null) {
				return box;
			}
		}
		return null;
	}
}
