package fr.pelnenia.common.util.units;

import fr.pelnenia.xtools.dn.ValueNode;

/**
 * Base of the unit nodes: a node holding an IUnit.
 */
public abstract class AUnitNode extends ValueNode<IUnit> implements IUnitNode {
}
