package de.allevel.simaticnet.itcp.util;

/**
 * 		S7 // Elementary datatype: TIMEofDAY
 * 		   ( German: TIMEofDAY for time of day )
 *         ES7,ESP7,ENC,ISC,ELA
 *
 * 		Easy high-level access to the PLC
 */
public class TIMEofDAY extends TIME implements java.beans.PropertyChangeListener, java.io.Serializable {
/**
 * Milliseconds since midnight, 0 to 86399999 (24 × 3600 × 1000 − 1). setValue leaves the stored
 * time unchanged for values outside that range and fires ERROR.
 */
public TIMEofDAY() {
		super();
}
/**
 * Parsing from a String is not implemented; fires the current value instead.
 *
 * @param s the string to set.
 */
public void setString(String s) {
	System.out.println ("TIMEofDAY.setString: "+ CLUtilMessage.getString("NOT_IMPLEMENTED"));
	pcs.firePropertyChange("TIMEofDAY", null, new Long(this.getValue()));
}
/**
 * Sets the TIMEofDAY property.
 * @param value long
 */
public void setValue(long value) {
	// Check range 0:0:0.000 till 23:59:59.999
	if (value < 0 || value > 86399999 ){
		System.out.println ("TIMEofDAY.setValue: " + CLUtilMessage.getString("OUT_OF_RANGE"));
		pcs.firePropertyChange("TIMEofDAY", null, CLUtilMessage.getString("ERROR"));
	}
	else{
		time = value;
		pcs.firePropertyChange("TIMEofDAY", null, this.toString());
	}
}
/**
 * Returns a String representation of the property after DIN EN 61131-3.
 * For this String representation the described datapart is to convert
 * at the TIMEofDAY into the String TOD#hh:mm:ss.mmm.
 *
 * @return java.lang.String
 */
public String toString () {
	int millis = 0;
	int seconds = 0;
	int minutes = 0;
	int hours = 0;

	// Calculate part-values
	long value = this.getValue();
	String s = new String("TOD#");

	// time is protected and can be set without going through setValue, so a negative value gives
	// ERROR here instead of being formatted.
	if (value < 0)
	{
		System.out.println ("TIMEofDAY.toString: " + CLUtilMessage.getString("OUT_OF_RANGE"));
		return CLUtilMessage.getString("ERROR");
	}
	else
	{
		millis = (int) (value % 1000);
		value = value / 1000;
		seconds = 	(int) (value % 60);
		value = value / 60;
		minutes = 	(int) (value % 60);
		value = value / 60;
		// Hours are not taken modulo 24, so anything from 24h up fails the check below.
		hours = 	(int) value;
	}
	// Check range
	if (value > 23)
	{
		System.out.println ("TIMEofDAY.toString: " + CLUtilMessage.getString("OUT_OF_RANGE"));
		return CLUtilMessage.getString("ERROR");
	}
	else
	{
		// Every part is zero-padded to a fixed width. Example: 3723004 ms gives TOD#01:02:03.004.
		if (hours < 10)	s = s.concat ("0");
		s = s.concat ("" + hours + ":");
		if (minutes < 10)	s = s.concat ("0");
		s = s.concat ("" + minutes + ":");
		if (seconds < 10)	s = s.concat ("0");
		s = s.concat ("" + seconds + ".");
		if (millis < 100)	s = s.concat ("0");
		if (millis < 10) s = s.concat ("0");
		s = s.concat ("" + millis);
	}
	return s;}
/**
 * @param event java.beans.PropertyChangeEvent
 */
public void propertyChange(java.beans.PropertyChangeEvent event) {

	if (event.getPropertyName().equals("getException")){
		pcs.firePropertyChange("TIMEofDAY", null, CLUtilMessage.getString("ERROR"));
		return;
	}

	super.propertyChange(event);
}
}
