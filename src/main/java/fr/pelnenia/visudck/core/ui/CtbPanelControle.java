package fr.pelnenia.visudck.core.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import fr.pelnenia.civavisu.core.util.LinePanel;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IDataNode;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * A tool box: items one below the other, each bound to the nodes it shows.
 */
public class CtbPanelControle extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DecimalFormat format = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));

	private final List<Binding> bindings = new ArrayList<Binding>();

	public CtbPanelControle() {
		super(new GridBagLayout());
	}

	/**
	 * A null item, a view's lack of one, adds nothing.
	 */
	public void addPanelItem(LinePanel item) {
		if (item != null) {
			addPanelItem2(item, true);
		}
	}

	/**
	 * A filling item takes the whole width, any other keeps its size at the leading edge.
	 */
	public void addPanelItem2(JPanel item, boolean fill) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		add(item, c);
	}

	public void addLine2(Component[] components, boolean fill) {
		addPanelItem2(new LinePanel(components), fill);
	}

	/**
	 * The box and the node follow each other.
	 */
	public void addCheckBox(String label, final IValueNode<Boolean> node) {
		final JCheckBox box = new JCheckBox(label);
		box.addActionListener(e -> node.setValue(box.isSelected()));
		new Binding(() -> box.setSelected(Boolean.TRUE.equals(node.getValue())), node);
		addPanelItem(new LinePanel(box));
	}

	/**
	 * Shows the value of a cursor in its unit. When editable and the node settable, a value typed
	 * then validated sets the node; a text that is not a number is replaced by the value.
	 */
	public void addCursorView(String label, final IValueNode<Double> node, final IUnitNode unitNode, boolean editable) {
		final JTextField field = new JTextField(8);
		final JLabel unitLabel = new JLabel();
		field.setEditable(editable && node.isSettable());
		final Runnable show = () -> {
			Double value = node.getValue();
			field.setText(value == null ? "" : format.format(unitNode.getValue().getDisplayed(value)));
			unitLabel.setText(unitNode.getValue().getName());
		};
		field.addActionListener(e -> {
			try {
				node.setValue(unitNode.getValue().getRaw(format.parse(field.getText()).doubleValue()));
			} catch (ParseException ex) {
				show.run();
			}
		});
		new Binding(show, node, unitNode);
		addPanelItem(new LinePanel(new JLabel(label), field, unitLabel));
	}

	/**
	 * Applies its nodes to an item now and after each of their changes, as long as this panel
	 * lives, since the nodes hold their listeners weakly.
	 */
	private final class Binding extends ANodeListener {

		private final Runnable update;

		Binding(Runnable update, IDataNode... nodes) {
			this.update = update;
			bindings.add(this);
			for (IDataNode node : nodes) {
				listenTo(node);
			}
			update.run();
		}

		@Override
		protected void postProcessTransaction() {
			update.run();
		}
	}
}
