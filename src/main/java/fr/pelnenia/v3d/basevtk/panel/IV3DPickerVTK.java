package fr.pelnenia.v3d.basevtk.panel;

import java.util.List;

/**
 * Picks sources at a point of a panel, in Swing coordinates.
 */
public interface IV3DPickerVTK {

	<S extends ISourcePickingVTK> List<ResultatPickingVTK<S>> pick(List<S> sources, int x, int y);

	<S extends ISourcePickingVTK> ResultatPickingVTK<S> pick(S source, int x, int y);
}
