package de.allevel.simaticnet.itcp.err;

/**
 * super class for connection and rights exceptions
 */
public class S7SystemException extends S7Exception {

	/** Constructor */
	public S7SystemException() {
		// Both texts default to empty strings, so toString shows no parentheses.
		super();
	}

	/**
	 * Constructor with parameter for error message
	 * 
	 * @param string
	 *            print out error message
	 */
	public S7SystemException(String string) {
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
	public S7SystemException(String string, String addInfo) {
		// A non-empty addInfo is appended in parentheses by S7Exception.toString.
		super(string, addInfo);
	}
}
