package fr.pelnenia.common.util.units;

/**
 * Millimetres, shown as they are.
 */
public final class MmUnit extends AIdentityUnit {

	private static final MmUnit INSTANCE = new MmUnit();

	private static final IUnitNode DEFAULT_NODE = new StaticUnitNode(INSTANCE);

	private MmUnit() {
	}

	public static IUnit getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the node of millimetres shared by every axis in mm
	 */
	public static IUnitNode getDefaultNode() {
		return DEFAULT_NODE;
	}

	@Override
	public String getName() {
		return "mm";
	}
}
