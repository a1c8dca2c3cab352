package de.allevel.simaticnet.itcp.err;

/**
 * Class for Parameter and transport layer exceptions
 */
public class CLParameterException extends S7AppletException {
	/** Constructor */
	public CLParameterException() {
		// Message and additional information both become empty strings, never null.
		super();
	}

	/**
	 * Constructor with parameter for error message
	 * 
	 * @param string
	 *            print out error message
	 */
	public CLParameterException(String string) {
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
	public CLParameterException(String string, String addInfo) {
		// addInfo must not be null, because S7Exception.toString reads its length.
		super(string, addInfo);
	}
}
