package fr.pelnenia.civa.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal form of labelled fields, with OK and Cancel buttons. Its values are read back in the
 * order the fields were added.
 */
public class EasyDialog extends JDialog {

	private static final long serialVersionUID = -2731468302158271043L;

	private final JPanel fields = new JPanel(new GridLayout(0, 3, 5, 5));

	private final List<JTextField> numericFields = new ArrayList<>();

	private final JButton ok = new JButton("OK");

	private final JButton cancel = new JButton("Cancel");

	private boolean canceled = true;

	private int nextNumber = 0;

	public EasyDialog(String title, Frame owner) {
		super(owner, title, true);
		ok.addActionListener(e -> {
			canceled = false;
			dispose();
		});
		cancel.addActionListener(e -> dispose());
	}

	/**
	 * @param decimals the digits shown after the point of the default value
	 */
	public void addNumericField(String label, double defaultValue, int decimals, int columns, String units) {
		JTextField field = new JTextField(String.format(Locale.ROOT, "%." + decimals + "f", defaultValue), columns);
		numericFields.add(field);
		fields.add(new JLabel(label));
		fields.add(field);
		fields.add(new JLabel(units));
	}

	public void setOKLabel(String label) {
		ok.setText(label);
	}

	public void setCancelLabel(String label) {
		cancel.setText(label);
	}

	/**
	 * Shows the form and returns when it is closed.
	 */
	public void showDialog() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * @return true when the form was closed other than by OK
	 */
	public boolean wasCanceled() {
		return canceled;
	}

	/**
	 * @return the value of the next numeric field, NaN when it is not a number
	 */
	public double getNextNumber() {
		try {
			return Double.parseDouble(numericFields.get(nextNumber++).getText().trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
