/*
 * Holds a date and time of day as separate fields: a two-digit year, month, day, hour, minute,
 * second and millisecond. It converts them to and from an 8-byte BCD array and reports each change
 * to PropertyChange listeners. Each setter validates its own field and returns false on bad input.
 * setDATEandTIME runs all of them and fires either the text form or an error string under
 * "DATEandTIME". Setting the year, month or day recomputes weekday from those three fields, and
 * the day passes through a DATE instance that works with the full four-digit year. propertyChange
 * lets another bean feed in a byte array or a string.
 */
package de.allevel.simaticnet.itcp.util;

public class DATEandTIME extends java.beans.Beans implements java.beans.PropertyChangeListener, java.io.Serializable 
{
	/**
	 * get an instance for multi-language support
	 */
	protected static CLUtilMessage international = CLUtilMessage.getInstance();
	
	/**
	 * PropertyChangeSupport 
	 */
	protected java.beans.PropertyChangeSupport pcs = new java.beans.PropertyChangeSupport (this);

	// DateTime property declarations
	private int year = 90;
	private int month = 1;
	private int day = 1;
	private int hour;
	private int minute;
	private int second;
	private int millisecond;
/**
 * Helper used only by setDay, which gives it the full year and the current month before the day.
 */
private DATE date;
	/**
	 * Weekday in 1..7 as calcWeekday returns it, with 1 for Sunday; the default 2 matches the
	 * default date, 1 January 1990.
	 */
	private int weekday = 2;
public DATEandTIME () {
	super ();
	date = new DATE ();
}
/**
 * @param l java.beans.PropertyChangeListener
 */
public synchronized void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
	pcs.addPropertyChangeListener(l);
}
/**
 * @return int
 */
private synchronized int calcWeekday () {
	// Gauss-style weekday formula over the stored fields: March counts as month 1, and January and
	// February are months 11 and 12 of the previous year. Example for the defaults 90-1-1: m = 11,
	// Y = 1989, 1 + 28 + 1989 + 497 - 19 + 4 = 2500, and 2500 % 7 = 1, so the result is 2
	// (Monday). The +1 shifts 0..6 to 1..7.
	int w, m, Y;
	m = (month - 2);
	if (m <= 0)
		m = m + 12;

	if (year < 90)	// Jahr 0-89: 2000-2089
		Y = year + 2000;
	else
		Y = year + 1900;

	// January and February count as months of the previous year
	if (month <= 2)
		Y = Y - 1;

	w = (day + (13 * m - 1) / 5 + Y + Y/4 - Y/100 + Y/400) % 7;

	return w + 1;
}
public void firePropertyChange (String PropertyName, Object OldValue, Object NewValue) {
	pcs.firePropertyChange(PropertyName, OldValue, NewValue);
}
/**
 * @return byte[]
 */
public byte[] getByteArray() {
      
	// The first six bytes hold one BCD byte each for year, month, day, hour, minute and second.
	// The three millisecond digits are spread over bytes 6 and 7, with the weekday in the low
	// nibble of byte 7.
	byte[] byteArray = new byte[8];

	// BCD-encoded fields
	byteArray[0] = (byte) ((year % 10) + ((year / 10) << 4));
	byteArray[1] = (byte) ((month % 10) + ((month / 10) << 4));
	byteArray[2] = (byte) ((day % 10) + ((day / 10) << 4));
	byteArray[3] = (byte) ((hour % 10) + ((hour / 10) << 4));
	byteArray[4] = (byte) ((minute % 10) + ((minute / 10) << 4));
	byteArray[5] = (byte) ((second % 10) + ((second / 10) << 4));

	int h, t, e;
	e = millisecond % 10;
	t = (millisecond % 100) / 10;
	h = millisecond / 100;
	// Example: millisecond 123 gives h = 1, t = 2, e = 3, so byte 6 is 0x12 and byte 7 is 0x30
	// plus the weekday; year 24 likewise gives byte 0 = 0x24.
	byteArray[6] = (byte) (t + (h << 4));
	byteArray[7] = (byte) ((e << 4) + (weekday & 0x0F));

	return byteArray;
}
public int getDay() {

	return day;
}
public int getHour() {

	return hour;
}
public int getMillisecond() {

	return millisecond;
}
public int getMinute() {

	return minute;
}
public int getMonth() {

	return month;
}
public int getSecond() {

	return second;
}
/**
 * @return int
 */
