/*
 * Variant of TIMER that inherits its byte layout and text form unchanged; only setString and
 * getException notices fire under the name "S5TIME" instead of "TIMER".
 */
package de.allevel.simaticnet.itcp.util;

public class S5TIME extends de.allevel.simaticnet.itcp.util.TIMER implements java.beans.PropertyChangeListener, java.io.Serializable 
{
	public S5TIME () {
		super ();
	}
	public S5TIME (byte[] byteArray) {
		super (byteArray);
	}
	public S5TIME (int tf, int tv) {
		super (tf, tv);
	}
	public void setString (String s) {
		// Conversion from String to S5TIME not implemented!
		System.out.println ("S5TIME.setString: " + CLUtilMessage.getString("NOT_IMPLEMENTED"));
		pcs.firePropertyChange("S5TIME", null, this.getByteArray());
	}
/**
 * Handles getException itself, so TIMER's handler never fires its "TIMER" notice; other events go
 * through TIMER on to COUNTER.
 */
public void propertyChange(java.beans.PropertyChangeEvent event) {

	if (event.getPropertyName().equals("getException")){
		pcs.firePropertyChange("S5TIME", null, CLUtilMessage.getString("ERROR"));
		return;
	}

	super.propertyChange(event);

}
}
