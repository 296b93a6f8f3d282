package fr.pelnenia.ceaaccess.us;

import fr.pelnenia.paramgates.paramgatesmodels.ParamGates;
import fr.pelnenia.xtools.dn.IROValueNode;

/**
 * A definition of gates, known by its id.
 */
public interface IGateDefinition {

	int getId();

	IROValueNode<ParamGates> getParamGatesNode();
}
