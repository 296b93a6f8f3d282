/*
 * Checks how CvView routes a mouse press to its graphic objects. Each Probe logs its name when
 * pressed and returns a fixed flag saying whether it consumed the event. The first test shows that
 * service objects are asked from the last added down, and that the plain graphic is reached only
 * when no service object consumes the press. The second shows that a list of current objects, or a
 * current group, narrows which objects get the event. Both run their body on the Swing event
 * thread through invokeAndWait.
 */
package fr.pelnenia.civavisu.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;

class CvViewTest {

	/**
	 * Probe appends its name to the shared log on every press and returns handles as the consumed
	 * flag, so a true value stops the dispatch there.
	 */
	static class Probe extends GrObj {
		final List<String> log;
		final String name;
		final boolean handles;

		Probe(List<String> log, String name, boolean handles) {
			this.log = log;
			this.name = name;
			this.handles = handles;
		}

		@Override
		public void draw(Graphics2D g, CoordContext ctx) {
		}

		@Override
		public boolean mousePressed(MouseEvent e, CoordContext ctx) {
			log.add(name);
			return handles;
		}
	}

	@Test
	void servicesTopFirstThenGraphicsUntilOneHandlesTheEvent() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<String> log = new ArrayList<String>();
			CvView view = new CvView(null);
			view.setSize(100, 100);
			view.addGraphic(new Probe(log, "graphic", true));
			Probe low = new Probe(log, "lowService", true);
			view.addServiceGraphic(low);
			view.addServiceGraphic(new Probe(log, "topService", false));
			MouseEvent press = new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0L, 0, 10, 10, 1, false, MouseEvent.BUTTON1);

			// topService returns false, so dispatch goes on to lowService, which returns true; the
			// plain graphic is therefore never logged.
			view.dispatchEvent(press);
			assertEquals(List.of("topService", "lowService"), log);

			log.clear();
			// With low removed, topService still declines and the press falls through to the plain
			// graphic.
			view.removeServiceGraphic(low);
			view.dispatchEvent(press);
			assertEquals(List.of("topService", "graphic"), log);
		});
	}

	@Test
	void filtersSendEventsOnlyToTheChosenObjects() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<String> log = new ArrayList<String>();
			CvView view = new CvView(null);
			Probe graphic = new Probe(log, "graphic", false);
			view.addGraphic(graphic);
			view.addServiceGraphic(new Probe(log, "service", false));
			Probe roi = new Probe(log, "roi", false);
			view.addServiceGraphic(roi, CvViewGroup.ROI_GROUP);
			MouseEvent press = new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0L, 0, 10, 10, 1, false, MouseEvent.BUTTON1);

			// Only graphic is current, so neither service probe is asked, even though both would
			// decline.
			view.setCurrentGrObjs(List.of(graphic));
			view.dispatchEvent(press);
			assertEquals(List.of("graphic"), log);

			log.clear();
			view.setNoCurrentGrObjs();
			// After the current objects are cleared, choosing ROI_GROUP limits dispatch to the
			// service added in that group, and the default-group service is skipped.
			view.setCurrentGroup(CvViewGroup.ROI_GROUP);
			view.dispatchEvent(press);
			assertEquals(List.of("roi"), log);

			log.clear();
			// Inserted at position 2 in the ROI group; the expected log shows it is asked before
			// roi.
			view.addServiceGraphic(2, new Probe(log, "topRoi", false), CvViewGroup.ROI_GROUP);
			view.dispatchEvent(press);
			assertEquals(List.of("topRoi", "roi"), log);

			log.clear();
			// Once roi is removed, topRoi is the only object left in the ROI group.
			view.removeServiceGraphic(roi);
			view.dispatchEvent(press);
			assertEquals(List.of("topRoi"), log);
		});
	}
}
