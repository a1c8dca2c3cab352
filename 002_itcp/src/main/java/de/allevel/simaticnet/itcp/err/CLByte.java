/*
 * Converts signed Java bytes to unsigned values, compares byte arrays and renders bytes as
 * uppercase hex text. Negative bytes get 256 added to reach their 0..255 value, and the hex dump
 * calls toHexString(byte) for each element.
 */
package de.allevel.simaticnet.itcp.err;

public class CLByte {

	/**
	 * Converts byte to a unsigned short
	 */
	public static final short toShort( byte aByte) {
	    // For example, byte -1 becomes 255.
	    return (aByte < 0) ? (short) (aByte + 256) : (short) aByte;
	}

	/**
	 * Converts a byte to a unsigned integer
	 */
	public static final int toInt( byte aByte) { 
	    return (aByte < 0) ? (aByte + 256) : (int) aByte;
	}

	/**
 	 * Converts two bytes to a short
 	 */
	public static final short b2s( byte byte1, byte byte0) {
		// The high byte keeps its sign and only the low byte is made unsigned; for example 0x12
		// and 0xFF give 0x12FF.
		return (short) ((byte1 << 8) + (byte0 < 0 ? (short) (byte0 + 256) : (short) byte0));
	}

	/**
 	 * Converts two bytes to an unsigned integer (32 bit)
 	 */
	public static final int b2ui( byte byte1, byte byte0) {
		// Both bytes are unsigned, so the result stays in 0..65535; for example 0xFF, 0xFF gives
		// 65535.
		return ((byte1 < 0 ? byte1 + 256 : (int) byte1) << 8) + (byte0 < 0 ? byte0 + 256 : (int) byte0);
	}

	/**
	 * Returns the low byte
	 */
	public static final byte lo(short s) {
		return (byte) (s & 0x00ff);
	}

	/**
	 * Returns the high byte
	 */
	public static final byte hi(short s) {
		return (byte) (s >> 8);
	}

	public static final boolean arrayEquals(byte array1[], byte array2[]) {
		// Only array1.length elements are compared, so array2 must be at least that long, and a
		// longer array2 with the same prefix counts as equal.
		if (arrayCmp(array1, 0, array2, 0, array1.length) == 0) {
			return true;
		}
		return false;
	}
	
	public static final int arrayCmp(byte array1[], int fromIndex1, byte array2[], int fromIndex2, int elements) {
		int diff;
		for (int i = 0; i < elements; i++) {
			// The difference is array2 minus array1 on signed bytes, so 0x80 sorts below 0x7F.
			diff = array2[i + fromIndex2] - array1[i + fromIndex1];
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}
	
	public static final int arrayCmp(byte array1[], byte array2[]) {
		return arrayCmp(array1, 0, array2, 0, array1.length);
	}

	public static final String toHexString(byte aByte) {
		String string = "";
		for (int i=1; i>=0; i--) {
			int value = (aByte >>> (i *4)) & 0x0f;
			// Values 0..9 map to '0'..'9' and 10..15 map to 'A'..'F'.
			if (value <= 9)
				value += 0x30;
			else
				value += 0x37;
			string += (char) value;
		}	
		return string;
	}

	public static final String toHexString(int value, int bits) {
		String string = "";
		// Emits bits/4 digits, most significant first; for example bits 16 gives four digits.
		for (int i=(bits/4)-1; i>=0; i--) {
			int subValue = (value >>> (i *4)) & 0x0f;
			if (subValue <= 9)
				subValue += 0x30;
			else
				subValue += 0x37;
			string += (char) subValue;
		}	
		return string;
	}
	
	public static final String arrayHexDump(byte aArray[]) {
		return arrayHexDump(aArray, 0, aArray.length);
	}
	
	public static final String arrayHexDump(byte aArray[], int aBegin, int aLen) {
		StringBuffer dumpBuffer = new StringBuffer();
		// Covers aLen elements from aBegin; for example {0x0A, (byte)0xFF} gives "0A FF".
		for (int i = aBegin; i < aLen+aBegin; i++) {
			if (i != aBegin)
				dumpBuffer.append(" ");	// as separator
			dumpBuffer.append(toHexString(aArray[i]));
		}
		return dumpBuffer.toString();
	}
}
