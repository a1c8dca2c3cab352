package de.allevel.simaticnet.itcp.err;

/**
 * super class for Parameter and transport exceptions
 */
public class S7AppletException extends S7Exception {

	/** Constructor */
	public S7AppletException() {
		// Message and additional information are both set to empty strings.
		super();
	}

	/**
	 * Constructor with parameter for error message
	 * 
	 * @param string
	 *            print out error message
	 */
	public S7AppletException(String string) {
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
	public S7AppletException(String string, String addInfo) {
		// addInfo must be non-null; an empty string means no extra information.
		super(string, addInfo);
	}
}
