package de.allevel.simaticnet.itcp.err;

import java.util.Date;

/**
 * This class is base class for exceptions.
 */
public class S7Exception extends Exception {

	private Date currentDateTime;
	private String msg;
	private String addInfo;

	/** Constructor */
	public S7Exception() {
		// Both fields become empty strings, which keeps toString from failing on addInfo.
		this("", "");
	}

	/**
	 * Constructor with parameter for error message
	 * 
	 * @param string
	 *            print out error message
	 */
	public S7Exception(String string) {
		this(string, "");		
	}

	/**
	 * Constructor with parameter for error message and additional information
	 * 
	 * @param string
	 *            print out error message
	 * @param addInfo
	 *            print out additional information
	 */
	public S7Exception(String string, String addInfo) {
		// The message is not passed to Throwable. getMessage is overridden to return msg, and
		// Throwable.toString picks it up through getLocalizedMessage.
		super();
		msg = string;
		this.addInfo = addInfo;
		// Records when the exception was created, not when it is thrown.
		currentDateTime = new Date();
	}

	/**
	 * Returns the error message
	 * 
	 * @return error message
	 */
	public String getMessage() {
		return msg;
	}

	/**
	 * Returns the additional information
	 * 
	 * @return additional information
	 */
	public String getAddInfo() {
		return addInfo;
	}

	/**
	 * Returns the error message and the additional information
	 * 
	 * @return error message, additional information
	 */
	public String toString() {
		// E.g. msg "x" and addInfo "y" give the class name, then ": x (y)". A null addInfo throws
		// here.
		if (addInfo.length() != 0) {
			return super.toString() + " (" + addInfo + ")";
		} else {
			return super.toString();
		}
	}

	public Date getCurrentDateTime() {
		return currentDateTime;
	}
}
