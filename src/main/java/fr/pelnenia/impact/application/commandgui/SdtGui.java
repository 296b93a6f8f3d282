/*
 * Launches the inherited command GUI on the Swing event thread, initializing the request service
 * while constructing it; commands go unchanged to the inherited handler.
 */
package fr.pelnenia.impact.application.commandgui;

import javax.swing.SwingUtilities;

import fr.pelnenia.impact.swing.RequestService;

import test.fonctionnel.application.AGui;

public class SdtGui extends AGui {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(SdtGui::new);
	}

	public SdtGui(){

		super();
		RequestService.initInstance();

	}

	@Override
	public void treat (String cmdLineStr){

		super.treat(cmdLineStr);

	}

}
