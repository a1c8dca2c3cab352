package de.allevel.simaticnet.itcp.err;

/**
 * Class for Rights exceptions
 */
public class S7RightsException extends S7SystemException {

	/** Constructor */
	public S7RightsException() {
		// Message and additional information default to empty strings.
		super();
	}

	/**
	 * Constructor with parameter for error message
	 * 
	 * @param string
	 *            print out error message
	 */
	public S7RightsException(String string) {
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
	public S7RightsException(String string, String addInfo) {
		// addInfo must not be null; S7Exception.toString reads its length.
		super(string, addInfo);
	}
	
}
