package fr.pelnenia.visudck.core.ui.serv;

import fr.pelnenia.civavisu.core.ui.CvViewGroup;

/**
 * The group of objects a view restricts its events to, as while one kind of object is edited.
 */
public interface ICurrentGrObjGroupService {

	void setNoCurrentGroup();

	void setCurrentGroup(CvViewGroup group);

	CvViewGroup getCurrentGroup();
}
