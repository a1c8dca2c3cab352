package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.err.S7RightsException;
import de.allevel.simaticnet.itcp.net.S7NetAddress;

import java.applet.Applet;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Bean representing an S7 module which is addressed by host, port, rack and slot.
 *
 * The identification and the state of the module are requested asynchronously
 * with {@link #processIdent()} and {@link #processState()}. The results are
 * delivered to registered listeners as property change events "identification"
 * and "state".
 *
 * If no host is set or the host is "appletHost", the host and port of the
 * code base of the applet given by {@link #setHostString(HostString)} are used.
 *
 * @see #processIdent()
 * @see #processState()
 */
public class S7Module extends Beans
	implements PropertyChangeListener, Serializable, S7ProcessingCallback
{
	private String moduleName;
	/**
	 * The module's address object. setHost, setPort, setRack and setSlot change it in place and
	 * then pass the same object to setS7NetAddress, which hands it on to s7ModuleSys.
	 */
	private S7NetAddress s7NetAddress;
	
	/**
	 * Not transient, so it is written with the bean; PropertyChangeSupport writes along only the
	 * listeners that are Serializable.
	 */
	private PropertyChangeSupport commonPCS;
	// methods setter/add/removePropertyChangeListener use PropertyChangeSupport

	protected static final boolean debug = false;
	protected transient CLMonitor mon;
	protected transient CLMessage international;

	/**
	 * Transient, so it reads back as false after deserialization, and readObject's call to
	 * initObject then runs the full setup again.
	 */
	private transient boolean isInit = false;

	/**
	 * Set when a request had to wait for the rights table. "CPRightsTableReady" re-queues the
	 * request, and "CPRightsTableError" answers it with a fallback result.
	 */
	private transient boolean pendingIdentCall;
	private transient boolean pendingStateCall;
    
	private transient S7DeviceSys s7ModuleSys;
	private transient S7DeviceSys s7CPSys;

	private transient S7Rights s7Rights; 

	/**
	 * Static counters shared by all instances at design time, so each simulated request from any
	 * module gets the next number.
	 */
	static private transient int stateDesignTimesCount = 0;
	static private transient int identDesignTimesCount = 0;

	// applet whose code base supplies the host if none is set
	private transient Applet applet;

    /**
     * Levels passed to mon.log: log 1, warn 2, error 3, set in initObject.
     */
    protected int log;
    protected int warn;
    protected int error;

    /**
     * Op codes queued to S7Processing and dispatched in doOnS7Processing; the two values only need
     * to differ.
     */
    private transient static final int PROCESS_IDENT = 762021;
    private transient static final int PROCESS_STATE = 762022;

	/**
	 * Creates a new S7Module with empty module name and host, port 80,
	 * rack 0 and slot 0.
	 */
	public S7Module()
	{
		this("", "", 80, 0, 0);
	}

	/**
	 * Initializes a new instance of a SIMATIC S7 using port 80.
	 *
	 * @param moduleName
	 *			  Symbolic module id.
	 * @param host
	 *			  The host address, or "appletHost" to use the host of the applet code base.
	 * @param rack
	 *			  The rack of the module.
	 * @param slot
	 *			  The slot of the module.
     * @see #getRack()
     * @see #getSlot()
	 */
	public S7Module(String moduleName, String host, int rack, int slot)
	{
		this(moduleName, host, 80, rack, slot);
	}

	/**
	 * Initializes a new instance of a SIMATIC S7.
	 *
	 * @param moduleName
	 *			  Symbolic module id.
	 * @param host
	 *			  The host address, or "appletHost" to use the host of the applet code base.
	 * @param port
	 *			  The port at the host to connect to.
	 * @param rack
	 *			  The rack of the module.
	 * @param slot
	 *			  The slot of the module.
     * @see #getRack()
     * @see #getSlot()
	 * @see #getPort()
	 */
	public S7Module(String moduleName, String host, int port, int rack, int slot)
	{
		// The whole construction runs under the API-wide lock, so the wiring and the first setter
		// events happen as one step for other code holding that lock.
		synchronized (S7Api.getApiLock()) {
			// These fields must exist before initObject, which hands s7NetAddress to s7ModuleSys,
			// and before the setters, which fire through commonPCS and read the current values as
			// old values.
			this.moduleName  = "";
			this.s7NetAddress = new S7NetAddress();
			this.commonPCS   = new PropertyChangeSupport(this);

			// Must run before the setters, because setS7NetAddress dereferences s7ModuleSys and
			// s7CPSys.
			initObject();

			setModuleName(moduleName);
			setHost(host);
			setPort(port);
			setRack(rack);
			setSlot(slot);
		}
	}

	protected synchronized void initObject()
	{
		// A second call returns at once, so the internal systems are built and this bean is
		// registered as their listener only once per object, or once again after deserialization.
		if (isInit) return;
		else {
			international = CLMessage.getInstance();
			s7Rights = S7Rights.getInstance();
			mon = CLMonitor.getInstance();
        	log = 1;
        	warn = 2;
        	error = 3;

			pendingIdentCall = false;
			pendingStateCall = false;

			this.s7ModuleSys = new S7DeviceSys();
			s7ModuleSys.setS7NetAddress(s7NetAddress);
			this.s7CPSys     = new S7DeviceSys();
			// The CP system gets its own address with rack 0 and slot 0; setS7NetAddress later
			// copies only host and port into it.
			s7CPSys.setS7NetAddress(new S7NetAddress("", 0, 0));
		}
		
		// From here on propertyChange receives the rights table events and the events of both
		// systems.
		s7Rights.addPropertyChangeListener(this);
		s7ModuleSys.addPropertyChangeListener(this);
		s7CPSys.addPropertyChangeListener(this);
		
		isInit = true;
	}

	/**
	 * Returns the PropertyChangeSupport object which forwards the
	 * property events of this module and its internal components
	 * to the registered listeners.
	 */
	protected PropertyChangeSupport getCommonPCS()
	{
		return(commonPCS);
	}
	
	/**
	 * Sets the slot of the remote station.
	 *
	 * @see #setS7NetAddress
	 * @param slot The slot of the remote station.
	 */
	public synchronized void setSlot(int slot)
	{
		// Fired before the change, so the old value comes from the address. The following
		// setS7NetAddress also fires "s7NetAddress" and updates both systems.
		this.commonPCS.firePropertyChange("slot", new Integer(s7NetAddress.getSlot()), new Integer(slot));
		this.s7NetAddress.setSlot(slot);
		
		setS7NetAddress(s7NetAddress);
	}

	/**
	 * Returns the configured slot.
	 *
	 * @return the configured slot.
	 * @see #setS7NetAddress
	 */
	public int getSlot()
	{
		return(s7NetAddress.getSlot());
	}
	
	/**
	 * Sets the rack of the remote station.
	 *
	 * @see #setS7NetAddress
	 * @param rack The rack of the remote station.
	 */
	public synchronized void setRack(int rack)
	{
		this.commonPCS.firePropertyChange("rack", new Integer(s7NetAddress.getRack()), new Integer(rack));
		this.s7NetAddress.setRack(rack);
		
		setS7NetAddress(s7NetAddress);
	}

	/**
	 * Returns the configured rack.
	 *
	 * @return the configured rack.
	 * @see #setS7NetAddress
	 */
	public int getRack()
	{
		return(s7NetAddress.getRack());
	}

	/**
	 * Sets the host address to be communicated with.
	 * A null host is stored as empty string.
	 *
	 * Fires the properties "host" and "s7NetAddress".
	 *
	 * @param host The host address.
	 * @see #getHost
	 * @see #getPort
	 */
	public synchronized void setHost(String host)
	{
		// Null becomes "" before the event, so neither the event nor the address gets a null host
		// from here.
		if (host == null) host = "";

		this.commonPCS.firePropertyChange("host", s7NetAddress.getHost(), host);

		s7NetAddress.setHost(host);

		setS7NetAddress(s7NetAddress);
	}

	/**
	 * Returns the configured host address as string.
	 *
	 * Use <code>setHost()</code> to change it.
	 *
	 * @return the configured host address as string.
	 */
	public String getHost()
	{
		return(s7NetAddress.getHost());
	}

	/**
	 * Sets the port number to be communicated with.
	 *
	 * Fires the property "s7NetAddress".
	 *
	 * @param port  The port at the host to connect to.
	 * @see #getPort()
	 * @see #setHost(String)
	 * @see #getHost()
	 */
	public synchronized void setPort(int port)
	{
		// Unlike host, rack and slot, there is no "port" event; only "s7NetAddress" is fired.
		s7NetAddress.setPort(port);

		setS7NetAddress(s7NetAddress);
	}

	/**
	 * Returns the configured port number.
	 *
	 * Use setPort() to change it.
	 *
	 * @return the configured port number as int.
	 * @see #setHost(String)
	 * @see #getHost()
	 */
	public int getPort()
	{
		return(s7NetAddress.getPort());
	}

	/**
	 * The applet is stored before the host, so a later initAppletHost can fall back to its code
	 * base. hostString must not be null.
	 */
	public void setHostString(HostString hostString)
	{
		this.applet = hostString.getApplet();

		setHost(hostString.getHost());
		setPort(hostString.getPort());
	}

	public HostString getHostString()
	{
		// Builds a new HostString on each call from the current applet, host and port.
		HostString hostString = new HostString(applet);
		hostString.setHost(getHost());
		hostString.setPort(getPort());

		return(hostString);
	}

	/**
	 * If no host is set or the host is "appletHost", uses host and port
	 * of the applet code base. Logs a warning if there is still no host.
	 */
	protected void initAppletHost()
	{
		// "appletHost" is matched ignoring case. The code base replaces it only when an applet was
		// set; otherwise the value is kept.
		if ((getHost().length() == 0) || (getHost().equalsIgnoreCase("appletHost"))) {
			if (applet != null) {
				mon.log(log, this, "initAppletHost",
	                    "setHost("+applet.getCodeBase().getHost()+")");
	
				setHost(applet.getCodeBase().getHost());
				// The port also comes from the code base URL; URL.getPort() gives -1 when the URL
				// names no port.
				setPort(applet.getCodeBase().getPort());
			}
		}

		// Still empty means there was no applet and no host. The request still goes on; only this
		// warning is logged.
		if (getHost().length() == 0) {
            mon.log(warn, this, "initAppletHost",
                      CLMessage.getString("EDIT_MISSING_HOST"));
        }
	}

	/**
	 * Sets the address of the S7 module.
	 *
	 * The host and port are also taken over for the CP used for the rights check.
	 *
	 * Fires the property "s7NetAddress".
	 *
	 * @param s7NetAddress  The endpoint is described by these parameters.
	 * @see #getS7NetAddress
	 * @see #setHost
	 * @see #setPort
	 * @see #setRack
	 * @see #setSlot
	 */
	public synchronized void setS7NetAddress(S7NetAddress s7NetAddress)
	{
		S7NetAddress s7NetAddressCP;

		this.commonPCS.firePropertyChange("s7NetAddress", this.s7NetAddress, s7NetAddress);

		// Stored by reference, not copied, so later changes through the setters act on the
		// caller's object.
		this.s7NetAddress = s7NetAddress;
		s7ModuleSys.setS7NetAddress(this.s7NetAddress);

		// the CP always uses the host and port of the module
		s7NetAddressCP = s7CPSys.getS7NetAddress();
		s7NetAddressCP.setHost(s7NetAddress.getHost());
		s7NetAddressCP.setPort(s7NetAddress.getPort());
		s7CPSys.setS7NetAddress(s7NetAddressCP);
	}

	/**
	 * Returns the address of the module.
	 *
	 * @return The endpoint is described by these parameters.
	 * @see #setS7NetAddress
	 * @see #setHost(String)
	 * @see #setPort(int)
	 * @see #setRack(int)
	 * @see #setSlot(int)
	 */
	public S7NetAddress getS7NetAddress()
	{
		return(s7NetAddress);
	}

	/**
	 * This method initiates the service ProcessIdent without waiting for
	 * a result. Listening to property "identification" changes, you can react
	 * on the resulting event.
	 *
	 * @see #propertyChange
	 * @see #getIdent()
	 */
	public void processIdent()
	{
		// Returns at once. The request runs later on the single S7Processing thread, and the
		// result arrives as an "identification" event.
		S7Processing background = S7Processing.getInstance();
		if (background != null) {
			background.append(this, PROCESS_IDENT);
		}
	}

    private void processIdentCallback()
    {
		// Cleared first so a re-queued call starts clean; result 2 below sets it again if the
		// table is still missing.
		this.pendingIdentCall = false;

		// Resolved on the processing thread right before each request, so a host or applet set
		// after construction is used.
		initAppletHost();

		// At design time no device is contacted. A numbered identification is set instead; e.g.
		// the third simulated call gives "6GK7 SIM-1 3".
		if (Beans.isDesignTime()) {
			identDesignTimesCount++;
			mon.log(log, this, "processIdentCallback", 
					new StringBuffer("S7Module: ").append(CLMessage.getString("SIMULATE_IDENTIFICATION")).append("6GK7 SIM-1 ").append(identDesignTimesCount).toString());
			setIdent(new StringBuffer("6GK7 SIM-1 ").append(identDesignTimesCount).toString());
	   	}
		else {
		  	// testRight results: 1 granted, 0 not granted, 2 table not yet read, 3 table error.
		  	// Any other value leaves the request without a result.
		  	try {
				// Checks, if there are rights to read an information from CPU.
				switch (s7Rights.testRight(s7CPSys, CPRight.READ_MLFB_RIGHT)) {
					case S7Rights.SERVICE_GRANTED:
						s7ModuleSys.processIdent();
						break;
					case S7Rights.SERVICE_DENIED:
						mon.log(warn, this, "processIdentCallback", "Rights not granted!!!");
						// Thrown to reach the catch below, which logs it and publishes an empty
						// identification.
						throw new S7RightsException(new StringBuffer(CLMessage.getString("NO_RIGHTS_FOR_SERVICE"))
									.append(" ").append(CLMessage.getString("SERVICE_READ_MLFB")).toString());
					case S7Rights.SERVICE_RIGHTS_NOT_READY:
						// rights table not yet available, retried on "CPRightsTableReady"
						pendingIdentCall = true;
						break;
					case S7Rights.SERVICE_RIGHTS_ERROR:
						mon.log(error, this, "processIdentCallback", "Error on reading table of user rights!!!");
						throw new S7RightsException(CLMessage.getString("RIGHTS_ERROR"));
				}
			} catch (S7RightsException e) {
	    		mon.log(error, this, "processIdentCallback", String.valueOf(e));
				// not granted or no rights table => no result to be read
				setIdent("");
			}
	  	}
     }
    

	/**
	 * This method initiates the service ProcessState without waiting for
	 * a result. Listening to property "state" changes, you can react
	 * on the resulting event.
	 *
	 * @see #getS7ModuleState()
	 */
	public void processState()
	{
		S7Processing background = S7Processing.getInstance();
		if (background != null) {
			background.append(this, PROCESS_STATE);
		}
	}

    private void processStateCallback()
    {
		this.pendingStateCall = false;

		initAppletHost();

		if (Beans.isDesignTime()) {
			// Cycles through five simulated states, counting calls from all modules. E.g. the
			// seventh call has count 6, and 6 % 5 = 1 gives STATE_UNKNOWN.
			int state = (stateDesignTimesCount++) % 5;
	
			switch (state) {
				case 0:
					state = S7ModuleState.STATE_S7NET_ERR;   // -2
					break;
				case 1:
					state = S7ModuleState.STATE_UNKNOWN;     // 0
					break;
				case 2:
					state = S7ModuleState.STATE_STOP_INTERNAL;  // 4
					break;
				case 3:
					state = S7ModuleState.STATE_STOP_SWITCH; // 3
					break;
				case 4:
					state = S7ModuleState.STATE_RUN;         // 8
					break;
			}
			mon.log(log, this, "processStateCallback", 
					new StringBuffer("S7Module: ").append(CLMessage.getString("SIMULATE_STATE")).append(" ").append(state).toString());
			setS7ModuleState(new S7ModuleState(state));
	   	}
		else {
		  	// Same result codes as for the identification, here tested with the status right.
		  	try {
	        	// Checks, if there are rights to read an information from CPU.
		      	switch (s7Rights.testRight(s7CPSys, CPRight.READ_STATUS_RIGHT)) {
				  	case S7Rights.SERVICE_GRANTED:
						s7ModuleSys.processState();
						break;
					case S7Rights.SERVICE_DENIED:
						mon.log(warn, this, "processStateCallback", "Rights not granted!!!");
						throw new S7RightsException(new StringBuffer(CLMessage.getString("NO_RIGHTS_FOR_SERVICE"))
									.append(" ").append(CLMessage.getString("SERVICE_READ_STATUS")).toString());
					case S7Rights.SERVICE_RIGHTS_NOT_READY:
						// rights table not yet available, retried on "CPRightsTableReady"
						pendingStateCall = true;
						break;
					case S7Rights.SERVICE_RIGHTS_ERROR:
						mon.log(error, this, "processStateCallback", "Error on reading table of user rights!!!");
						throw new S7RightsException(CLMessage.getString("RIGHTS_ERROR"));
				  }
		  	}
		  	catch (S7RightsException e) {
		        // A denied or failed check becomes STATE_NO_RIGHT; no exception reaches the
		        // caller.
		        mon.log(error, this, "processStateCallback", String.valueOf(e));
				// not granted or no rights table => no result to be read
				setS7ModuleState(new S7ModuleState(S7ModuleState.STATE_NO_RIGHT));
		  	}
		}
    }
    

	/**
	 * Forwards the events of the internal S7DeviceSys components and
	 * handles the events of the rights table.
	 *
	 * @param event
	 *		A PropertyChangeEvent that gives the name and old
	 *		and new value of the property that changed.
	 * @see #getS7ModuleState
	 * @see #getIdent
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		String  propertyName = event.getPropertyName();

		// Uses startsWith, so longer names with these prefixes also match. The events are re-fired
		// under the public names "state" and "identification".
		if (propertyName.startsWith("Sys_state")) {
			commonPCS.firePropertyChange("state",  event.getOldValue(), event.getNewValue());
		}
		else if (propertyName.startsWith("Sys_identification")) {
			commonPCS.firePropertyChange("identification", event.getOldValue(), event.getNewValue());
		}
		else if (propertyName.startsWith("CPRightsTableReady")) {
			// now we have the rights table and we can start reading data from CPU
			if (pendingIdentCall)
				processIdent();
			// Re-queuing does not clear the flags; each callback clears its own flag when it runs.
			if (pendingStateCall)
				processState();
		}
		else if (propertyName.startsWith("CPRightsTableError")) {
			mon.log(error, this, "propertyChange", "Table of user rights not available!!!");
			// The error event is passed on under its own name before the pending calls get their
			// fallback results.
			commonPCS.firePropertyChange(propertyName, event.getOldValue(), event.getNewValue());
			// deliver "not available" results for pending ident / state calls
			if (pendingStateCall) {
				pendingStateCall = false;
				// A pending state request ends with STATE_NET_ERR here, whereas a denied or failed
				// check during the request gives STATE_NO_RIGHT.
				setS7ModuleState(new S7ModuleState(S7ModuleState.STATE_NET_ERR));
			}
			if (pendingIdentCall) {
				pendingIdentCall = false;
				setIdent("");
			}
		}
		else if (event.getPropertyName().startsWith("domainData") ||
				 event.getPropertyName().startsWith("moduleName")) {
			// expected events, nothing to do
		}
		else {
			mon.log(warn, this, "propertyChange", 
					new StringBuffer("ignoring event: ").append(propertyName).toString());
		}
	}

	/**
	 * Sets the state of the S7 module.
	 *
     *@see S7ModuleState
	 *@see #getS7ModuleState
	 */
	public void setS7ModuleState(S7ModuleState s7ModuleState)
	{
		// Also used internally to publish fallback results, such as STATE_NO_RIGHT after a failed
		// rights check.
		s7ModuleSys.setS7ModuleState(s7ModuleState);
	}

	/**
	 * Returns the state of the S7 module.
	 * The processState() method should be called before the call
	 * of this method.
	 *
	 * @return the state of the S7 module.
	 * @see #setS7ModuleState
     * @see S7ModuleState
	 */
	public S7ModuleState getS7ModuleState()
	{
		return(s7ModuleSys.getS7ModuleState());
	}

	/**
	 * Sets the MLFB identification of the S7 module.
	 *
	 * @param ident
	 *			  MLFB identification of the S7 module.
	 * @see #getIdent
	 * @see #processIdent
	 */
	public void setIdent(String ident)
	{
		s7ModuleSys.setIdentification(ident);
	}

	/**
	 * Returns the identification from the module or an empty string.
	 *
	 * Call processIdent first in order to request the identification.
	 * The identification is empty if the user has no rights to read it
	 * or the rights table is not available.
	 *
	 * @return The identification or an empty string.
	 * @see #setIdent
	 */
	public String getIdent()
	{
		return(s7ModuleSys.getIdentification());
	}

	/**
	 * Adds a PropertyChangeListener to the S7Module.
	 * Among the fired properties are:
	 * <dl>
	 * <dt>state</dt>
	 *   <dd>The state of the S7Module as S7ModuleState.</dd>
	 * <dt>identification</dt>
	 *   <dd>The MLFB identification of the S7 module.<br>
	 *   It can be the empty String (""), if the user has no rights
	 *   to read the MLFB.
	 *   </dd>
	 * </dl>
	 *
	 * @param listener
	 *      The PropertyChangeListener.
	 * @see #removePropertyChangeListener
	 * @see #getIdent
	 * @see #processIdent()
	 * @see #getS7ModuleState
	 * @see #processState()
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		commonPCS.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener from the S7Module.
	 *
	 * @param listener
	 *      The PropertyChangeListener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		// After destroy commonPCS is null; removal then does nothing instead of throwing.
		if(commonPCS == null) return;
		commonPCS.removePropertyChangeListener(listener);
	}

	/**
	 * Sets the symbolic module name of the S7Module.
	 * A null name is stored as empty string.
	 *
	 * Fires the property "moduleName".
	 *
	 * @param moduleName
	 *			  The name of the S7 module as string.
	 * @see #getModuleName
	 */
	public void setModuleName(String moduleName)
	{
		if (moduleName == null) moduleName = "";

		// Fired before the assignment, so the old name is the event's old value. Unlike the
		// address setters, this one is not synchronized.
		this.commonPCS.firePropertyChange("moduleName", this.moduleName, moduleName);

		this.moduleName = moduleName;
	}

	/**
	 * Returns the symbolic module name of the S7Module.
	 *
	 * @return the name of the S7Module as string or an empty string (""),
	 *         if nothing is set.
	 * @see #setModuleName
	 */
	public String getModuleName()
	{
		return(moduleName);
	}

	/**
	 * Save all persistent data.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException 
	{
		out.defaultWriteObject();
	}

	/**
	 * Restore all persistent data.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException 
	{
		in.defaultReadObject();
		// Rebuilds the transient helpers and the listener registrations after the default fields
		// are read.
		initObject();
	}

	/**
	 * Test if you have a transmit right.
	 *
	 * @return int - 0  - Transmit right is not granted
	 * 				 1 -  Transmit right is granted
	 */
	protected int testRight(int right) {
		// Checked against the CP system, as the callbacks do; they also treat 2 as table not yet
		// read and 3 as table error.
		return s7Rights.testRight(s7CPSys, right);
	}

    /**
     * Returns an string representation of this object. 
     */
    public String toString()
    {
    	return(new StringBuffer("S7Module[")
               .append(this.getS7NetAddress().getHost()).append(":")
               .append(this.getS7NetAddress().getPort()).append("][R=")
               .append(this.getS7NetAddress().getRack()).append(",S=")
               .append(this.getS7NetAddress().getSlot()).append("]").toString());
    }

	public void doOnS7Processing(int opCode)
	{
		// Runs on the S7Processing thread. Only the two op codes above are valid; any other
		// throws, and run() of that thread logs the exception.
		switch (opCode) {
			case PROCESS_IDENT:
				processIdentCallback();
				break;
			case PROCESS_STATE:
				processStateCallback();
				break;
			default:
				throw new RuntimeException();
    	}
	}

	/**
	 * Releases all references held by this module.
	 */
 	public void destroy()
	{
		// After this, most methods throw NullPointerException; only removePropertyChangeListener
		// tolerates the cleared fields. The rights singleton outlives this module and must no
		// longer call it.
		if (s7Rights != null)
			s7Rights.removePropertyChangeListener(this);
		moduleName  = null;
		s7NetAddress = null;
		commonPCS = null;

		mon = null;
		international = null; 

		s7ModuleSys = null;
		s7CPSys = null;
		s7Rights = null;

		applet = null;
	}
}
