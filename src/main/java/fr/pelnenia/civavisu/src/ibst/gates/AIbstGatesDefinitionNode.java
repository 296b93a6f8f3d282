package fr.pelnenia.civavisu.src.ibst.gates;

import fr.pelnenia.paramgates.paramgatesmodels.ParamGates;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * The gates of a definition, placed in the time of a source.
 */
public abstract class AIbstGatesDefinitionNode extends ValueNode<ParamGates> {

	@Override
	public boolean isSettable() {
		return false;
	}
}
