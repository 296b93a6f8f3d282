package fr.pelnenia.visudck.us.ibst.ui;

import fr.pelnenia.visudck.us.ibst.data.algo.IAlgoScan;

/**
 * The specimen views: the plane of the projection, its horizontal then vertical axis quantities
 * (17 x, 18 y, 19 z, 20 r, 22 theta), and the quantity across it. Sections show a slab of the
 * specimen around the cursor across the plane.
 */
public enum EIbstTypeView {
	TopView(IAlgoScan.PLANPROJ.XY, 17, 18, 19), SideView(IAlgoScan.PLANPROJ.XZ, 17, 19, 18),
	FrontView(IAlgoScan.PLANPROJ.YZ, 18, 19, 17), TopViewCyl(IAlgoScan.PLANPROJ.YTheta, 18, 22, 20),
	SideViewCyl(IAlgoScan.PLANPROJ.YR, 18, 20, 22), FrontViewCyl(IAlgoScan.PLANPROJ.XZ, 17, 19, 18),
	TopViewSection(IAlgoScan.PLANPROJ.XY, 17, 18, 19), SideViewSection(IAlgoScan.PLANPROJ.XZ, 17, 19, 18),
	FrontViewSection(IAlgoScan.PLANPROJ.YZ, 18, 19, 17), TopViewSectionCyl(IAlgoScan.PLANPROJ.YTheta, 18, 22, 20),
	SideViewSectionCyl(IAlgoScan.PLANPROJ.YR, 18, 20, 22), FrontViewSectionCyl(IAlgoScan.PLANPROJ.XZ, 17, 19, 18);

	private final IAlgoScan.PLANPROJ planProj;

	private final int[] axisQtes;

	private final int fixedQte;

	private EIbstTypeView(IAlgoScan.PLANPROJ planProj, int qteH, int qteV, int fixedQte) {
		this.planProj = planProj;
		this.axisQtes = new int[] { qteH, qteV };
		this.fixedQte = fixedQte;
	}

	public IAlgoScan.PLANPROJ getPlanProj() {
		return planProj;
	}

	public int[] getAxisQuantities() {
		return axisQtes.clone();
	}

	public int[] getFixedDimensions() {
		return new int[] { fixedQte };
	}

	/**
	 * Every specimen view is true: it shows the acquisitions where they are in the specimen.
	 */
	public boolean isTrue() {
		return true;
	}
}
