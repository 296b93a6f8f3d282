package fr.pelnenia.util.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The PNG images of a file chooser, and the folders.
 */
public class ExportImageFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".png");
	}

	@Override
	public String getDescription() {
		return "PNG (*.png)";
	}
}
