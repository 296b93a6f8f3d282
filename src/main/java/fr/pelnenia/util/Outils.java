package fr.pelnenia.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class Outils {

	private Outils() {
	}

	/**
	 * Asks for the file to save to.
	 * 
	 * @param directory the folder the choice starts in, null for the default one
	 * @return null when the user cancels
	 */
	public static File enregistrerFichier(Component parent, String directory, FileFilter filter) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setFileFilter(filter);
		return chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
