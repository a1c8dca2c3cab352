package de.allevel.simaticnet.itcp.err;

/**
 * Class for Transport exceptions
 */
public class ITConnectionException extends S7AppletException {

	/** Constructor */
	public ITConnectionException() {
		// Both texts default to empty strings, so toString adds no parentheses.
		super();
	}

	/**
	 * Constructor with parameter for error message
	 * 
	 * @param string
	 *            print out error message
	 */
	public ITConnectionException(String string) {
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
	public ITConnectionException(String string, String addInfo) {
		// A non-empty addInfo is appended in parentheses by toString, and a null one makes
		// toString throw.
		super(string, addInfo);
	}
}
