/*
 * Static checks that throw IllegalArgumentException when a condition is false or a reference is
 * null, using either a fixed message or one the caller supplies. The class is package-private, so
 * only gjt code can call it.
 */
package gjt;

class Assert {

	public static void notFalse(boolean assertion)
		throws IllegalArgumentException {
		if (!assertion) {
			throw new IllegalArgumentException("boolean expression false");
		}
	}

	public static void notNull(Object object)
		throws IllegalArgumentException {
		if (object == null) {
			throw new IllegalArgumentException("null argument");
		}
	}

	public static void notFalse(boolean assertion, String message)
		throws IllegalArgumentException {
		if (!assertion) {
			throw new IllegalArgumentException(message);
		}
	}
	public static void notNull(Object object, String message)
		throws IllegalArgumentException {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
