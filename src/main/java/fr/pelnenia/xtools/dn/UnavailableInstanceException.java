package fr.pelnenia.xtools.dn;

/**
 * Thrown when an instance cannot be built, for example when its reading is interrupted: a
 * half-built instance never reaches the caller.
 */
public class UnavailableInstanceException extends UnavailableValueException {

	private static final long serialVersionUID = 1L;

	public UnavailableInstanceException(Throwable cause) {
		super(cause);
	}
}
