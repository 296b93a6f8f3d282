package fr.pelnenia.amtools.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class FileEx {

	private FileEx() {
	}

	/**
	 * @return the extension of the file name, without its dot; "" when it has none
	 */
	public static String getExt(File file) {
		String name = file.getName();
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	/**
	 * @return the extension of the file name with its dot, as in ".png"; "" when it has none
	 */
	public static String getExtWithSeparator(File file) {
		String ext = getExt(file);
		return ext.isEmpty() ? "" : "." + ext;
	}

	public static File getTmpDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * A new empty file in dir, named prefix, a unique number and suffix.
	 */
	public static File createTempFile(String prefix, String suffix, File dir) {
		try {
			return File.createTempFile(prefix, suffix, dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Copies src onto dst, replacing it.
	 * @return false when the copy failed, for example because src does not exist
	 */
	public static boolean copyFile(File src, File dst) {
		try {
			Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
