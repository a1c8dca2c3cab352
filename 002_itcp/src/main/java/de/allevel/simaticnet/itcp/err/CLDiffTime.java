package de.allevel.simaticnet.itcp.err;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 
 * CLDiffTime ermöglicht es ab dem Zeitpunkt <i>basePoint</i> 
 * Zeitdifferenzen in Millisekunden zu berechnen.
 * Ist die Eigenschaft <i>diffMode</i> gleich <i>true</i>, dann
 * wird nach jeder Zeitbestimmung der BasePoint neu gesetzt.
 */
public class CLDiffTime implements Serializable {

	/**
	 * Not serialized, so it is 0 after deserializing and readDiff returns epoch milliseconds until
	 * setBasePoint is called.
	 */
	private transient long basePoint;
	private boolean diffMode = false;

	public CLDiffTime() {
		setBasePoint();
	}

	public void setBasePoint() {
		basePoint = System.currentTimeMillis(); // ms
	}
	public long getBasePoint() {
		return basePoint;
	}
	public void setDiffMode(boolean mode){
		diffMode = mode;
	}
	public boolean isDiffMode(){
		return diffMode;
	}
	
	public long readDiff() {
		long diff = System.currentTimeMillis() - basePoint;
		// In diff mode each read restarts timing, so successive reads give intervals rather than a
		// running total.
		if (diffMode) setBasePoint();
		return diff;
	}
	
	public String toString(long diff) {
        NumberFormat f2 = new DecimalFormat ("0");
        f2.setMinimumIntegerDigits (2);
        NumberFormat f3 = new DecimalFormat ("0");
        f3.setMinimumIntegerDigits (3);
        // Hours do not wrap at 24, e.g. 3723456 ms gives "01:02:03:456".
        int ms = (int)(diff % 1000);
        diff = diff / 1000;	// Sekunden
        int sec = (int)(diff % 60);
        diff = diff / 60;	// Minuten
        int min = (int)(diff % 60);
        diff = diff / 60;	// Stunden
        //Dauer = Stunden:Minuten:Sekunden:Millisekunden
        return f2.format (diff) + ":" + f2.format (min) + ":"
                + f2.format (sec)+ ":"+ f3.format (ms);  
    }
	
	public String readDiffString() {
		return toString(readDiff());
	}
}
