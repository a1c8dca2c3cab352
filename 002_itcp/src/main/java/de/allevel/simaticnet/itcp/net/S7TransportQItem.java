package de.allevel.simaticnet.itcp.net;

import de.allevel.simaticnet.itcp.err.CLDiffTime;
import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.net.URL;

/**
 	Class S7TransportQItem is a helper class to put internally
 	a request in the auto-connect queue using S7TransportQueue.
 */
public class S7TransportQItem {
	/**
	 * Each constructor sets only one of s7NetAddress and url; the other stays null.
	 */
	private S7NetAddress s7NetAddress;
	private URL url;
	private Object instance;
	/**
	 * Created with the item, so each queued item carries its own timer, read by toString and
	 * getCLDiffTime.
	 */
	private CLDiffTime diffTime;
	
	/**
	 	Constructor to set S7TransportQueue item attributes.
	 	@param instance S7TransportCallback interface
	 	@param address Destination address
	 */
	public S7TransportQItem (Object instance, S7NetAddress address) {
		this.instance = instance;
		this.s7NetAddress = address;
		this.url = null;
		this.diffTime = new CLDiffTime();
	}

	/**
	 	Constructor to set S7TransportQueue item attributes.
	 	@param instance S7TransportCallback interface
	 	@param url Destination URL
	 */
	public S7TransportQItem (Object instance, URL url) {
		this.instance = instance;
		this.s7NetAddress = null;
		this.url = url;
		this.diffTime = new CLDiffTime();
	}

	/**
		Get associated S7TransportCallback interface object.
		@return S7TransportCallback interface object
	*/
	public Object getInstance() {
		return instance;
	}

	/**
		Get destination URL.
		@return destination URL
	*/
	public URL getURL() {
		return url;
	}

	/**
		Get destination address.
		@return destination address
	*/
	public S7NetAddress getS7NetAddress() {
		return s7NetAddress;
	}

	/**
		Get destination address as URL or S7NetAddress.
		@return destination address
	*/
	public Object getAddress() {
		// The URL wins if both are set. If neither is set, this returns null.
		if (getURL() != null) {
			return getURL();
		} else {
			return getS7NetAddress();
		}
	}

	// toString
	// -----------------------------------------------------------------
	
	/**
		Get string representation of S7TransportQItem.
		@return String representation of S7TransportQItem
	*/ 
	public String toString() {
		String s = "";
		
		s += "S7TransportQItem[";
		s += diffTime.readDiffString();
		s += "," + CLMonitor.getInstanceName(instance);
		// Items built by the constructors take only one of these two branches, since each sets
		// just one destination.
		if (url != null) {
			s += ",address=" + url + "]";
		}
		if (s7NetAddress != null) {
			s += "," + s7NetAddress + "]";
		}
		return s;
	}
	
	/**
	 * Package-private, so only classes in this package can read the item's timer.
	 */
	CLDiffTime getCLDiffTime() {
		return diffTime;
	}
}
