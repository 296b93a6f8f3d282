package fr.pelnenia.impact.swing;

import java.io.IOException;
import java.nio.file.Paths;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.src.ibst.IbstFileAdapter;
import fr.pelnenia.civavisu.src.ibst.IbstSrc;
import fr.pelnenia.civavisu.src.ibst.IbstSrcNode;
import fr.pelnenia.civavisu.us.ibst.session.SessionIbstViewContext;
import fr.pelnenia.impact.core.DefaultContext;
import fr.pelnenia.impact.core.node.model.MotionTrajectoryNode;
import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.visudck.us.ibst.ui_new.ASpecimenScan;
import fr.pelnenia.visudck.us.ibst.ui_new.FrontView;
import fr.pelnenia.visudck.us.ibst.ui_new.SideView;
import fr.pelnenia.visudck.us.ibst.ui_new.SpecimenSection;
import fr.pelnenia.visudck.us.ibst.ui_new.TopView;

/**
 * The shared service of the program: it holds the session's source, and the view context its
 * views share, built with the first one.
 */
public final class RequestService {

	private static RequestService instance;

	private final IbstSrcNode sourceNode = new IbstSrcNode();

	private SessionIbstViewContext viewContext = null;

	private RequestService() {
	}

	public static void initInstance() {
		if (instance == null) {
			instance = new RequestService();
		}
	}

	public static RequestService getInstance() {
		return instance;
	}

	public IIBSTSrcNode getSourceNode() {
		return sourceNode;
	}

	/**
	 * Loads an IBST data file into the source node, after setting the acquisition trajectory of the
	 * global context from it.
	 * @throws IllegalArgumentException when the file is missing or malformed, with the reason
	 */
	public void open(String file) {
		IbstFileAdapter adapter;
		try {
			adapter = new IbstFileAdapter(Paths.get(file));
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + file, e);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(file + ": " + e.getMessage(), e);
		}
		MotionTrajectoryNode trajectory = DefaultContext.getGlobalContext().getImpactNode().getApplicationNode()
				.getFamilleAppNode().getLayoutAcquisitionNode().getOffsetNode().getTrajectoryNode();
		trajectory.getFirstAxisNode().setValue(adapter.getTrajectoryAxis());
		trajectory.getOrientationNode().setValue(adapter.getOrientation());
		sourceNode.setSource(new IbstSrc(adapter));
	}

	/**
	 * @param name top, side or front for the projections on the specimen's XY, XZ or YZ plane;
	 *            section-c, section-b or section-d for the sections across z, y or x
	 * @return a new view of the source, configured, to show; it is released by releaseResources
	 * @throws IllegalArgumentException for another name, or before a source is open
	 */
	public AViewControl view(String name) {
		if (sourceNode.getInstance() == null) {
			throw new IllegalArgumentException("no source open");
		}
		if (viewContext == null) {
			viewContext = new SessionIbstViewContext(sourceNode);
		}
		ASpecimenScan view;
		switch (name) {
		case "top":
			view = new TopView(viewContext);
			break;
		case "side":
			view = new SideView(viewContext);
			break;
		case "front":
			view = new FrontView(viewContext);
			break;
		case "section-c":
			view = new SpecimenSection(EIbstTypeView.TopViewSection, viewContext);
			break;
		case "section-b":
			view = new SpecimenSection(EIbstTypeView.SideViewSection, viewContext);
			break;
		case "section-d":
			view = new SpecimenSection(EIbstTypeView.FrontViewSection, viewContext);
			break;
		default:
			throw new IllegalArgumentException("unknown view: " + name);
		}
		view.configUI();
		view.postConfigUI();
		return view;
	}
}
