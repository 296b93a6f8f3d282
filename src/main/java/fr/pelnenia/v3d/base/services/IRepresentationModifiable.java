package fr.pelnenia.v3d.base.services;

/**
 * Something drawn as points, wires or surfaces.
 */
public interface IRepresentationModifiable {

	enum Representation {
		POINTS,
		WIREFRAME,
		SURFACE
	}

	Representation getRepresentation();

	void setRepresentation(Representation representation);
}
