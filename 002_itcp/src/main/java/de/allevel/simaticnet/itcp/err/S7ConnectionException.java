package de.allevel.simaticnet.itcp.err;

/**
 * Class for connection exceptions
 */
public class S7ConnectionException extends S7SystemException {

	/** Constructor */
	public S7ConnectionException() {
		// Message and additional information default to empty strings, never null.
		super();
	}

	/**
	 * Constructor with parameter for error message
	 * 
	 * @param string
	 *            print out error message
	 */
	public S7ConnectionException(String string) {
		super(string);
	}

	/**
	 * Constructor with parameter for error message and additional information
	 * 
	 * @param string
	 *            print out error message
	 * @param addInfo
	 *            print out additional information
	 */
	public S7ConnectionException(String string, String addInfo) {
		// A non-empty addInfo shows in parentheses after the message in toString.
		super(string, addInfo);
	}
}
