package de.allevel.simaticnet.itcp.util;

import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * This class simulates IEC-COUNTER data types.
 * Valid values are BCD numbers from 0x000 to 0x999.
 * Invalid values are rejected.
 *
 * Implemented facilities are input as:<br>
 * <code>int</code><br>
 * <code>byte</code> array<br>
 *
 * output as:<br>
 * <code>String</code><br>
 * <code>byte</code> array<br>
 *
 */
public class COUNTER extends Beans implements PropertyChangeListener, Serializable {

	//############################################################################

	// singleton for static language methods
	protected static CLUtilMessage international = CLUtilMessage.getInstance();

	// Centralized internal error handling facility of JavaBeans
 	protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	//############################################################################

	// Core functionality.
	private int bcdCount;

	//############################################################################

	public COUNTER() {
		// default constructor
	}

	/**
	 * Creates a <code>COUNTER</code> object and initializes
	 * it with the specified byte array.
	 *
	 * @param aByteArray byte array used to define the counter
	 *        object's value.
	 */
	public COUNTER(byte aByteArray[]) {
		// A null or wrong-length array leaves the count at 0. The exception is dropped, and the
		// error event reaches no one because no listener can be registered yet.
		this();
		try {setByteArray(aByteArray);} catch (Exception e) {}
	}

	/**
	 * Creates a <code>COUNTER</code> object and initializes
	 * it with the specified countervalue.
	 *
	 * @param aBCDCount value used to define the counterobject's value (BCD)
	 */
	public COUNTER(int aBCDCount) {
		this(); // twin with "this(byte aByteArray[])
		// An invalid BCD value is ignored and the count stays 0.
		setBCDCount(aBCDCount);
	}// COUNTER(int aBCDCount)

	//=====================================================================
	// interface for Centralized internal error handling facility of JavaBeans
	//=====================================================================

	/**
	 * Adds a listener for property change.
	 * <p>
	 *
	 * @param listener A <code>PropertyChangeListener</code> object.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	/**
 	 * Fires a property change event.
 	 * <p>
  	 *
 	 * @param propertyName A <code>String</code> object of the property name.
 	 * @param oldCountervalue the old value.
 	 * @param newCountervalue the new value.
 	 */
	public void firePropertyChange(String propertyName, Object oldCountervalue, Object newCountervalue) {
		pcs.firePropertyChange(propertyName, oldCountervalue, newCountervalue);
	}

	/**
	 * @return the current value of this counter object expressed in BCD.
	 */
	public int getBCDCount() {
		// Always a value that isBCD accepted, or 0 by default.
		return bcdCount;
	}

	/**
	 * Converts a <code>COUNTER</code> object to an array of two bytes expressed in BCD.
	 * <ul>
	 * <li> the first byte contains the BCD hundreds
	 * <li> the last byte contains the BCD tens and units
	 * </ul>
	 *
	 * @return a byte array representation of this counter object expressed in BCD.
	 */
	public byte[] getByteArray() {
		// usage all registers of the counter
		// each byte contains as an unsigned byte
		byte byteArray[] = new byte[2];

		// Example: 0x123 gives {0x01, 0x23}. Bits above 0x0FFF are dropped.
		byteArray[0] = (byte) ((getBCDCount() & 0x0F00) >>> 8); // hundreds
		byteArray[1] = (byte) (getBCDCount() & 0xFF); // tens and units
		return byteArray;
	}// getByteArray()

	/**
	 * exception handler
	 */
	private void handleException(Throwable exception) {}

	/**
	 * Initializes the bean.
	 */
	private void initialize() {}

	/**
	 * Checks whether the given integer is a BCD value or not.
	 * BCD numbers only contain decimal values (0-9) represented as 4-bit-binaries,
	 * therefore a BCD coded integer has the following distribution of bits:
	 * <DL>
	 * <DT><b>12 | 11 10 09 08 | 07 06 05 04 | 03 02 01 00</b></DT>
	 * <DT><b>   | <= 9        | <= 9        | <= 9 </b></DT>
	 * </DL>
	 *
	 * @param number The integer which shall be checked.
	 * @return boolean True, when the value is a BCD number, else false.
	 */
	protected boolean isBCD(int number) {
		// reject units digit greater than 9, e.g. 0x01A
		if ( (number & 0x000F) > 0x0009) {
			// Each nibble is tested in place; e.g. 0x0C5 & 0x00F0 = 0xC0 > 0x90 rejects the tens
			// digit.
			System.out.println(international.getString("NOT_A_BCD_NUMBER")
												 + ": 0x" + Integer.toHexString(number) );
			return false;
		}

		// reject tens digit greater than 9, e.g. 0x0C5
		if ( (number & 0x00F0) > 0x0090) {
			System.out.println(international.getString("NOT_A_BCD_NUMBER")
												 + ": 0x" + Integer.toHexString(number) );
			return false;
		}

		// reject hundreds digit greater than 9, e.g. 0xA05
		if ( (number & 0x0F00) > 0x0900) {
			System.out.println(international.getString("NOT_A_BCD_NUMBER")
												 + ": 0x" + Integer.toHexString(number) );
			return false;
		}

		// reject bits above the three digits, e.g. 0x1005
		if ( (number & ~0x0FFF) != 0) {
			System.out.println(international.getString("NOT_A_BCD_NUMBER")
												 + ": 0x" + Integer.toHexString(number) );
			return false;
		}

		return true;
	}// isBCD(int number)