public int getWeekday() {
	return weekday;
}
public int getYear() {

	return year;
}
/**
 * @param event java.beans.PropertyChangeEvent
 */
public void propertyChange(java.beans.PropertyChangeEvent event) {

	// An event named getException only produces an error notice; its value is not examined.
	if (event.getPropertyName().equals("getException")){
		pcs.firePropertyChange("DATEandTIME", null, CLUtilMessage.getString("ERROR"));
		return;
	}

	// Change unknown
	Object obj = event.getNewValue();
	// The exception is dropped here because setByteArray has already printed and fired the error
	// before throwing.
	if ( obj instanceof byte[] ) {
		try {this.setByteArray((byte[])obj); }
	 	catch (Exception e) {}
	}

	else if ( obj instanceof String )
		this.setString((String)obj);

	else
		System.out.println ("DATEandTIME.propertyChange: " + CLUtilMessage.getString("UNSUPPORTED_TYPE"));
}
/**
 * @param l java.beans.PropertyChangeListener
 */
public synchronized void removePropertyChangeListener(java.beans.PropertyChangeListener l) {
	pcs.removePropertyChangeListener(l);
}
/**
 * @param
 *        byteArray byte[]
 */
public void setByteArray (byte[] byteArray) throws Exception {

	// Any array other than exactly 8 bytes is rejected before a field changes.
	if ((byteArray == null) || (byteArray.length != 8)){
		System.out.println (CLUtilMessage.getString("ERROR") + ": " +
							CLUtilMessage.getString("ARRAY_OUT_OF_BOUNDS"));
		pcs.firePropertyChange("DATEandTIME", null, CLUtilMessage.getString("ERROR"));
		throw new Exception (CLUtilMessage.getString("ERROR") + "; " +
								CLUtilMessage.getString("ARRAY_OUT_OF_BOUNDS"));
	}

	// BCD-decode the fields
	int jahr = (byteArray[0] & 0x0F) + 10 * ((byteArray[0] & 0xF0) >>> 4);
	int monat = (byteArray[1] & 0x0F) + 10 * ((byteArray[1] & 0xF0) >>> 4);
	int tag = (byteArray[2] & 0x0F) + 10 * ((byteArray[2] & 0xF0) >>> 4);
	int std = (byteArray[3] & 0x0F) + 10 * ((byteArray[3] & 0xF0) >>> 4);
	int min = (byteArray[4] & 0x0F) + 10 * ((byteArray[4] & 0xF0) >>> 4);
	int sek = (byteArray[5] & 0x0F) + 10 * ((byteArray[5] & 0xF0) >>> 4);
	int ms;
	// Milliseconds are rebuilt from the hundreds (byte 6 high nibble), tens (byte 6 low nibble)
	// and units (byte 7 high nibble), the reverse of getByteArray.
	ms = 100 * ((byteArray[6] & 0xF0) >>> 4);
	ms = ms + 10 * (byteArray[6] & 0x0F) + ((byteArray[7] & 0xF0) >>> 4);
	
	// The weekday taken here is replaced when setDATEandTIME reaches setDay, which calls
	// calcWeekday.
	weekday = byteArray[7] & 0x0F;

	// set
	setDATEandTIME (jahr, monat, tag, std, min, sek, ms);
}
/**
 * @param
 *        jahr int
 * @param
 *        monat int
 * @param
 *        tag int
 * @param
 *        std int
 * @param
 *        min int
 * @param
 *        sek int
 * @param
 *        ms int
 */
