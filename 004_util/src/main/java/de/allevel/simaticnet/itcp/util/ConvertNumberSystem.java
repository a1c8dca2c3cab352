package de.allevel.simaticnet.itcp.util;

import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * This class converts numbers between the decimal, BCD, hexadecimal,
 * octal and dual number systems.
 *
 * Conversions to hexadecimal, octal and dual notation are returned
 * as <code>String</code> and fired as property change events.
 *
 */
public class ConvertNumberSystem extends Beans implements PropertyChangeListener, Serializable {
	
	//############################################################################
	
	// singleton for static language methods
	protected static CLUtilMessage international = CLUtilMessage.getInstance();
	
	// Centralized internal error handling facility of JavaBeans
	protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	//############################################################################
	
	// Field to select the given number system (0 = HEX, 1 = OCTAL, 2 = DUAL)
	private int fieldNumberSystem;
	
	//############################################################################
	
	/**
	 * Adds a listener for property change.
	 *
	 * @param listener A <code>PropertyChangeListener</code> object.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
	
	/**
	 * Convert a BCD number to a decimal number.
	 *
	 * @param bcd the BCD number which is to be converted into a decimal number
	 * @result the <code>long</code> number in the decimal system
	 * @exception throw a NumberFormatException if the passed bcd value is not a BCD number.
	 *
	 */
	public synchronized long bcd2dec(long bcd) throws NumberFormatException {

		long bcdZahl = bcd;
		int i;
		long decZahl = 0;
		boolean p = false;

		// 16 nibbles cover all 64 bits. p stays true only if no nibble exceeds 9, and the loop
		// stops at the first one that does.
		for (i = 0; i < 16; i++) {
			if (((bcdZahl & 0x0F)) > 0x09) {
				p = false;
				break;
			}
			
			p=true;
			
			// Example: 0x1234 gives 4 + 3*10 + 2*100 + 1*1000 = 1234. Math.pow returns a double,
			// but 10^15 is still exact.
			decZahl=decZahl+((long)((bcdZahl & 0x0F) * Math.pow(10,i)));
			// >>> shifts in zeros, so a negative long whose top nibble is 8 or 9 is still read as
			// a 16-digit number.
			bcdZahl=bcdZahl >>> 4;
		}
		
		if (p) {
			return decZahl;
		} else {
			System.out.println(international.getString("NOT_A_BCD_NUMBER") + "!");
			// throw the conversion exception
			throw new NumberFormatException(international.getString("NOT_A_BCD_NUMBER")
																			+ ": 0x" + Long.toHexString(bcd) );
		}
	}

	/**
	 * Convert a decimal number to a BCD number.
	 *
	 * @param dec the decimal number which is to be converted into a bcd number
	 * @result the <code>long</code> number in the BCD system
	 * @exception throw a NumberFormatException if the passed decimal value is negative or too big.
	 *
	 */
	public synchronized long dec2bcd(long dec) throws NumberFormatException {
		
		long result = 0;

		// Zero passes this check and gives 0.
		if (dec < 0) {
			// negative value is beyond limitations of BCD numbers
			System.out.println(international.getString("CANT_CONV_NEG_DEC"));
			
			// throw the exception
			throw new NumberFormatException(international.getString("CANT_CONV_NEG_DEC"));
		}
			
		// 16 decimal digits fill the 16 nibbles of a long.
		if (dec > 9999999999999999L) {
			System.out.println(international.getString("ERROR") + ": "
												 + international.getString("TOO_BIG"));
			
			// throw the exception
			throw new NumberFormatException(international.getString("ERROR") + ": "
																			+ international.getString("TOO_BIG"));
		}
			
		for (int i = 0; i < 16; i++) {
			// dec % 10 is a long, so the shift is done in 64 bits; 1234 gives 0x1234. A top digit
			// of 8 or 9 makes the result negative, which bcd2dec still reads back correctly.
			result += (dec % 10) << (i * 4);
			dec /= 10;
		}
	
    return result;
	}

