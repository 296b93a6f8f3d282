package fr.pelnenia.visudck.us.ibst.ui;

import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.civavisu.us.ibst.data.FilterNode;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.xtools.dn.IROValueNode;

public final class FilterNodeProvider {

	private FilterNodeProvider() {
	}

	/**
	 * @param qteCurseur the specimen quantity across the section: 17 x, 18 y, 19 z, 20 r or 22 theta
	 *            (radians from -z towards x, around y)
	 * @return the filter of the acquisitions in the slab of the section thickness centred on the
	 *         cursor of that quantity, both bounds included; it follows the cursor and the thickness
	 */
	public static FilterNode build(IIbstViewContext ctx, final int qteCurseur, EIbstTypeView typeView) {
		final IROValueNode<Double> cursor = ctx.getQteCurseur(qteCurseur);
		final IROValueNode<Double> thickness = ctx.getSectionThicknessNode(qteCurseur);
		return new FilterNode() {
			{
				listenTo(cursor);
				listenTo(thickness);
			}

			@Override
			public boolean accept(DataAcquisition acq) {
				double c;
				switch (qteCurseur) {
				case 17:
					c = acq.getX();
					break;
				case 18:
					c = acq.getY();
					break;
				case 19:
					c = acq.getZ();
					break;
				case 20:
					c = Math.hypot(acq.getX(), acq.getZ());
					break;
				case 22:
					c = Math.atan2(acq.getX(), -acq.getZ());
					break;
				default:
					throw new UnsupportedOperationException();
				}
				return Math.abs(c - cursor.getValue()) <= thickness.getValue() / 2;
			}
		};
	}
}
