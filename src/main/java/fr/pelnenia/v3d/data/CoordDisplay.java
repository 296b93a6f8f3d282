/*
 * Gives each display mode a per-slot description of its coordinates: how many it shows, the
 * coordinate index for each slot, and the slot's label, colour, used flag and opposite flag. Each
 * table is built by a static switch the first time its getter is called, then kept in a transient
 * field so later calls return the cached array.
 */
package fr.pelnenia.v3d.data;

import fr.pelnenia.v3d.util.V3DColorRGB;

public enum CoordDisplay
{
	XYZ(), 
	XZi(), 
	YZi(),
	UV(), 
	;
	
	/**
	 * Has three entries for XYZ and two for every other mode, so getNumberOfCoords returns 3 or 2.
	 */
	private transient int[] order;
	
	private transient String[] labels;
		
	private transient V3DColorRGB[] colors;
	
	private transient boolean[] opposites;
	
	private transient boolean[] used;

	public int getNumberOfCoords()
	{
		if (order == null)
		{
			synchronized (this)
			{
				order = createOrder(this);
			}
		}
		return order.length;
	}
		
	/**
	 * For XYZ, i = 0 returns 1 and i = 1 returns 0. In the two-coordinate modes each index maps to
	 * itself, and i = 2 throws because order has only two entries.
	 */
	public int getIndexCoord(final int i)
	{
		if (order == null)
		{
			synchronized (this)
			{
				order = createOrder(this);
			}
		}
		if ((i >= 0) && (i < order.length))
		{
			return order[i];
		}
		throw new IllegalArgumentException();
	}
		
	/**
	 * Unlike getIndexCoord, this getter and the other slot getters accept 0 to 2 in every mode. In
	 * a two-coordinate mode, slot 2 has an empty label and a false used flag, but it still has a
	 * colour.
	 */
	public String getLabel(final int i)
	{
		if ((i >= 0) && (i < 3))
		{
			if (labels == null)
			{
				synchronized (this)
				{
					labels = createLabels(this);
				}
			}
			return labels[i];
		}
		throw new IllegalArgumentException();
	}
	
	public V3DColorRGB getColor(final int i)
	{
		if ((i >= 0) && (i < 3))
		{
			if (colors == null)
			{
				synchronized (this)
				{
					colors = createColors(this);
				}
			}
			return colors[i];
		}
		throw new IllegalArgumentException();
	}

	public boolean isUsed(final int i)
	{
		if ((i >= 0) && (i < 3))
		{
			if (used == null)
			{
				synchronized (this)
				{
					used = createUsed(this);
				}
			}
			return used[i];
		}
		throw new IllegalArgumentException();
	}

	public boolean isOpposite(final int i)
	{
		if ((i >= 0) && (i < 3))
		{
			if (opposites == null)
			{
				synchronized (this)
				{
					opposites = createOpposites(this);
				}
			}
			return opposites[i];
		}
		throw new IllegalArgumentException();
	}
	
	private static int[] createOrder(final CoordDisplay mode)
	{
		switch (mode)
		{
			case XYZ:
				return new int[] { 1, 0, 2 };

			case XZi:
				return new int[] { 0, 1 };
				
			case YZi:
				return new int[] { 0, 1 };
				
			case UV:
				return new int[] { 0, 1 };
				
			default:
				throw new UnsupportedOperationException();

		}
	}	
	
	private static String[] createLabels(final CoordDisplay mode)
	{
		switch (mode)
		{
			case XYZ:
				return new String[] { "Y", "X", "Z" };

			case XZi:
				// The third slot is blank because these modes show only two coordinates;
				// createUsed marks it unused as well.
				return new String[] { "X", "Z", "" };

			case YZi:
				return new String[] { "Y", "Z" , "" };

			case UV:
				return new String[] { "U", "V" , "" };

			default:
				throw new UnsupportedOperationException();
				
		}
	}

	private static V3DColorRGB[] createColors(final CoordDisplay mode)
	{
		// CHECK should add an attribute to store color
		
		switch (mode)
		{
			case XYZ:
				// Y is listed first: each axis keeps its colour, X red, Y green and Z blue.
				return new V3DColorRGB[] { V3DColorRGB.GREEN, V3DColorRGB.RED, V3DColorRGB.BLUE };

			case XZi:
				return new V3DColorRGB[] { V3DColorRGB.RED, V3DColorRGB.BLUE, V3DColorRGB.GREEN };

			case YZi:
				return new V3DColorRGB[] { V3DColorRGB.GREEN, V3DColorRGB.BLUE, V3DColorRGB.RED };

			case UV:
				return new V3DColorRGB[] { V3DColorRGB.RED, V3DColorRGB.GREEN, V3DColorRGB.BLUE };

			default:
				throw new UnsupportedOperationException();
				
		}
	}
	
	private static boolean[] createUsed(final CoordDisplay mode)
	{
		// CHECK should add an attribute to store usage
		
		switch (mode)
		{
			case XYZ:
				return new boolean[] { true, true, true };

			case UV:
			case XZi:
			case YZi:
				return new boolean[] { true, true , false };

			default:
				throw new UnsupportedOperationException();
				
		}
	}
	
	private static boolean[] createOpposites(final CoordDisplay mode)
	{
		// CHECK should add an attribute to store opposites
		
		switch (mode)
		{
			case XYZ:
				return new boolean[] { false, false, false };

			case XZi:
				// Only the second slot, which is Z in both XZi and YZi, is flagged opposite; XYZ
				// and UV flag none.
				return new boolean[] { false, true, false };
			case YZi:
				return new boolean[] { false, true , false };

			case UV:
				return new boolean[] { false, false , false };

			default:
				throw new UnsupportedOperationException();
				
		}
	}
	
}