	/**
	 * This method handles property change events for special <code>COUNTER</code> instances.
	 *
	 * @param evt gives the propertyChangeEvent
	 */
	public void propertyChange (PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("getException")) {
			// Forwards exceptions from subordinated own facilities to derived own facilities
			pcs.firePropertyChange("COUNTER", null , CLUtilMessage.getString("ERROR"));
			return;
		}

		Object newCountervalue = evt.getNewValue();
		if (newCountervalue instanceof byte[]) {
			// We got a byteArray
			try {
				// Invalid arrays are dropped here, because setByteArray has already printed and
				// fired the error.
				setByteArray((byte[]) newCountervalue);
			} catch (Exception e) {}
		} else if(newCountervalue instanceof String) {
			// We got a String
			setString((String)newCountervalue);
		} else {
			System.out.println("COUNTER.propertyChange: " + international.getString("UNSUPPORTED_TYPE"));
		}
	}// propertyChange(PropertyChangeEvent evt)

	/**
	 * Removes a listener for property change.
	 * <p>
	 *
	 * @param listener A <code>PropertyChangeListener</code> object.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Assigns a new value to this <code>COUNTER</code> object.
	 * The value must be a BCD in format 0x000-0x999.
	 *
	 * @param aBCDCount the new integer value for this object.
	 */
	public void setBCDCount(int aBCDCount) {
		if (isBCD(aBCDCount)) {
			// aBCDCount is really a BCD-Number
			this.bcdCount = aBCDCount;
			// An old value of null makes PropertyChangeSupport fire even when the value did not
			// change. setByteArray fires the same text again right after this call, even when the
			// value was rejected.
			pcs.firePropertyChange("COUNTER", null, this.toString());
		} else {
			// aBCDCount is not a valid BCD-Number!
			// the invalid Number is ignored
		}// if
	}// setBCDCount(int aBCDCount)

	/**
	 * Assigns the value represented by the given array to this <code>COUNTER</code> object.
	 *
	 * @param aByteArray the new <code>COUNTER</code> array value for this object
	 * @exception Exception if the array is <code>null</code> or does not have two bytes
	 */
	public void setByteArray(byte aByteArray[]) throws Exception {
		// usage all registers of the counter
		// each byte contains as an unsigned byte
		if ((aByteArray == null) || (aByteArray.length != 2)) {
			System.out.println(international.getString("ERROR") + ": "
												 + international.getString("ARRAY_OUT_OF_BOUNDS"));
			pcs.firePropertyChange("COUNTER", null, international.getString("ERROR"));
			// Listeners get the ERROR event before the exception is thrown, and the stored count
			// is unchanged.
			throw new Exception(international.getString("ERROR") + ": "
												  + international.getString("ARRAY_OUT_OF_BOUNDS"));
		}// if (...)

		// BCD value in the 3 lowest nibbles:
		// byteArray[0]: low nibble holds the hundreds
		// byteArray[1]: tens and units
		// +-------+-------------+-------------+
		// | empty | 0x 00 <= 9  | 0x 00 <= 9  |
		// +-------+-------------+-------------+
		// 0x0F00	0x00F0	0x000F

		int cntValue = ((aByteArray[0] & 0x000F) << 8) + (aByteArray[1] & 0x00FF);

		// set the value of this object equal the counter value
		setBCDCount(cntValue);
		// notify listeners of the current value
		pcs.firePropertyChange("COUNTER", null, this.toString());
  }// setByteArray(byte aByteArray[])

	/**
	 * Assigns the value represented by the given string to this <code>COUNTER</code> object.
	 * Not implemented; only fires the current byte array.
	 *
	 * @param aString the new char value for this object.
	 */
	public void setString(String aString) {
		System.out.println("COUNTER.setString: " + international.getString("NOT_IMPLEMENTED"));
		// The count is not changed; listeners get the current byte array.
		pcs.firePropertyChange("COUNTER", null, getByteArray());
	}

	/**
	 * Converts a number to a three-digit hexadecimal string.
	 * A warning is printed if the number does not fit into two bytes.
	 *
	 * @param aNumber the int to be translated
	 *
	 * @return an Hex string
	 */
	protected String toHex(int aNumber) {
		String solution;
		int value = aNumber;
		int val_u, val_z, val_h;

		// Each nibble is printed as a decimal int. For a valid BCD value every nibble is 0-9, so
		// 0x123 gives "123".
		val_u = value % 16;
		val_z = (value/16) % 16;
		val_h = (value/16/16) % 16;

		// Warns only from 0x10000 up. Below that, a nibble above the hundreds is neither printed
		// nor warned about.
		if ((value/16/16/16/16) != 0) {
			System.out.println(international.getString("WARNING") + ": "
				+ international.getString("VALUE") + " > 2 Byte!");
		}

		// The leading "" makes + join the digits as text instead of adding them.
		solution = new String( "" + val_h + val_z + val_u);
		return solution;
	}

	/**
	 * Converts a <code>COUNTER</code> object to a string representation
	 * in the following format:
	 * C#xxx
	 * with
	 * <ul>
	 * <li> x ranging from 0 to 9
	 * </ul>
	 *
	 * @return a <code>String</code> representation of this <code>COUNTER</code> object
	 */
	public String toString() {
		// Example: 0x042 gives "C#042", always with three digits.
		return new String("C#" + toHex(bcdCount));
	}

	//############################################################################

}// class COUNTER
