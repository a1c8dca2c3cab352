package de.allevel.simaticnet.itcp.net;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * <p>Title: S7 net Address</p>
 * <p>Description: This is a Value Object class used to identify a
 * physical address of a S7 control.
 * </p>
 */
public class S7NetAddress implements Cloneable, Serializable {

    // -- Class Variables --

    /**
     * Maximum length of the MAC address.
     */
    private static final int MAX_MACADDRESS_LEN = 16;
    
    /**
     * Maximum length of the subnet id.
     */
    private static final int MAX_SUBNETID_LEN = 6;

    /** Minimum allowed Rack parameter value. */
	public static final int MIN_RACK = 0;
	
    /** Maximum allowed Rack parameter value. */ 
    public static final int MAX_RACK = 21;
    
    /** Minimum allowed Slot parameter value. */ 
    public static final int MIN_SLOT = 0;
    
    /** Maximum allowed Slot parameter value. */ 
    public static final int MAX_SLOT = 18;

    /**
     * Socket service to use for this net address.<br>
     * Value of unknown service type, means the DEFAULT DATA Socket service.
     */
    public static final int S7SYS_UNKNOWN = 0;

    /** Service constant for ITSDB, representing the Socket service.*/
    public static final int S7SYS_ITSDB = 1;

    /** Service constant for GET, representing the corresponding Socket service.*/
    public static final int S7SYS_GET = 2;

    /** Service constant for PUT, representing the corresponding Socket service.*/
    public static final int S7SYS_PUT = 3;

    /** Service constant for ECHO, representing the corresponding Socket service.*/
    public static final int S7SYS_ECHO = 4;

    /** Service constant for CHARGEN, representing the corresponding Socket service.*/
    public static final int S7SYS_CHARGEN = 5;

    /** Service constant for DISCARD, representing the corresponding Socket service.*/
    public static final int S7SYS_DISCARD = 6;

    // -- instance variables --

  /** TCP/IP parameter */
    private int port;

  /** TCP/IP parameter */
    private int rack;

  /** TCP/IP parameter */
    private int slot;

    /**
     * TAG: S7 Subnetting required<br>
     * TCP/IP parameter:
     * <ul>
     * <li>subnetId is an optional Id of the S7 subsystem 0..6 bytes</li>
     * <li>macaddress is an optional MAC address of the interface 0..16 bytes</li>
     * </ul><br>
     * If no subnetId is given, communications is done without the need of a MAC
     * address i.e. AS or PG/PC
     *
     */
    private byte[] subnetId;

    /**
     * TAG: S7 Subnetting required<br>
     * TCP/IP parameter:
     * <ul>
     * <li>macaddress is an optional MAC address of the interface 0..16 bytes</li>
     * </ul><br>
     * If no subnetId is given, communications is done without the need of a MAC
     * address i.e. AS or PG/PC
     *
     */
    private byte[] macAddress;

  /** Internet address (DNS or dotted notation). */
    private String host;
    
    /**
     * HTTP Service URI with:
     * <ul>	<li>S7NetAddress.S7SYS_UNKNOWN: if unknown service is used,</li>	
     * 			<li>or one of the other known service constants.</li>
     * </ul>
     */
    private int service;

    // -- public consructors --

    /**
     * Default constructor.
     */
    public S7NetAddress() {
        // Empty host, default port, rack 0 and slot 0. service stays 0, which is S7SYS_UNKNOWN.
        this("", 0, 0, 0);
    }

    /**
     * Creates an address without port number
     * (host without port number as String)
     *
     * @param host hostname of the S7 control
     * @param rack
     * @param slot positionof a control arranged as slave
     */
    public S7NetAddress(String host, int rack, int slot) {
        this(host, 0, rack, slot);
    }

    /**
     * Protected constructor to create a S7NetAddress
     * for use with an ip based address.
     *
     * @param host hostname of the S7 control
     * @param port the protocol default port will be used if it is 0
     * @param rack
     * @param slot positionof a control arranged as slave
     */
    protected S7NetAddress(String host, int port, int rack, int slot) {
        // Passes empty arrays rather than null, so usingSubnetting and toString can read .length
        // without a null check.
        this(host, port, rack, slot, new byte[0], new byte[0]);
    }

    /**
     * Private constructor for S7NetAddress with full functionality
     *
     * @param host hostname of the S7 control
     * @param port the protocol default port will be used if it is 0
     * @param subnetId please read description of instance variable
     * @param macAddress please read info about subnetting
     */
    private S7NetAddress(String host, int port, int rack, int slot, byte[] subnetId, byte[] macAddress) {
        // Each setter validates its value. The first invalid value throws IllegalArgumentException
        // and no object is created.
        this.setHost(host);
        this.setPort(port);
        this.setRack(rack);
        this.setSlot(slot);
        this.setSubnetId(subnetId);
        // Same rule as setMacAddress: at most 16 bytes and not null. The array is stored by
        // reference.
        if (macAddress != null && macAddress.length <= MAX_MACADDRESS_LEN) {
            this.macAddress = macAddress;
        }
        else {
            throw new IllegalArgumentException("S7NetAddress: Invalid macAddress parameter");
        }
    }

