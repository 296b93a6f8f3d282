package fr.pelnenia.civa.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class BufferedImageTools {

	private BufferedImageTools() {
	}

	/**
	 * @return one image with right placed at the right of left, both at the top, on a white
	 *         background
	 */
	public static BufferedImage aggregate(BufferedImage left, BufferedImage right) {
		BufferedImage image = new BufferedImage(left.getWidth() + right.getWidth(),
				Math.max(left.getHeight(), right.getHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(left, 0, 0, null);
		g.drawImage(right, left.getWidth(), 0, null);
		g.dispose();
		return image;
	}
}
