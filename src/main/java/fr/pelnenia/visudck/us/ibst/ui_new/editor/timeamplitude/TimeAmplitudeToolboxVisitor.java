/*
 * Visits a view and keeps, in a field read back by get, the time and amplitude panel suited to its
 * kind. A 2D scan gets a panel fed by the amplitude context of the first or second cursors.
 * Specimen scans and sections get the cell-data panel, and any other view gets null. Each visit
 * replaces the panel, so get reflects only the last visit.
 */
package fr.pelnenia.visudck.us.ibst.ui_new.editor.timeamplitude;

import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.visudck.core.ui.visitors.IViewElement;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;
import fr.pelnenia.visudck.us.ibst.ui.AmplitudeContext;
import fr.pelnenia.visudck.us.ibst.ui.visitors.IGlobalViewVisitor;
import fr.pelnenia.visudck.us.ibst.ui_new.ASpecimenScan;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.TimeAmplitudeControlUI;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.geom.g2d.Point2d;
import fr.pelnenia.xtools.util.Messages;

import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds the panel showing the time and the amplitude of the sample under the cursors, or under
 * the second cursors, of the visited scan, or of the cell under them of a specimen scan. Other
 * views get none.
 */
public class TimeAmplitudeToolboxVisitor implements IGlobalViewVisitor {

	private static final Messages UI_LABELS = new Messages(TimeAmplitudeToolboxVisitor.class, "UiLabels");

	private static final DecimalFormat FORMAT = new DecimalFormat("0.###");

	private final boolean second;

	private JPanel panel = null;

	public TimeAmplitudeToolboxVisitor(boolean second) {
		this.second = second;
	}

	@Override
	public void visit(IViewElement<?> element) {
		// Reset so that a view with no IBST-specific handling leaves no panel from an earlier
		// visit.
		panel = null;
	}

	@Override
	public void visitScan2D(AScan2D scan) {
		AmplitudeContext[] contexts = scan.getAmplitudeContext();
		// Index 1 picks the second cursors' context and index 0 the first; a null context array
		// gives no panel.
		panel = contexts == null ? null : new TimeAmplitudePanel(contexts[second ? 1 : 0], scan.getNodesSupport().getTempsUnitNode(),
				scan.getNodesSupport().getAmpUnitNode());
	}

	/**
	 * The panel of the cell under the cursors.
	 */
	@Override
	public void visitSpecimenScan(ASpecimenScan scan) {
		panel = new JPanel(new GridLayout(1, 1));
		panel.add(TimeAmplitudeControlUI.buildPanel(scan.getCellDataNode(), scan.getIbstViewContextForExt(), second));
	}

	@Override
	public void visitSectionScan(ASpecimenScan.Section scan) {
		// A section gets the same cell-data panel as a whole specimen scan.
		visitSpecimenScan(scan);
	}

	public JPanel get() {
		return panel;
	}

	private static final class TimeAmplitudePanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private final JLabel time = new JLabel();

		private final JLabel amplitude = new JLabel();

		/**
		 * Kept here because the nodes hold their listeners weakly.
		 */
		private final ANodeListener lst;

		TimeAmplitudePanel(final AmplitudeContext context, final IUnitNode tempsUnit, final IUnitNode ampUnit) {
			super(new GridLayout(2, 1));
			add(time);
			add(amplitude);
			// One routine serves both the first fill and every later change of the point or of
			// either unit, so a unit switch shows at once.
			final Runnable update = () -> {
				Point2d p = context.getTimeAmplitudeNode().getInstance();
				// A null point shows "-" for both time and amplitude.
				time.setText(UI_LABELS.getString("time") + " : " + format(p == null ? null : p.getX(), tempsUnit));
				amplitude.setText(UI_LABELS.getString("amplitude") + " : " + format(p == null ? null : p.getY(), ampUnit));
			};
			lst = new ANodeListener() {
				@Override
				protected void postProcessTransaction() {
					update.run();
				}
			};
			lst.listenTo(context.getTimeAmplitudeNode());
			lst.listenTo(tempsUnit);
			lst.listenTo(ampUnit);
			update.run();
		}

		private static String format(Double raw, IUnitNode unit) {
			// With no unit node or unit value, the raw number is printed alone; otherwise it is
			// converted to the displayed unit and the unit's name is appended, with at most three
			// decimals, so 1.23456 shows as 1.235.
			return raw == null ? "-" : unit == null || unit.getValue() == null ? FORMAT.format(raw) : FORMAT.format(unit.getValue()
					.getDisplayed(raw)) + " " + unit.getValue().getName();
		}
	}
}