	/**
	 * Fires a property change event.
	 *
	 * @param propertyName A <code>String</code> object of the property name.
	 * @param oldValue the old value.
	 * @param newValue the new value.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Gets the new value of this <code>long</code> object expressed in binary
	 * notation represented by a string.
	 *
	 * @param inputValue the <code>long</code> value which is to be converted into a string in the binary system
	 * @result the <code>long</code> number in the binary system represented by a string
	 *
	 */

	public synchronized String getDual(long inputValue) {
		String dualZahl = new String();
		
		// A negative input gives the 64-bit two's-complement digits; e.g. -1 gives 64 ones.
		dualZahl = Long.toBinaryString(inputValue);
		// An old value of null makes the event fire on every call, even for an unchanged result.
		firePropertyChange("ConvertNumberSystem", null, dualZahl); 
		return dualZahl;
	}

	/**
	 * Gets the new value of this <code>long</code> object expressed in
	 * hexadecimal notation represented by a string.
	 *
	 * @param inputValue the <code>long</code> value which is to be converted into a string in the hexadecimal system
	 * @result the <code>long</code> number in the hexadecimal system represented by a string
	 *
	 */

	public synchronized String getHex(long inputValue) {
		String hexZahl = new String();
		
		hexZahl = Long.toHexString(inputValue);
		firePropertyChange("ConvertNumberSystem", null, hexZahl); 
		return hexZahl;
	}

	/**
	 * @return the int value of the selected number system.
	 */
	public int getNumberSystem() {
		return fieldNumberSystem;
	}

	/**
	 * Gets the new value of this <code>long</code> object expressed in the octal
	 * notation represented by a string.
	 *
	 * @param inputValue the <code>long</code> value which is to be converted into a string in the octal system
	 * @result the <code>long</code> number in the octal system represented by a string
	 *
	 */
	public synchronized String getOctal(long inputValue) {
		String octalZahl = new String();
		
		octalZahl = Long.toOctalString(inputValue);
		firePropertyChange("ConvertNumberSystem", null, octalZahl); 
		return octalZahl;
	}

	/**
	 * exception handler
	 */
	private void handleException(Throwable exception) {}

	/**
	 * Initializes the bean.
	 */
	private void initialize() {}

	/**
	 * This method handles property change events for <code>ConvertNumberSystem</code> instances.
	 * The new value is parsed as a decimal number and converted into the selected number system.
	 *
	 * @param evt gives the propertyChangeEvent
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ( evt.getPropertyName().equals("getException") ) {
			// forwards exceptions from subordinated own facilities to derived own facilities
			pcs.firePropertyChange("ConvertNumberSystem", null, international.getString("ERROR"));
			return;
		}
		try {
			// Parsed as decimal text. A null or non-numeric value raises an exception that is
			// caught below.
			long longValue = (new Long(evt.getNewValue().toString())).longValue();
			String conv;
			switch ( fieldNumberSystem ) {
				case 0: // hexadecimal
					conv = getHex(longValue);
					break;
				case 1: // octal
					conv = getOctal(longValue);
					break;
				case 2: // dual
					conv = getDual(longValue);
					break;
				// setNumberSystem stores any int, so an out-of-range selection is only reported
				// here.
				default:
					System.out.println("ConvertNumberSystem.propertyChange: " + international.getString("UNSUPPORTED_TYPE"));
					return;
			}
			// The getHex, getOctal or getDual call has already fired the same string, so listeners
			// receive it twice.
			pcs.firePropertyChange("ConvertNumberSystem", null, conv);
			
		} catch(Exception ex) {
			System.out.println(international.getString("CANT_CONVERT") + evt.getNewValue());
		}
	}
	
	/**
	 * Removes a listener for property change.
	 *
	 * @param listener A <code>PropertyChangeListener</code> object.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * This method selects the future assumed number system by an int value.
	 * The default number system is the hexadecimal system and it is
	 * represented by <code>0</code>.
	 * Other possible parameters are:
	 *  <code>1</code> for octal system and
	 *  <code>2</code> for dual system.
	 *
	 * @param numberSystem int value to select one of the possible number systems
	 */
	public void setNumberSystem(int numberSystem) {
		// Any int is stored; only 0, 1 and 2 select a conversion in propertyChange.
		fieldNumberSystem = numberSystem;
	}
	
	//############################################################################
	
}// class ConvertNumberSystem
