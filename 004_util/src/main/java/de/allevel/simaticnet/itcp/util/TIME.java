package de.allevel.simaticnet.itcp.util;

/**
 * S7 // Variable: TIME
 * ES7
 * easy high level access to the PLC
 */
public class TIME extends java.beans.Beans implements java.beans.PropertyChangeListener, java.io.Serializable {

	protected static CLUtilMessage international = CLUtilMessage.getInstance();
	/**
	 * Duration in milliseconds. setValue keeps it within the signed 32-bit range, which is the
	 * ±24d20h31m23s648ms span.
	 */
	protected long time;
	protected java.beans.PropertyChangeSupport pcs = new java.beans.PropertyChangeSupport(this);
public TIME() {
		super();
}
/**
 * Adds a property change listener.
 * @param   l <code>PropertyChangeListener</code>
 */
public void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
	pcs.addPropertyChangeListener(l);
}
/**
 * This method performs the firing of the property change events after an internal
 * change was performed. It is public because the <code>pcs</code> property is protected.
 * @param   p a string containing the name of the property that was changed
 * @param   o an object containing the old value of the property
 * @param   n an object containing the new value of the property
 */
public void firePropertyChange(String p, Object o, Object n) {
	pcs.firePropertyChange(p, o, n);
}
/**
 *The TIME property contains a time value, which may be between
 *-24d20h31m23s648ms und 24d20h31m23s647ms. It may be used to put
 *the time signal out or read it from the plc.
 *
 */
public long getValue() {
	return time;
}
/**
 * This method is called when a property change was fired from another object.
 * A <code>Long</code> new value is passed to <code>setValue</code>, a <code>String</code>
 * to <code>setString</code>.
 * @param   event <code>PropertyChangeEvent</code>
 */
public void propertyChange(java.beans.PropertyChangeEvent event) {

	if (event.getPropertyName().equals("getException")){
		pcs.firePropertyChange("TIME", null, CLUtilMessage.getString("ERROR"));
		return;
	}

	// property change
	Object obj = event.getNewValue();
	// Only Long is accepted; an Integer or any other Number falls through to UNSUPPORTED_TYPE.
	if ( obj instanceof Long ) {
		this.setValue(((Long)obj).longValue());
	}
	else if ( obj instanceof String )
		this.setString((String)obj);
	else
			System.out.println ("TIME.propertyChange: " + CLUtilMessage.getString("UNSUPPORTED_TYPE"));
}
/**
 * Removes an existing property change listener.
 * @param   l <code>PropertyChangeListener</code>
 */
public void removePropertyChangeListener(java.beans.PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
}
/**
 * Parsing from a String is not implemented; fires the current value instead.
 * @param s the string to set.
 */
public void setString(String s) {
	System.out.println ("TIME.setString: " + CLUtilMessage.getString("NOT_IMPLEMENTED"));
	pcs.firePropertyChange("TIME", null, new Long(this.time));
}
/**
 * Sets the TIME property.
 * @param value long
 */
public void setValue(long value) {
	// Range check -24d20h31m23s648ms until
	// 24d20h31m23s647ms.
	if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE){
 		// An out-of-range value leaves time unchanged and fires the ERROR text in place of a
 		// value.
 		System.out.println ("TIME.setValue: " + CLUtilMessage.getString("OUT_OF_RANGE"));
 		pcs.firePropertyChange("TIME", null, CLUtilMessage.getString("ERROR"));
	}
	else{
		time = value;
 		pcs.firePropertyChange("TIME", null, this.toString());
	}
}
/**
 * Returns a String representation of the property after
 * the DIN EN 61131-3, in the form "T#[-][d d][h h][m m][s s][ms ms]".
 * @return java.lang.String
 */
public String toString() {

	int millis = 0;
	int seconds = 0;
	int minutes = 0;
	int hours = 0;
	int days = 0;

	// Calculate part-values
	long value = time;
	String s = new String("T#");

	// The sign is written once and then the magnitude is split. value is a long, so negating
	// Integer.MIN_VALUE does not overflow.
	if (value < 0)
	{
		s = s.concat("-");
		value = -value;
	}

 	// Example: 90061001 ms gives T#1d1h1m1s1ms, and -1500 gives T#-1s500ms.
 	millis = (int) (value % 1000);
	value = value / 1000;
	seconds = 	(int) (value % 60);
	value = value / 60;
	minutes = 	(int) (value % 60);
	value = value / 60;
	hours = 	(int) (value % 24);
	value = value / 24;
	// Days are not reduced further, and more than 24 is outside the TIME span, which yields ERROR.
	days =		(int) value;

	// Check range
	if (value > 24)
	{
		System.out.println ("TIME.toString: " + CLUtilMessage.getString("OUT_OF_RANGE"));
		return CLUtilMessage.getString("ERROR");
	}
	// Write value_
	if (days != 0)	s = s.concat("" + days + "d");
	if (hours != 0)	s = s.concat("" + hours + "h");
	if (minutes != 0)s = s.concat("" + minutes + "m");
	if (seconds != 0) s = s.concat("" + seconds + "s");

	// Zero parts are skipped, but ms is written when all other parts are zero, so 0 gives T#0ms
	// rather than a bare T#.
	if (millis != 0 || (days == 0 && hours == 0 && minutes == 0 && seconds == 0))
			s = s.concat("" + millis + "ms");

	return s;
}
}
