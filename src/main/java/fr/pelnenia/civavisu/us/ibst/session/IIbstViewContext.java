package fr.pelnenia.civavisu.us.ibst.session;

import fr.pelnenia.civavisu.core.data.curseur.IDoubleRangeSetNode;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.us.ibst.data.domains.EFixedCursorID;
import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.civavisu.us.ibst.roi.session.RoiContextManager;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.us.ibst.data.ITrueScanOptionNode;
import fr.pelnenia.visudck.core.data.CursorStateNode;
import fr.pelnenia.visudck.us.tofd.data.ITofdModelNode;
import fr.pelnenia.xtools.contrib.menu.MenuManager;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

import java.awt.event.MouseEvent;
import java.util.List;

/**
 * The nodes that describe a source for its views.
 */
public interface IIbstViewContext {

	IIBSTSrcNode getSourceNode();

	/**
	 * @return the cursors on the line, rafale, sequence, tir, sample and channel numbers
	 */
	IIntegerNode[] getCurseurs();

	/**
	 * @return the cursor on an axis quantity
	 */
	IValueNode<Double> getQteCurseur(int qte);

	CursorStateNode getCursorStateNode();

	/**
	 * @return whether moving the specimen cursors moves the index cursors
	 */
	IValueNode<Boolean> areCursorsSpecimenAndIndexLinkedNode();

	IUnitNode getAmpUnitNode();

	IUnitNode getTempsUnitNode();

	IUnitNode getDepthUnitNode();

	IUnitNode getThetaUnitNode();

	ITofdModelNode getTofdModelNode();

	IRampColorMapNode getTablesCouleurs();

	IDoubleNode getSeuilAlgoProjNode();

	/**
	 * @return the thickness of the sections across an axis quantity
	 */
	IDoubleNode getSectionThicknessNode(int qte);

	/**
	 * @return whether the specimen views project only the line under the cursor
	 */
	IValueNode<EFixedCursorID> getIncMecFixedNode();

	/**
	 * @return whether they project only the rafale at the balayage cursor
	 */
	IValueNode<EFixedCursorID> getBalMecFixedNode();

	IValueNode<EFixedCursorID> getBalElecFixedNode();

	IValueNode<EFixedCursorID> getTirFixedNode();

	/**
	 * @return the name the data of the context are tagged with
	 */
	IROValueNode<String> getNameTagNode();

	MenuManager<MouseEvent> getMenuContributor();

	IROValueNode<RectangularArea> getExternalBoundsNode(int[] axisQtes);

	boolean hasLignes();

	boolean hasRafales();

	boolean hasSequences();

	boolean hasTirs();

	boolean hasSignals();

	boolean hasRayPath();

	/**
	 * @return the context of the data the views limit to their domain
	 */
	IIbstViewContext getLimitedViewContext();

	/**
	 * @return the second cursors, on the same numbers as getCurseurs
	 */
	IIntegerNode[] getCurseurs2();

	IValueNode<Double> getQte2Curseur(int qte);

	IValueNode<Double> getDynamiqueNode();

	IDoubleNode getGainNode();

	IRampColorMapNode getTofColorMapNode();

	IRampColorMapNode getDepthColorMapNode();

	IUnitNode getIncrementUnitNode();

	IUnitNode getBalayageUnitNode();

	IUnitNode getNumTirUnitNode();

	IUnitNode getNumVoieUnitNode();

	IUnitNode getXUnitNode();

	IUnitNode getYUnitNode();

	IUnitNode getZUnitNode();

	IUnitNode getRUnitNode();

	IDoubleRangeSetNode getDimLimitsNode();

	/**
	 * @return the views open on the context
	 */
	IValueNode<List<IIbstViewParam>> getServiceSet();

	RoiContextManager getRoiContextManager();

	/**
	 * @return the region contexts whose regions the views draw
	 */
	RoiContextManager getRoiGraphManager();

	/**
	 * @return the view whose regions are edited, or null
	 */
	IValueNode<IIbstViewParam> getRoiEditorManager();

	IValueNode<List<IIbstRoiContext<? extends IRoiInstance>>> getSelectedIbstExtensibleRoiContextsNode();

	/**
	 * @return the options of the true (reinterpolated) scans, or null when the source has none
	 */
	ITrueScanOptionNode getTrueScanOptionNode();
}
