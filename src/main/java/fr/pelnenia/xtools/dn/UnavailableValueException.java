package fr.pelnenia.xtools.dn;

/**
 * Thrown when the value of a node cannot be computed.
 */
public class UnavailableValueException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnavailableValueException(Throwable cause) {
		super(cause);
	}
}
