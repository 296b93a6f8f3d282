/*
 * An immutable colour of three components, with red, green and blue constants at full intensity in
 * their own channel.
 */
package fr.pelnenia.v3d.util;

/**
 * A colour of the 3D views, components in 0..1.
 */
public class V3DColorRGB {

	public static final V3DColorRGB RED = new V3DColorRGB(1.0, 0.0, 0.0);
	public static final V3DColorRGB GREEN = new V3DColorRGB(0.0, 1.0, 0.0);
	public static final V3DColorRGB BLUE = new V3DColorRGB(0.0, 0.0, 1.0);

	/**
	 * Components are stored as given; nothing here clamps them to 0..1.
	 */
	private final double red;
	private final double green;
	private final double blue;

	public V3DColorRGB(double red, double green, double blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