    // -- public setter operations --

    /**
     * Sets the host address.
     * @param host
     * @throws IllegalArgumentException if the host address is null
     */
    public void setHost(String host) {
        if (host != null) {
            this.host = host;
        }
        else {
            throw new IllegalArgumentException("S7NetAddress: Invalid host parameter"+host);
        }
    }

    /**
     * Set up TCP port parameter like in UNIX /etc/services.
     * If the port parameter is 0 or -1, the java internet
     * core classes use protocol specific default ports;
     * HTTP default = 80.
     *
     * @param port
     * @throws IllegalArgumentException if the port is out of range
     */
    public void setPort(int port) {
        // Accepts -1..65535. Both 0 and -1 end up at the HTTP default of 80: toURL omits port 0,
        // and java.net.URL treats -1 as the default.
        if (port >= -1 && port <= 65535) {
            this.port = port;
        }
        else {
            throw new IllegalArgumentException("S7NetAddress: Invalid port parameter"+port);
        }
    }

    /**
     * Set up TCPIP rack parameter.
     * @param rack
     */
    public void setRack(int rack) {
        // Inclusive range 0..21.
        if (rack >= MIN_RACK && rack <= MAX_RACK) {
            this.rack = rack;
        }
        else {
            throw new IllegalArgumentException("S7NetAddress: Invalid Rack parameter"+rack);
        }
    }

    /**
     * Set up TCPIP slot parameter.
     * @param slot
     */
    public void setSlot(int slot) {
        // Inclusive range 0..18.
        if (slot >= MIN_SLOT && slot <= MAX_SLOT) {
            this.slot = slot;
        }
        else {
            throw new IllegalArgumentException("S7NetAddress: Invalid Slot parameter"+slot);
        }
    }

    /**
     * Set up TCPIP subnetId parameter.
     * @param subnetId
     */
    private void setSubnetId(byte[] subnetId) {
        // Rejects null and anything longer than 6 bytes. The array is stored by reference, not
        // copied.
        if (subnetId != null && subnetId.length <= MAX_SUBNETID_LEN) {
            this.subnetId = subnetId;
        }
        else {
            throw new IllegalArgumentException("S7NetAddress: Invalid subnetId parameter"+subnetId);
        }
    }
    // -- private stuff --

    /**
     * Set up macaddress parameter
     * @param macAddress
     */
    private void setMacAddress(byte[] macAddress) {
        if (macAddress != null && macAddress.length <= MAX_MACADDRESS_LEN) {
            this.macAddress = macAddress;
        }
        else {
            throw new IllegalArgumentException("S7NetAddress: Invalid macAddress parameter");
        }
    }

    // -- public getter operations --

    /**
     * The host address parameter used to build HTTP requests.
     * @return S7 host address
     */
    public String getHost() {
        return host;
    }

    /**
     * As apposed to the java.net.URL - class,
     * this method returns the property in the form as it was
     * specified to the URL constuctor, without the possibly
     * required substition from the protocol default.
     *
     * @return the S7 TCPIP port number (0 if not defined)
     */
    public int getPort() {
        return port;
    }

    /**
     * Rack of the S7 control.
     * @return the S7 TCPIP rack address
     */
    public int getRack() {
        return rack;
    }

    /**
     * Slot defines the position of a control arranged as slave
     * in S7 subsystems. Specifies a single slave through
     * its rack/slot position.
     * @return slot nr. of S7 subsystem
     */
    public int getSlot() {
        return slot;
    }

    /**
     * Must be used with macaddress.<br>
     * Please read description of instance variable.
     * @return S7 subnet id (symbolic name)
     */
    private byte[] getSubnetId() {
        return subnetId;
    }


    /**
     * Used for S7 subnetting. Corresponds to the MAC address of the interface
     * with the symbolic name subnetId.
     * Please read description of instance variable.
     * @return sunbet mac address
     */
    private byte[] getMacAddress() {
        return macAddress;
    }

    /**
     * Returns string representation of this address, used
     * internally for logging with ducumental printable format.
     *
     * @return string representation of this address
     */
    public String toString() {
        String returnValue = "S7NetAddress[";
        returnValue += "host=" + this.getHost();
        // String logging does not build the substitute default port number
        if (this.getPort() != 0) {
            returnValue += ":" + this.getPort();
        }

        returnValue += ",rack=" + this.getRack();

        returnValue += ",slot=" + this.getSlot();
        returnValue += "]";

        // dump subnet infos only, when a subnet is in use.
        if (subnetId.length > 0 && macAddress.length > 0 && usingSubnetting()) {
          DecimalFormat doubleFormat = new DecimalFormat("00");
          doubleFormat.setMinimumIntegerDigits(2);

            returnValue += "+";
                returnValue += "SubNet[";
                    returnValue += "Id=";
                    returnValue += subnetId;
                    returnValue += ",mac=";
                    returnValue += macAddress;
                returnValue += "]";
        }

        return returnValue;
    }

