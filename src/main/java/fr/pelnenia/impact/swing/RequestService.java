package fr.pelnenia.impact.swing;

import java.io.IOException;
import java.nio.file.Paths;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.src.ibst.IbstFileAdapter;
import fr.pelnenia.civavisu.src.ibst.IbstSrc;
import fr.pelnenia.civavisu.src.ibst.IbstSrcNode;
import fr.pelnenia.impact.core.DefaultContext;
import fr.pelnenia.impact.core.node.model.MotionTrajectoryNode;

/**
 * The shared service of the program: it holds the session's source.
 */
public final class RequestService {

	private static RequestService instance;

	private final IbstSrcNode sourceNode = new IbstSrcNode();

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
}
