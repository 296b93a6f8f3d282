package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate;

import java.util.List;
import java.util.stream.Collectors;

import fr.pelnenia.civavisu.core.roi.data.ERoi;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * Arms the drawing with the mouse of a region of interest of the chosen type on a view: the types
 * the view offers, those it authorizes now enabled. Choosing a type, even the last one, arms it.
 */
public abstract class ARoiService extends ALinkedStateService<ERoi> {

	protected ARoiService() {
		super(new ValueNode<ERoi>());
	}

	public abstract boolean isRoiTypeAvailable(ERoi typeRoi);

	protected abstract void startRoiCreation(ERoi typeRoi);

	@Override
	public List<ERoi> getEnabledParameters() {
		return getAcceptedParameters().stream().filter(this::isRoiTypeAvailable).collect(Collectors.toList());
	}

	@Override
	public void setState(ERoi state) {
		super.setState(state);
		startRoiCreation(state);
	}
}
