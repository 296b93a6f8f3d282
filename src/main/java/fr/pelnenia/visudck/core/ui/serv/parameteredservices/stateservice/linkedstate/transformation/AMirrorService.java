package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.transformation;

import java.util.Arrays;
import java.util.List;

import fr.pelnenia.civavisu.core.ui.ITransformable;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.ALinkedStateService;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * Whether the drawing of a view is mirrored along one axis: the view is mirrored each time the
 * state changes, after the rotations and mirrors already made.
 */
public abstract class AMirrorService extends ALinkedStateService<Boolean> {

	protected final ITransformable view;

	private boolean mirrored = false;

	protected AMirrorService(ITransformable view) {
		super(new ValueNode<Boolean>(false));
		this.view = view;
	}

	protected abstract void mirror();

	@Override
	public List<Boolean> getAcceptedParameters() {
		return Arrays.asList(false, true);
	}

	@Override
	public List<Boolean> getEnabledParameters() {
		return getAcceptedParameters();
	}

	@Override
	protected void handleStateChanged() {
		if (internalGetCurrentState() != mirrored) {
			mirrored = internalGetCurrentState();
			mirror();
		}
	}
}
