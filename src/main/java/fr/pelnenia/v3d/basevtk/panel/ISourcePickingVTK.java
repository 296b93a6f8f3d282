package fr.pelnenia.v3d.basevtk.panel;

import vtk.vtkProp;

/**
 * Something that can be picked in a VTK panel.
 */
public interface ISourcePickingVTK {

	/**
	 * @return the prop to pick, or null to take the point under the cursor
	 */
	vtkProp getProp();
}
