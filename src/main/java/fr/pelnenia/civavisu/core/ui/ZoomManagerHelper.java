package fr.pelnenia.civavisu.core.ui;

import fr.pelnenia.xtools.geom.g2d.RectangularArea;

public final class ZoomManagerHelper {

	private ZoomManagerHelper() {
	}

	/**
	 * @return the zoomed area when it is usable, else the external one when it is, else null
	 */
	public static RectangularArea buildValidArea(RectangularArea zoomed, RectangularArea external) {
		if (isValid(zoomed)) {
			return zoomed;
		}
		return isValid(external) ? external : null;
	}

	private static boolean isValid(RectangularArea a) {
		return a != null && a.getXmin() != a.getXmax() && a.getYmin() != a.getYmax()
				&& Double.isFinite(a.getXmax() - a.getXmin()) && Double.isFinite(a.getYmax() - a.getYmin());
	}
}