public boolean setDATEandTIME(int jahr, int monat, int tag, int std, int min, int sek, int ms) {
	boolean ret = true;
	// The non-short-circuit & makes every setter run, so each valid field is stored even when
	// another fails. Year and month come before day, so the final weekday computed in setDay sees
	// all three new values.
	ret  = ret &
			setYear(jahr) &
			setMonth(monat) &
			setDay(tag) &
			setHour(std) &
			setMinute(min) &
			setSecond(sek) &
			setMillisecond(ms);
	
	// On failure, the fields already accepted stay changed; listeners get the error string instead
	// of the text form.
	if (ret == false){
		pcs.firePropertyChange("DATEandTIME", null, CLUtilMessage.getString("ERROR"));
		return false;
	}	
	pcs.firePropertyChange("DATEandTIME", null, this.toString());
	return true;
}
public boolean setDay (int ntag) {
	boolean b = true;

	int y;
	// DATE works with the full year, so the two-digit field is widened the same way calcWeekday
	// does: 5 becomes 2005 and 95 becomes 1995.
	if (year < 90)	// Jahr 0-89: 2000-2089
		y = year + 2000;
	else
		y = year + 1900;

	b = b & date.setYear (y);
	b = b & date.setMonth (this.getMonth ());
	b = b & date.setDay (ntag);
	// day is read back from date instead of being copied from ntag, so it holds whatever DATE
	// kept.
	day = date.getDay ();
	weekday = calcWeekday ();

	return b;
}
public boolean setHour(int n) {

	// Check range
	if (n >= 0 && n <= 23)
	{
		hour = n;
		return true;
	}
	else
	{
		System.out.println("DATEandTIME.setHour: " + CLUtilMessage.getString("HOUR_NOT_SUITABLE"));
		return false;
	}
}
public boolean setMillisecond(int n) {

	//Check range
	if (n >= 0 && n <= 999)
	{
		millisecond = n;
		return true;
	}
	else
	{
		System.out.println("DATEandTIME.setMillisecond: " + CLUtilMessage.getString("MILLISECOND_NOT_SUITABLE"));
		return false;
	}
}
public boolean setMinute(int n) {
	//Check range
	if (n >= 0 && n <= 59)
	{
		minute = n;
		return true;
	}
	else
	{
		System.out.println("DATEandTIME.setMinute: " + CLUtilMessage.getString("MINUTE_NOT_SUITABLE"));
		return false;
	}
}
public boolean setMonth(int n) {
	// Check range
	if (n >= 1 && n <= 12)
	{
		month = n;
		// Changing the month recomputes weekday with the day already stored.
		weekday = calcWeekday ();
		return true;
	}
	else
	{
		System.out.println("DATEandTIME.setMonth: " + CLUtilMessage.getString("MONTH_NOT_SUITABLE"));
		return false;
	}
}
public boolean setSecond(int n) {
	// Check range
	if (n >= 0 && n <= 59)
	{
		second = n;
		return true;
	}
	else
	{
		System.out.println("DATEandTIME.setSecond: " + CLUtilMessage.getString("SECOND_NOT_SUITABLE"));
		return false;
	}
}
/**
 * Parsing from a String is not implemented; fires the current byte array instead.
 * @param
 *        s the string to set.
 */
public void setString(String s) {
	System.out.println ("DATEandTIME.setString: " + CLUtilMessage.getString("NOT_IMPLEMENTED"));
	// The property name here comes from the message lookup rather than the literal "DATEandTIME"
	// used by the other events, and the value fired is the byte array, not text.
	pcs.firePropertyChange(CLUtilMessage.getString("DATEandTIME"), null, getByteArray());
}
public boolean setYear(int n) {

	// Check range 0..99 / 1990..1999 / 2000..2089
	if (n >= 0 && n <= 99)	{
		year = n;
		weekday = calcWeekday ();
	}
	else if (n >= 1990 && n <= 2089)
	{
		if (n < 2000)	// Die Jahre 1990-1999
			year = n - 1900;
		else			// Die Jahre 2000..2089
			year = n - 2000;

		weekday = calcWeekday ();
	}
	else
	{
		System.out.println("DATEandTIME.setYear: " + CLUtilMessage.getString("YEAR_NOT_SUITABLE"));
		return false;
	}
	return true;
}
public String toString() {

	String s = new String("DT#");
	// The year is zero-padded, and the milliseconds to three digits. Example: year 5, March 7,
	// 08:04:09.012 gives "DT#05-3-7-8:4:9.012".
	if (year < 10) s = s.concat("0");
	s = s.concat("" + year + "-" + month + "-" + day + "-" + hour + ":" + minute + ":" + second + ".");
	if (millisecond < 100) s = s.concat("0");
	if (millisecond < 10) s = s.concat("0");
	s = s.concat("" + millisecond);

	return s;
}
}