    /**
     * Checks S7NetAddress object for equality.
     * @param obj s7netaddress to compare with
     * @return equality (true if equal)
     */
     public boolean equals(Object obj) {
        if (!(obj instanceof S7NetAddress)) {
            return false;
        }
        S7NetAddress newAddress = (S7NetAddress) obj;
        // to be correct, we have to check the host as well
        if (this.getHost().equalsIgnoreCase(newAddress.getHost()) == false ) {
            // Hosts are compared case-insensitively. Ports are compared as stored, so 0 and 80
            // count as different.
            return false;
        }

        // to be correct, we have to check the port as well
        if (this.getPort() != newAddress.getPort()) {
            return false;
        }
        // to be correct, we have to check the rack as well
        if (this.getRack() != newAddress.getRack()) {
            return false;
        }
        // to be correct, we have to check the slot as well
        if (this.getSlot() != newAddress.getSlot()) {
            return false;
        }
        // to be correct, we have to check the subnet id  as well
        if (Arrays.equals(subnetId, newAddress.subnetId) == false) {
            // Compares array contents, not references.
            return false;
        }
        // to be correct, we have to check the mac address  as well
        if (Arrays.equals(macAddress, newAddress.macAddress) == false) {
            return false;
        }
        return true;
    }

    /**
     * Equal addresses give equal hash codes.
     */
    public int hashCode() {
        return this.getHost().toLowerCase().hashCode() + 31 * (this.getPort() + 31 * (this.getRack() + 31 * this.getSlot()));
    }

    /**
     * Returns boolean flag indicating whether the MAC address has been
     * specified along with the subnet ID.
     * @return true if using subnetting
     */
    private boolean usingSubnetting() {
        // Subnetting needs both arrays to be non-empty. A subnet id without a MAC address counts
        // as no subnetting.
        if (subnetId.length > 0 && macAddress.length > 0) {
            return true;
        }
        return false;
    }

    
    /**
     * an indication of the HTTP service that will be addressed.
     * @param service
     */
    public void setService(int service) {
    	// Not range-checked. Values outside the constants build the same path as S7SYS_UNKNOWN.
    	this.service = service;
    }

    /**
     * an indication of the HTTP service that will be addressed.
     * @return service
     */
    public int getService() {
    	return service;
    }

    /**
     * Builds the URL of the HTTP service that will be addressed.
     * @return URL of the service
     */
    public URL toURL() throws MalformedURLException {
    	return toURL(service);
    }
    
    /**
     * Builds the URL of the given HTTP service.
     * 
     * @param service one of the service constants
     * @return URL of the service
     * @throws MalformedURLException
     */
   protected URL toURL(final int service) throws MalformedURLException {
	   // Worked examples: S7SYS_UNKNOWN gives "/__S7Sys/bin", and S7SYS_GET with rack 0 and slot 2
	   // gives "/__S7Sys/get/bin/rs/0/2/sps7".
	   String path = "/__S7Sys";

	   switch(service) {
	   	case S7SYS_UNKNOWN:
	   		break;
	   	case S7SYS_ITSDB:
	   		path += "/itsdb";
	   		break;
	   	case S7SYS_GET:
	   		path += "/get";
	   		break;
	   	case S7SYS_PUT:
	   		path += "/put";
	   		break;
	   	case S7SYS_ECHO:
	   		path += "/echo";
	   		break;
	   	case S7SYS_CHARGEN:
	   		path += "/chargen";
	   		break;
	   	case S7SYS_DISCARD:
	   		path += "/discard";
	   		break;
	   	default: 
	   		break;
	   }
	   
	   path += "/bin";
	   
	   // Only GET and PUT address a specific rack and slot.
	   if ((service == S7SYS_GET) || (service == S7SYS_PUT)) {
		   path += "/rs/" + this.rack + "/" + this.slot + "/sps7";
	   }

	   // Leaves the port out, so the http default of 80 applies.
	   if(port == 0) {
		   return new URL("http", host, path);
	   }
	   
	   return new URL("http", host, port, path);
   }
   
    /**
     * Creates a copy of this address; the subnet id and mac address
     * arrays are shared with the copy.
     * 
     * @return copy of this address.
     */
    public synchronized Object clone() {
    	// Copies through the setters, so every value is validated again. The subnet id and MAC
    	// arrays are shared with the copy, not duplicated.
    	S7NetAddress theCopy = new S7NetAddress();
        theCopy.setHost(this.getHost());
        theCopy.setPort(this.getPort());
        theCopy.setRack(this.getRack());
        theCopy.setSlot(this.getSlot());
        theCopy.setSubnetId(this.subnetId);

        if (macAddress != null && macAddress.length <= MAX_MACADDRESS_LEN) {
            theCopy.macAddress = this.macAddress;
        }
        else {
            throw new IllegalArgumentException("S7NetAddress: Invalid macAddress parameter");
        }
        // service is copied as well, so the copy builds the same toURL() result.
        theCopy.setService(this.getService());

        return theCopy;
    }
   
}
