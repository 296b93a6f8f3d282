package fr.pelnenia.visudck.us.tofd.data;

import fr.pelnenia.xtools.dn.IValueNode;

/**
 * The TOFD geometry of a source, null while unknown or outside a TOFD model.
 */
public interface ITofdModelNode extends IValueNode<TofdModel> {
}
