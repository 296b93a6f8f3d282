package fr.pelnenia.civavisu.us.common.rapport.model;

/**
 * An image of a view, exported to the report.
 */
public class RapportImageItem extends ARapportItem<ARapportItemElement<?>> {

	public RapportImageItem(String imagePath) {
		super(RapportItemCategory.IMAGE, null, imagePath);
	}

	public void accept(IRapportVisitor visitor) {
		visitor.visit(this);
	}
}
