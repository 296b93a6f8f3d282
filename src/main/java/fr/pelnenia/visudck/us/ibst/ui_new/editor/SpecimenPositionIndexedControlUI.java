package fr.pelnenia.visudck.us.ibst.ui_new.editor;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;
import fr.pelnenia.xtools.util.Messages;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The line, rafale, sequence and tir numbers of a set of cursors, each in a spinner that sets its
 * cursor, bounded by the numbers of the source. The suffix tells the set apart, "(2)" for the
 * second cursors.
 */
public class SpecimenPositionIndexedControlUI extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Messages UI_LABELS = new Messages(SpecimenPositionIndexedControlUI.class, "UiLabels");

	private static final String[] KEYS = { "ligne", "rafale", "sequence", "tir" };

	/**
	 * Kept here because the nodes hold their listeners weakly.
	 */
	private final ANodeListener[] listeners = new ANodeListener[4];

	public SpecimenPositionIndexedControlUI(final IIntegerNode[] curseurs, IInstanceNode<IIBSTSrc> srcNode, String suffix,
			INodesSupport nodes) {
		super(new GridLayout(4, 2));
		IIBSTSrc src = srcNode.getInstance();
		for (int i = 0; i < 4; i++) {
			final IIntegerNode curseur = curseurs[i];
			int[] range = getRange(src, i, curseurs[0].getValue());
			final JSpinner spinner = new JSpinner(new SpinnerNumberModel(curseur.getValue().intValue(), Math.min(range[0],
					curseur.getValue()), Math.max(range[1], curseur.getValue()), 1));
			spinner.addChangeListener(e -> {
				if (!spinner.getValue().equals(curseur.getValue())) {
					curseur.setValue((Integer) spinner.getValue());
				}
			});
			listeners[i] = new ANodeListener() {
				@Override
				protected void postProcessTransaction() {
					spinner.setValue(curseur.getValue());
				}
			};
			listeners[i].listenTo(curseur);
			add(new JLabel(UI_LABELS.getString(KEYS[i]) + " " + suffix));
			add(spinner);
		}
	}

	/**
	 * @return the first and last numbers of a level; the rafales are those of the line
	 */
	private static int[] getRange(IIBSTSrc src, int level, int numLig) {
		if (src == null) {
			return new int[] { 0, 0 };
		}
		try {
			int first = level == 0 ? src.getFirstLigneNum() : level == 1 ? src.getFirstRafaleNum(numLig)
					: level == 2 ? src.getFirstSequenceNum() : src.getFirstTirNum();
			int nb = level == 0 ? src.getNbLigne() : level == 1 ? src.getNbRafale(numLig) : level == 2 ? src.getNbSequence()
					: src.getNbTir();
			return new int[] { first, first + nb - 1 };
		} catch (InterruptedException e) {
			return new int[] { 0, 0 };
		}
	}
}
