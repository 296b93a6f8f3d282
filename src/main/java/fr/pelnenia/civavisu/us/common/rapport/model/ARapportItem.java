package fr.pelnenia.civavisu.us.common.rapport.model;

import fr.pelnenia.civavisu.us.common.rapport.RapportTextResourceProvider;

import java.util.Collections;
import java.util.List;

/**
 * <p>Classe abstraite représentant un élément de rapport.</p>
 *
 * @param <T> le type des éléments du rapport
 */
public abstract class ARapportItem<T extends ARapportItemElement<?>> implements
		IRapportVisitorSupport {

	/** Le nom associé à l'élément de rapport. */
	private final String name;

	/** Le chemin d'une image associée à l'élément de rapport. */
	private final String imagePath;

	/**
	 * La liste des éléments contenus dans ce contexte ou <code>null</code> si
	 * contexte non éditable.
	 */
	private final List<T> elements;

	/**
	 * Précise si le contexte d'inspection géré par cet élément de rapport est
	 * modifiable.
	 */
	private final boolean editable;

	/**
	 * Category the item was built for; it fixes both the displayed name and whether the item is
	 * editable.
	 */
	private final RapportItemCategory category;

	/**
	 * Crée une nouvelle instance de sous classe d'élément de rapport pour la
	 * catégorie spécifiée.
	 * 
	 * @param category
	 *            la catégorie de l'élément du rapport. Ne peut être nulle.
	 * @param elements
	 *            la liste des éléments contenus par ce contexte ou
	 *            <code>null</code> si l'élément de rapport ne gère pas une liste
	 *            d'éléments éditable. La liste des éléments ne doit pas être
	 *            modifiée après l'appel à cette méthode.
	 * 
	 * @throws IllegalArgumentException
	 *             si <code>category</code> est nulle.
	 */
	protected ARapportItem(final RapportItemCategory category,
			final List<T> elements) {
		// Delegates with no image path, so getImagePath returns null for items built this way.
		this(category, elements, null);
	}

	/**
	 * Crée une nouvelle instance de sous classe d'élément de rapport pour la
	 * catégorie spécifiée.
	 * 
	 * @param category
	 *            la catégorie de l'élément du rapport. Ne peut être nulle.
	 * @param elements
	 *            la liste des éléments contenus par ce contexte ou
	 *            <code>null</code> si l'élément de rapport ne gère pas une liste
	 *            d'éléments éditable. La liste des éléments ne doit pas être
	 *            modifiée après l'appel à cette méthode.
	 * @param imagePath
	 *            le chemin dans le filesystem vers un fichier image associé à la
	 *            catégorie de l'élément du rapport.
	 * 
	 * @throws IllegalArgumentException
	 *             si <code>category</code> est nulle.
	 */
	protected ARapportItem(final RapportItemCategory category,
			final List<T> elements, final String imagePath) {

		// A null category is rejected before it is used to look up the name.
		if (category == null) {
			throw new IllegalArgumentException(
					"Each RapportItem instance must have a name and a category.");
		}
		// The name is never supplied by the caller; it is always derived from the category through
		// the text resource provider.
		name = RapportTextResourceProvider.getCategoryName(category);

		this.category = category;

		// The list is wrapped, not copied. Callers cannot modify it through getElements, but later
		// changes to the caller's list would still show through, hence the rule in the constructor
		// Javadoc.
		this.elements = elements != null ? Collections
				.unmodifiableList(elements) : null;

		this.imagePath = imagePath;

		// Only these three categories are editable; every other category is read-only whatever
		// element list is given.
		editable = category == RapportItemCategory.INSPECTION_CONTEXT
				|| category == RapportItemCategory.REMARKS
				|| category == RapportItemCategory.INDICATION_TABLE;

	}

	/**
	 * Précise si le contexte d'inspection géré par cet élément de rapport est éditable.
	 * @return <code>true</code> si l'élément est éditable sinon <code>false</code>.
	 */
	public boolean isEditable() {

		return editable;

	}

	/**
	 * Retourne le nom associé à l'élément de rapport.
	 * 
	 * @return le nom associé à l'élément de rapport.
	 */
	public String getName() {

		return this.name;

	}

	/**
	 * Retourne le chemin dans le filesystem vers le fichier image associé à la
	 * catégorie de l'élément du rapport.
	 * 
	 * @return le chemin dans le filesystem vers le fichier image associé à la
	 *         catégorie de l'élément du rapport.
	 */
	public String getImagePath() {

		return imagePath;

	}

	/**
	 * Retourne la catégorie spécifique de l'élément de rapport.
	 * 
	 * @return la catégorie spécifique de l'élément de rapport.
	 */
	public RapportItemCategory getCategory() {
		return category;
	}

	/**
	 * Retourne la liste des éléments contenus dans l'item du rapport. Si le
	 * contexte n'est pas éditable (<code>false</code> alors l'implémentation de
	 * cette méthode pourra retourner <code>null</code>.
	 * 
	 * @return la liste des éléments contenus dans l'item de rapport ou
	 *         <code>null</code> si le context est non éditable.
	 */
	public List<T> getElements() {
		return elements;
	}

}
