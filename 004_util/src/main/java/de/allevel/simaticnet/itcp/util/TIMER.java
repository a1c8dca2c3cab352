/*
 * Models a two-byte timer value. A time factor of 0..3 selects a 10 ms, 100 ms, 1 s or 10 s base,
 * and a 12-bit count read through getBCDCount and setBCDCount gives the number of steps.
 * setByteArray splits the bytes into factor and count and fires the text form; getByteArray packs
 * them back. toString scales the count by the base into an "S5T#" string. Events named
 * getException become an error notice here, and other events go to COUNTER.
 */
package de.allevel.simaticnet.itcp.util;

public class TIMER extends COUNTER {
	// Time factors:
	// 16#0: 10 ms, 16#1: 100 ms, 16#2: 1 s, 16#3: 10 s
	private int timeFactor = 0;

public TIMER () {
	super ();
}
public TIMER (byte[] byteArray) {
	this ();
	try {
		this.setByteArray (byteArray);
	} catch (Exception e) {}
}
/**
 * An out-of-range tf is refused by setTimeFactor, which leaves the factor at 0.
 */
public TIMER (int tf, int tv) {
	this ();
	setBCDCount (tv);
	setTimeFactor (tf);
}
public byte[] getByteArray() {

	byte[] byteArray = new byte[2];

	// Calculate the Bytes from this values
	byteArray[0] = (byte) ((this.getTimeFactor() << 4) + ((this.getBCDCount() & 0x0F00) >>> 8));
	byteArray[1] = (byte) (this.getBCDCount() & 0xFF);

	return byteArray;
}
/**
 * getTimeFactor method.
 * @return int
 */
public int getTimeFactor() {
	return timeFactor;
}
/**
 *
 *        @param byteArray a byte array from the PLC.
 */
public void setByteArray(byte[] byteArray) throws Exception {
	if ((byteArray == null) || (byteArray.length != 2))
	{
 		System.out.println (CLUtilMessage.getString("ERROR") + ": " +
 							CLUtilMessage.getString("ARRAY_OUT_OF_BOUNDS"));
 		pcs.firePropertyChange("TIMER", null, CLUtilMessage.getString("ERROR"));
		throw new Exception (CLUtilMessage.getString("ERROR") + ": " +
 							CLUtilMessage.getString("ARRAY_OUT_OF_BOUNDS"));
	}
	else
	{
	// Only bits 4-5 are read for the factor, so the top two bits of byte 0 are ignored.
	this.setTimeFactor((byteArray[0] & 0x30) >>> 4);
	int value = ((byteArray[0] & 0x0F) << 8) + (byteArray[1] & 0xFF);
	this.setBCDCount(value);
	pcs.firePropertyChange("TIMER", null, this.toString());
	}
}
/**
 * Parsing from a String is not implemented; fires the current byte array instead.
 *
 * @param s the string to set.
 */
public void setString (String s) {
	System.out.println ("TIMER.setString: " + CLUtilMessage.getString("NOT_IMPLEMENTED"));
	pcs.firePropertyChange("TIMER", null, this.getByteArray());
}
/**
 * setTimeFactor method.
 * @param i int
 */
public void setTimeFactor(int i) {

	// Check range
	if (i < 0 || i > 3){
		System.out.println("TIMER.setTimeFactor: " + CLUtilMessage.getString("OUT_OF_RANGE"));
		return;
	}
	this.timeFactor = i;
}
public String toString () {

	int millis, seconds, minutes, hours;

	// The toHex text of the count is parsed as a decimal number, so it must hold decimal digits
	// only, or Integer.valueOf throws NumberFormatException.
	int value = Integer.valueOf(this.toHex(this.getBCDCount())).intValue();
	// BCD decode the value of the Time)
	String s = new String("S5T#");

	switch (timeFactor) {
		case 0: { // 10 ms steps
			// Example: value 250 gives 2500 ms, printed "S5T#2s500ms". The ms part is always
			// written in this case, so 0 gives "S5T#0ms".
			millis = value * 10;
			seconds = millis / 1000;
			millis = millis % 1000;
			if (seconds != 0) s = s.concat("" + seconds + "s");
				s = s.concat("" + millis + "ms");
					break;}
		case 1: { // 100 ms steps
			// Example: value 999 gives 99900 ms, which prints as 1m39s900ms.
			millis = value * 100;
	 		seconds = millis / 1000;
	 		millis = millis % 1000;
 			minutes = seconds / 60;
 			seconds = seconds % 60;
 			if (minutes != 0) s = s.concat("" + minutes + "m");
		 	if (seconds != 0) s = s.concat("" + seconds + "s");
			s = s.concat("" + millis + "ms");
			break;}
		case 2: { // 1 second steps
			millis = 0;
			seconds = value;
 			minutes = seconds / 60;
 			seconds = seconds % 60;
 			if (minutes != 0) s = s.concat("" + minutes + "m");
	 		if (seconds != 0) s = s.concat("" + seconds + "s");
		 	s = s.concat("" + millis + "ms");
			break;}
		case 3: { // 10 second steps
			millis = 0;
			// Example: value 999 gives 9990 s, or 2h46m30s. The ms part is written only when there
			// are no hours, so the result is "S5T#2h46m30s".
			seconds = value * 10;
			minutes = seconds / 60;
		 	seconds = seconds % 60;
		 	hours = minutes / 60;
		 	minutes = minutes % 60;
	 		if (hours != 0) s = s.concat("" + hours + "h");
			if (minutes != 0) s = s.concat("" + minutes + "m");
	 		if (seconds != 0) s = s.concat("" + seconds + "s");
		 	if (hours == 0) s = s.concat("" + millis + "ms");
			break;}
		default: {
			System.out.println ("TIMER.toString: " + CLUtilMessage.getString("TIMEFACTOR_NOT_SUITABLE"));
			return CLUtilMessage.getString("ERROR");}
		}
	return s;}
public void propertyChange(java.beans.PropertyChangeEvent event) {

	if (event.getPropertyName().equals("getException")){
		pcs.firePropertyChange("TIMER", null, CLUtilMessage.getString("ERROR"));
		return;
	}

	super.propertyChange(event);

}
}
