/*
 * Builds a control panel holding one check box, labelled from the bundle and bound to the
 * true-scan option node; the private constructor leaves buildDialog as the only way to get one.
 */
package fr.pelnenia.visudck.us.ibst.ui.dailog;

import fr.pelnenia.visudck.core.ui.CtbPanelControle;
import fr.pelnenia.visudck.us.ibst.data.ITrueScanOptionNode;
import fr.pelnenia.xtools.util.Messages;

/**
 * Edits the options of the true scans.
 */
public class IbstTrueScanPropertiesEditor extends CtbPanelControle {

	private static final long serialVersionUID = 1L;

	private static final Messages UI_LABELS = new Messages(IbstTrueScanPropertiesEditor.class, "UiLabels");

	private IbstTrueScanPropertiesEditor() {
	}

	public static IbstTrueScanPropertiesEditor buildDialog(ITrueScanOptionNode optionNode) {
		IbstTrueScanPropertiesEditor editor = new IbstTrueScanPropertiesEditor();
		editor.addCheckBox(UI_LABELS.getString("trueScan"), optionNode);
		return editor;
	}
}
