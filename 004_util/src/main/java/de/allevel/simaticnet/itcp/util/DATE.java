package de.allevel.simaticnet.itcp.util;

import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.GregorianCalendar;

/**
 * An object of this class represents a date defined as a number of days
 * since January 1, 1990.
 * The maximum date which can be represented is December 31st 2168.
 */
public class DATE extends Beans implements PropertyChangeListener, Serializable {

	//############################################################################

	// singleton for static language methods
	protected static CLUtilMessage international = CLUtilMessage.getInstance();

  // Centralized internal error handling facility of JavaBeans; readObject makes a new one
 	protected transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	//############################################################################

	// Fields oh this date object
	private int year = 1990;		// beginning is -> January, 1st 1990
	/**
	 * The default date 1990-01-01 maps to value 0.
	 */
	private int month = 1;
	private int day = 1;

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
	 * Fires a property change event.
	 *
	 * @param propertyName A <code>String</code> object of the property name.
	 * @param oldValue the old value.
	 * @param newValue the new value.
	 */
	public void firePropertyChange (String propertyName, Object oldValue, Object newValue) {
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * This member function returns the day of month of this date.
	 */
	public int getDay() {
		return this.day;
	}

	/**
	 * This member function returns the month of this date.
	 */
	public int getMonth() {
		return this.month;
	}

	/** This function calculates the number of days from the Jan. 1, 1990 to the date defined by the object.
	 *
	 * @return The number of days from Jan. 1, 1990 to the defined date.
	 */
	public int getValue() {
		// The calendar counts months from 0, while the field counts from 1.
		GregorianCalendar cal = new GregorianCalendar(getYear(), getMonth() -1, getDay() );

		int days = cal.get( GregorianCalendar.DAY_OF_YEAR );
		// DAY_OF_YEAR counts from 1, so Jan 1 becomes 0.
		days--;	// correction for base date = 01.01.1990 (1990 = start of year, which is not a leap year !)

		// Example: 1992-03-01 has DAY_OF_YEAR 61, giving 60, plus 365 for each of 1990 and 1991,
		// which makes 790.
		for (int y = 1990; y < cal.get(GregorianCalendar.YEAR); y++) {
			if (cal.isLeapYear(y)) {
				days++;			// is leap year, thus add additional day
			}
			days+=365;
		}

		return days;
	}

	/**
	 * This member function returns the year of this date.
	 */
	public int getYear() {
		return this.year;
	}

	/**
	 * This method checks whether a given year is a leap year.
	 * An int value is considered as the specified year, even if it lies
	 * earlier than 1990 which is the basis year for calculations with this class.
	 * @return <code>true</code> if the given year is a leap year
	 * @param year Year which to be checked whether it is a leap year.
	 */
	public boolean isLeapYear(int year) {
		// Gregorian rule: 2000 is a leap year and 2100 is not; these are the only century years in
		// 1990-2168.
		if (year % 4 == 0) {
			// divisible by 4: leap year, unless it is a century year
			if (year % 100 == 0) {
				// century years are leap years only if divisible by 400
				if (year % 400 == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * This method handles property change events for special <code>DATE</code> instances.
	 *
	 * @param evt gives the propertyChangeEvent
	 */
  public void propertyChange (PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("getException")) {
			// Forwards exceptions from subordinated own facilities to derived own facilities
			pcs.firePropertyChange("DATE", null , international.getString("ERROR"));
			return;
		}
		Object newDate = evt.getNewValue();

		// Only Integer is accepted; other Number types such as Long fall through to the else
		// branch.
		if(newDate instanceof Integer) {
			// we got an Integer
			setValue(((Integer)newDate).intValue());
		} else if(newDate instanceof String) {
			// We got a String
			setString((String)newDate);
		} else {
			System.out.println("COUNTER.propertyChange: " + international.getString("UNSUPPORTED_TYPE"));
		}
	}// propertyChange(PropertyChangeEvent evt)

	/**
	 * Removes a listener for property change.
	 *
	 * @param listener A <code>PropertyChangeListener</code> object.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * This function will check the correctness of this parameter.
	 *
	 * @param day the new int value for this object's day
   * @return returns true if the day fits into the current month and could be set; otherwise false
	 */
	public boolean setDay(int day) {
		// The accepted day depends on the stored month and year, so set those first; for example,
		// day 31 fails while the month is 2.
		if (day > 0 && day <= 31) {
			if (day <= 28) {
				this.day = day;
			} else {
				if (day == 31 &&
						(  (month ==  1) || (month ==  3) || (month ==  5)
							|| (month ==  7) || (month ==  8) || (month == 10)
							|| (month == 12))
						) {
					this.day = day;
				} else {
					if (day == 30 && (month != 2)) {
						this.day = day;
					} else {
						// Day 29 in February needs this.year to be a leap year.
						if (day == 29 && ((month != 2) || (isLeapYear(this.year)))) {
							this.day = day;
						} else {
							// day does not fit in the given month
							System.out.println("DATE.setDay: "+ international.getString("DAY_NOT_SUITABLE"));
							return false;
						}
					}
				}
			}
		} else {
			// day is outside the range from 1 to 31
			System.out.println("DATE.setDay: "+ international.getString("DAY_NOT_SUITABLE"));
			return false;
		}
		return true;
	}// setDay(int day)

	/**
	 * This function will check the correctness of this parameter.
	 *
	 * @param month the new int value for this object's month
   * @return returns true if month was 0 < month <= 12 and could be set; otherwise false
	 */
	public boolean setMonth(int month) {
		if (month < 1 || month > 12) {
			// month is outside the range from january to december
			System.out.println("DATE.setMonth: "+ international.getString("MONTH_NOT_SUITABLE"));
			return false;
		}

		// The stored day is not rechecked here, so setting the month before the day keeps them
		// consistent.
		this.month = month;
		return true;
	}// setMonth(int month)

	/**
	 * Sets the date from a <code>String</code>.
	 * Not implemented; only fires the current value.
	 *
	 * @param string the <code>String</code> which is to be set
	 */
	public void setString(String string) {
		System.out.println("DATE.setString: " + international.getString("NOT_IMPLEMENTED"));
		// The date is not changed; listeners get the current day count.
		pcs.firePropertyChange("DATE", null, new Integer(getValue()));
	}

	/**
	 * Sets the date from the number of days since Jan. 1, 1990.
	 * If the value is negative or too big, only an error message is fired
	 * instead of the normal string from toString().
	 *
	 * @param days the number of days since Jan. 1, 1990
	 */
  public void setValue(int days) {
 		// from January, 1st 1990 up to December, 31st 2168
		if (days >= 0 && days <= 65378) {
			// create new Calendar instance obejct and set actual date
			GregorianCalendar newDate = new GregorianCalendar(1990, 0, 1);

			// 65378 is the day count of 2168-12-31: 179 years with 44 leap days (2100 is not one)
			// give 65379 days up to 2169-01-01. add rolls over into months and years.
			newDate.add(GregorianCalendar.DAY_OF_MONTH, days);// add days to the new calendar date

			// assign values of the year, month and day
			setYear(newDate.get(GregorianCalendar.YEAR));
			// Year and month are set before the day because setDay checks the day against the
			// stored month and year. For days 0 to 65378, all three values pass.
			setMonth(newDate.get(GregorianCalendar.MONTH) + 1);
			setDay(newDate.get(GregorianCalendar.DAY_OF_MONTH));

			pcs.firePropertyChange("DATE", null, this.toString());
		} else {
			System.out.println("DATE.setValue: "+ international.getString("VALUE_NOT_SUITABLE"));
			// The stored date stays unchanged, and listeners get the ERROR text instead of a date.
			this.pcs.firePropertyChange("DATE", null, international.getString("ERROR"));
		}
  }// setValue(int pdays)

	/**
	 * This function will check the correctness of this parameter.
	 *
	 * @param year the new int value for this object's year
   * @return returns true if year was 1990 <= year <= 2168 and could be set; otherwise false
	 */
	public boolean setYear(int year) {
		// This range matches what setValue can produce from day counts 0 to 65378.
		if (year < 1990 || year > 2168) {
			// year is outside the range from 1990 to 2168
			System.out.println("DATE.setYear: "+ international.getString("YEAR_NOT_SUITABLE"));
			return false;
		}

		this.year = year;
		return true;
	}

	/**
	 * A <code>String</code> representation of this <code>DATE</code> object
	 * is returned in the following format:<p>
	 * D#j-k-l
	 * where
	 * <ul>
	 * <li> "D#" is the prefix
	 * <li> j is a value from 1990 to 2168
	 * <li> k is a value from 01 to 12
	 * <li> l is a value from 01 to 31
	 * </ul>
	 * hyphens (-) used as delimiter in the examples above are
	 * also part of the returned <code>String</code>.
	 * Month and day are padded with a leading zero to two digits.
	 *
	 * @return a <code>String</code> representation of this <code>DATE</code> object
	 */
	public String toString() {
		String currentString;

		currentString = new String("D#" + year + "-");
		// Example: 1990-1-5 gives "D#1990-01-05"; the year is not padded.
		if (month < 10) {
			// pad with a leading zero
			currentString = currentString.concat("0");
		}
		currentString = currentString.concat(month + "-");
		if (day < 10) {
			// pad with a leading zero
			currentString = currentString.concat("0");
		}
		currentString = currentString.concat(String.valueOf(day));
		return currentString;
	}

	//############################################################################

	private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, java.io.IOException {
		in.defaultReadObject();
		pcs = new PropertyChangeSupport(this);
	}
}// class DATE
