package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Representation of one CPU on a S7 CP/CPU/CPX via S7 Protocol functions.
 *
 */
public final class S7Device extends S7Module implements PropertyChangeListener,
							 ActionListener, Serializable
{

  /**
   * Object data. If an device is moved to another CP it is necessary to udate
   * this reference. (PropertyChange fired from S7CP copy by copy.)
   */
  private transient S7CP s7CP;

  /**
   * All S7Devices (also on different CPs)
   */
  private transient static Vector allS7Devices;

  /**
   * One-time information output
   */
  private transient static boolean showBanner = true;

  /**
   * Define a S7Device with a empty description, Host = "", Port = 80 , no Rack or
   * Slot specified.
   */
  public S7Device()
  {
    this("");
  }

  /**
   * Define a S7Device with given description, Host = "", Port = 80 , no Rack or
   * Slot specified.
   * @param descr the given name.
   */
  public S7Device(String descr)
  {
    // no host, 80 port, no rack and slot
    super(descr,"",80,0,0);
    // Registration in the shared static list is done under the API lock, so the lazy creation in
    // initS7DeviceObject cannot race with additions from other constructors.
    synchronized (S7Api.getApiLock())
      {
	// use local initializer for serialisation
	initS7DeviceObject();
      }
  }

  /**
   * Initialize an S7Device object.
   */
  private void initS7DeviceObject()
  {
    if (allS7Devices == null)
      allS7Devices = new Vector();

    allS7Devices.addElement(this);

    if (showBanner)
      {
	String banner = CLMessage.getString("S7DEVICE_BEAN_BANNER") + " "
	  + CLMonitor.BEAN_VERSION + " " + CLMonitor.BEAN_DATE
	  + ", " + CLMessage.getString("COPYRIGHT");

	CLMonitor.out.println(banner);
	// The flag is static, so the banner is printed once per loaded class, not once per device.
	showBanner = false;
      }
  }

  /**
   * Fire (get) all instances of S7Devices (not static to define PCS).
   * @return the count of fired S7Devices
   */
  public static int fireAllS7Devices()
  {
    // Read once: destroy may drop the list meanwhile.
    Vector devices = allS7Devices;
    if (devices==null)
      return 0;

    Enumeration etr = devices.elements();
    while (etr.hasMoreElements())
      {
	S7Device s7Device = (S7Device)etr.nextElement();
	// The old value is null, so the event is delivered even to listeners that already know this
	// device.
	s7Device.getCommonPCS().firePropertyChange("S7Device", null, s7Device);
      }

    return devices.size();
  }

  /**
   * Set associated S7CP.
   * @param theS7CP Associated S7CP.
   */
  public void setS7CP(S7CP theS7CP)
  {
    // The CP must not be null, because its host and port are read at once.
    s7CP = theS7CP;
    setHost(s7CP.getHost());
    setPort(s7CP.getPort());
  }

  /**
   * Get the associated S7CP.
   * @return the S7CP
   */
  public S7CP getS7CP() { return s7CP; }

  /**
   * Take over the S7CP delivered with a "S7CP" property change and its host and
   * port; all other property changes are handled by the S7Module.
   *
   * @param propertyChangeEvent Associated S7CP via getNewValue().
   */
  public void propertyChange(PropertyChangeEvent propertyChangeEvent)
  {
    if (propertyChangeEvent.getPropertyName().equals("S7CP"))
      {
	// The new value must be a non-null S7CP, because host and port are read from it.
	S7CP theS7CP = (S7CP)propertyChangeEvent.getNewValue();
	s7CP = theS7CP;
	setHost(s7CP.getHost());
	setPort(s7CP.getPort());
      }
    else
	super.propertyChange(propertyChangeEvent);

  }

  /**
   * Check if the associated S7CP is available.
   * @return true if the associated S7CP is set; host and port are taken over from it.
   */
  protected synchronized boolean isS7CPReady()
  {
    if (s7CP == null)
      {
	// ask all S7CPs to announce themselves
	S7CP.fireAllS7CPs();
      }

    // This is checked again after the announcement. While s7CP is still unset, no request is
    // issued and false is returned.
    if (s7CP == null)
      {
	mon.log(warn,this, "isS7CPReady", CLMessage.getString("EDIT_MISSING_S7CP"));
	return false;
      }
    else
      {
	// init the applet host and port of the S7CP
	s7CP.initAppletHost();
	// init own host and port too
	setHost(s7CP.getHost());
	// Host and port are copied on every check, so a CP whose address changed is used for the next
	// request.
	setPort(s7CP.getPort());
      }

    return true;
  }

  public void processIdent()
  {
    // only with an available S7CP
    if (isS7CPReady())
      super.processIdent();
  }

  public void processState()
  {
    if (isS7CPReady())
      super.processState();
  }

  public void addPropertyChangeListener(PropertyChangeListener pcl)
  {
    // The announcement follows the registration, so the new listener also receives this device.
    super.addPropertyChangeListener(pcl);

    // announce this S7Device to the listeners
    getCommonPCS().firePropertyChange("S7Device", null, this);
  }

  /**
   * The static list is not serialized, so a deserialized device registers itself again here. s7CP
   * is transient and stays null until a "S7CP" change or isS7CPReady sets it.
   */
  private void readObject(ObjectInputStream s)
    throws ClassNotFoundException, IOException
  {
    // host, port, name, ... are read by S7Module before
    s.defaultReadObject();

    // call local initializer, under the API lock as the constructors do
    synchronized (S7Api.getApiLock())
      {
	initS7DeviceObject();
      }
  }

  private void writeObject(ObjectOutputStream s) throws IOException
  {
    // host, port, name, ... are written by S7Module before
    s.defaultWriteObject();
  }

  /**
   * Get the description of the current module. <br>
   * If no name is set, a default name with the device counter is set first.
   *
   * @return the result of {@link de.allevel.simaticnet.itcp.api.S7Module#getModuleName getModuleName}
   * @see de.allevel.simaticnet.itcp.api.S7Module#getModuleName
   */
  public String getModuleName()
  {
    // if not set
    String descr = super.getModuleName();

    if (descr.equals("") && allS7Devices != null)
      {
	// The list position is zero-based, so the first registered device gets the suffix (1). The
	// name is stored, so a later change in list order does not rename the device.
	int pos = allS7Devices.indexOf(this);

	// if not set, init, and display the default name with the device counter
	super.setModuleName(CLMessage.getString("S7DEVICE")
			    + "(" + (pos+1) + ")");

	// get again..
	descr = super.getModuleName();
      }

    return descr;
  }

  /**
   * Update the representation of the S7Device on the screen.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    processState();
  }

  public S7Device getS7Device()
  {
    return this;
  }

  public void setS7Device(S7Device s7Device)
  {
    getCommonPCS().firePropertyChange("S7Device", null, this);
  }

  public String toString()
  {
    return getModuleName()
      +"["+ getS7NetAddress().getHost()
      + ":" + getS7NetAddress().getPort() + "]"
      + "[R=" + getS7NetAddress().getRack()
      + ",S=" + getS7NetAddress().getSlot() + "]";
  }

  /**
   * Delete all primary resources (the S7CP reference).
   * @param removeFromList Remove this S7Device from the S7Device list
   * of all existing S7Devices.
   */
  public synchronized void destroy(boolean removeFromList)
  {
    // remove from instance list, under the API lock the constructors add to it under
    synchronized (S7Api.getApiLock())
      {
	if (allS7Devices != null && removeFromList)
	  {
	    allS7Devices.removeElement(this);

	    // An empty list is dropped, so fireAllS7Devices returns 0 and the next constructor
	    // creates a new list.
	    if (allS7Devices.isEmpty())
	      allS7Devices=null;
	  }
      }

    // release all S7CP resources
    s7CP = null;

    // release all S7Module resources
    super.destroy();
  }

  /**
   * Delete all primary resources for all S7Device(s) (the S7CP reference).
   */
  public static synchronized void destroyAll()
  {
    Vector devices;
    // The list is taken under the API lock the constructors add to it under; a device built
    // meanwhile starts a new list.
    synchronized (S7Api.getApiLock())
      {
	devices = allS7Devices;
	allS7Devices = null;
      }
    if (devices != null)
      {
	// destroy(false) keeps the Vector unchanged while it is enumerated. The list is emptied once,
	// afterwards.
	Enumeration etr = devices.elements();
	while (etr.hasMoreElements())
	  ((S7Device) etr.nextElement()).destroy(false);

	// destroyed
	devices.removeAllElements();
      }
  }


  /*
   * Called by the garbage collector.
   */
  protected void finalize() throws Throwable
  {
    // call provided destroy()
    destroy(true);
  }


}
