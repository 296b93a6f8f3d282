/*
 * Gives 3D objects a place to add and remove their VTK props, the renderer's node, and conversions
 * of world points to display, display points to world, and world points to UV.
 */
package fr.pelnenia.v3d.basevtk.panel;

import fr.pelnenia.math.geom2d.Point2DImm;
import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.v3d.data.renderer.IRendererModelNode;

import vtk.vtkProp;

/**
 * Where 3D objects put their props and convert their points.
 */
public interface IVTKGraphicContext {

	void addProp(vtkProp prop);

	void removeProp(vtkProp prop);

	IRendererModelNode getRendererModelNode();

	Point3D computeWorldToDisplay(Point3D worldPoint);

	Point3D computeDisplayToWorld(Point3D displayPoint);

	Point2DImm computeWorldToUV(Point3D worldPoint);
}
