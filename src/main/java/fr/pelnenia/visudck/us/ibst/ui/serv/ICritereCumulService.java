package fr.pelnenia.visudck.us.ibst.ui.serv;

import fr.pelnenia.civavisu.us.common.algo.AGridAlgo;

/**
 * Chooses the criterion by which a scan cell keeps one of the samples projected into it.
 */
public interface ICritereCumulService {

	AGridAlgo.CritereCumul getCritereCumul();

	void setCritereCumul(AGridAlgo.CritereCumul critereCumul);
}
