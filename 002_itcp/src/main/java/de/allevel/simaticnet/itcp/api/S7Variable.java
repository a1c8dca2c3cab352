/*
 * A bean for one PLC value, addressed by an any-pointer or a symbol name, that queues reads and
 * writes and reports their outcome as property changes. processPut and processGet only queue this
 * object with S7Processing; the queue later calls doOnS7Processing, whose callbacks check that the
 * device is ready, ask it for the needed right and hand the work to the S7VariableSys this object
 * owns. A right that is not known yet sets a pending flag, and the "CPRightsTableReady" event
 * passed on by S7Rights queues the pending calls again. Incoming events are sorted by name: read
 * results go out under the variable's name and wake waitOnNewData, values from other beans are
 * written, and device changes are taken up. A static list, guarded by the API lock, holds every
 * live variable for naming, broadcast and teardown.
 */
package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.err.S7RightsException;
import de.allevel.simaticnet.itcp.err.S7SystemException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public final class S7Variable extends Beans implements Serializable, PropertyChangeListener,
    ActionListener, S7ProcessingCallback
{

  private String variableName;

  private S7Anypointer s7Anypointer;
/**
 * property change support
 */
  protected PropertyChangeSupport commonPCS;
/**
 * Vector for all existing S7Variables
 */
  private static transient Vector allS7Variables = null;
/**
 * CLMonitor
 */
  private transient CLMonitor mon;
  /**
   * Severity levels handed to mon.log; set in initObject rather than at declaration.
   */
  protected int log;
  protected int warn;
  protected int error;
/**
 * PutGetPending
 */
  private transient boolean pendingGetCall;
  /**
   * Set when the rights table is still building; each callback clears its own flag first, so a
   * call that is queued again runs once.
   */
  private transient boolean pendingPutCall;
/**
 * debug
 */
  private static final boolean debug = false;

/**
 * Reference to S7Rights: knows all information regarding passwords
 */
  private transient S7Rights s7Rights;
/**
 * Reference to lower layer: each S7Variable has one instance at a lower layer
 * that handles it
 */
  private transient S7VariableSys s7VariableSys;
/**
 * Reference to S7Device
 */
  private transient S7Device s7Device;
/**
 * chained S7Variable
 */
  private transient S7Variable chainedS7Variable;
/**
 *  Counter: only used in design mode
 */
  private static transient int getDesignTimesCount = 0;

/**
 * access localized strings
 */
  protected transient CLMessage international;

/**
 * Function: show information text only at first object launched at one time
 */
  private static transient boolean showBanner = true;


  /**
   * Ids handed to S7Processing.append and given back to doOnS7Processing; any other id makes it
   * throw.
   */
  private static final transient int PROCESS_PUT = 312021;
  private static final transient int PROCESS_GET = 312022;

  public S7Variable ()
  {
    this ("");
  }


  public S7Variable (String symName)
  {
    // Starts from a fixed default pointer, then sets the symbol name on the lower layer, which
    // only exists once the chained constructor has run.
    this (new S7Anypointer (S7Anypointer.S7_BYTE, 1, S7Anypointer.MEM_AREA_M, 0, 0, 0));
    s7VariableSys.setSymbolName (symName);
  }


  public S7Variable (S7Anypointer s7Anypointer)
  {
    // Built under the API lock, the same lock destroy and destroyAll hold around the static list,
    // so adding this object to the list does not overlap a teardown.
    synchronized (S7Api.getApiLock()) {
      variableName = "";
      this.commonPCS = new PropertyChangeSupport (this);

      initObject ();

      this.s7Anypointer = s7Anypointer;
      s7VariableSys.setS7Anypointer (s7Anypointer);
    }
  }


  /**
   * Shared by the constructors; it creates the lower layer before anything calls it and subscribes
   * to its events and to those of S7Rights.
   */
  private void initObject ()
  {
    mon = CLMonitor.getInstance ();
    log = 1;
    warn = 2;
    error = 3;

    pendingGetCall = false;
    pendingPutCall = false;


    international = CLMessage.getInstance ();
    s7Rights = S7Rights.getInstance ();

    s7VariableSys = new S7VariableSys ();

    chainedS7Variable = null;

    s7VariableSys.commonPCS.addPropertyChangeListener (this);
    s7Rights.addPropertyChangeListener (this);

    // Passes the field's current value through setS7Anypointer so the lower layer gets the same
    // pointer; the constructor then sets the pointer it was given.
    S7Anypointer anypointer = s7Anypointer;
    s7Anypointer = null;
    setS7Anypointer (anypointer);

    // Created on demand because destroy and destroyAll set the list to null.
    if (allS7Variables == null) {
      allS7Variables = new Vector ();
    }
    allS7Variables.addElement (this);

    // The flag is static and never set back, so only the first variable built prints the banner.
    if (showBanner) {
      String banner;
      banner = international.getString ("S7VARIABLE_BEAN_BANNER")
               + " " + CLMonitor.BEAN_VERSION
               + " " + CLMonitor.BEAN_DATE + ", "
               + international.getString ("COPYRIGHT");
      CLMonitor.out.println (banner);
      showBanner = false;
    }
  }


  /**
   * With no device yet, every device is asked to announce itself and the field is checked again;
   * still null means no device is wired. The lower layer's address is refreshed on each check.
   */
  private synchronized boolean isS7DeviceReady ()
  {
    if (s7Device == null) {
      S7Device.fireAllS7Devices ();
    }

    if (s7Device == null) {
      mon.log (warn, this, "initObject", international.getString ("EDIT_MISSING_S7DEVICE"));
      return false;
    }
    boolean ready = s7Device.isS7CPReady ();
    s7VariableSys.setAS7NetAddress (s7Device.getS7NetAddress ());
    return ready;
  }


  /**
   * Only queues the write; it runs later in processPutCallback, through doOnS7Processing.
   */
  public void processPut ()
  {
    S7Processing s7Processing = S7Processing.getInstance ();
    if (s7Processing != null) {
      s7Processing.append (this, PROCESS_PUT);
    }
  }

  private void processPutCallback ()
  {
    pendingPutCall = false;

    try {
      if ( !isS7DeviceReady ()) {
        return;
      }

      // At design time nothing is written; a simulated read is queued instead.
      if (Beans.isDesignTime ()) {

        processGet ();
        return;
      }

      int rightPut;

      String serviceName;

      // Symbol access checks the symbol table right for both put and get; absolute access checks
      // the read-write right for put and the read right for get.
      if (s7Anypointer.isSymbolNameSet ()) {
        rightPut = s7Device.testRight (CPRight.USE_SYMTABLE_RIGHT);
        serviceName = international.getString ("SERVICE_USE_SYMTABLE");
      }
      else {
        rightPut = s7Device.testRight (CPRight.RW_ABSOLUT_RIGHT);
        serviceName = international.getString ("SERVICE_RW_ABSOLUT");
      }

      switch (rightPut) {
        case S7Rights.SERVICE_GRANTED:

          s7VariableSys.processPut ();
          break;
        case S7Rights.SERVICE_DENIED:

          mon.log (warn, this, "processPutCallback", "Rights not granted!!!");
          // Thrown only to reach the catch below, which logs it and reports it to listeners as
          // "putException".
          throw new S7RightsException (
              international.getString ("NO_RIGHTS_FOR_SERVICE") + " " +
              serviceName);
        case S7Rights.SERVICE_RIGHTS_NOT_READY:

          // Queued again when the "CPRightsTableReady" event arrives in propertyChange.
          pendingPutCall = true;
          break;
        case S7Rights.SERVICE_RIGHTS_ERROR:

          mon.log (error, this, "processPutCallback", "Error on reading table of user rights!!!");
          throw new S7RightsException (CLMessage.getString ("RIGHTS_ERROR"));
        default:

          break;
      }
    }
    catch (S7RightsException rExc) {
      mon.log (error, this, "processPutCallback", String.valueOf (rExc));
      // Goes through this object's own propertyChange; the name starts with "put" but is not
      // "put", so it is passed on to listeners.
      propertyChange (new PropertyChangeEvent (this, "putException", null, rExc));
    }
    catch (S7SystemException sExc) {
      mon.log (error, this, "processPutCallback", String.valueOf (sExc));
    }
    return;
  }

  public void processGet ()
  {
    S7Processing s7Processing = S7Processing.getInstance ();
    if (s7Processing != null) {
      s7Processing.append (this, PROCESS_GET);
    }
  }

  private void processGetCallback ()
  {
    pendingGetCall = false;

    try {
      if ( !isS7DeviceReady ()) {
        return;
      }

      if (Beans.isDesignTime ()) {
        // Example: the third design-time read fires "get" with 3, which propertyChange passes on
        // under the variable's name and which wakes any waiter.
        getDesignTimesCount++;
        mon.log (log, this, "processGetCallback",
                 "S7Variable: " + international.getString ("SIMULATE_GET") +
                 " " +
                 getDesignTimesCount);
        propertyChange (new PropertyChangeEvent (this, "get", null,
                                                 new Integer (getDesignTimesCount)));
        return;
      }

      String serviceName = null;

      int rightGet;

      if (s7Anypointer.isSymbolNameSet ()) {
        rightGet = s7Device.testRight (CPRight.USE_SYMTABLE_RIGHT);
        serviceName = international.getString ("SERVICE_USE_SYMTABLE");
      }
      else {
        rightGet = s7Device.testRight (CPRight.READ_ABSOLUT_RIGHT);
        serviceName = international.getString ("SERVICE_READ_ABSOLUT");
      }

      switch (rightGet) {
        case S7Rights.SERVICE_GRANTED:

          s7VariableSys.processGet ();

          break;
        case S7Rights.SERVICE_DENIED:

          mon.log (warn, this, "processGetCallback", "Rights not granted!!!");
          throw new S7RightsException (
              international.getString ("NO_RIGHTS_FOR_SERVICE") + " " +
              serviceName);
        case S7Rights.SERVICE_RIGHTS_NOT_READY:

          pendingGetCall = true;
          break;
        case S7Rights.SERVICE_RIGHTS_ERROR:
          mon.log (error, this, "processGetCallback", "Error on reading table of user rights!!!");
          throw new S7RightsException (CLMessage.getString ("RIGHTS_ERROR"));
        default:

          break;
      }
    }
    catch (S7RightsException rExc) {
      mon.log (error, this, "processGetCallback", String.valueOf (rExc));
      propertyChange (new PropertyChangeEvent (this, "getException", null, rExc));
    }
    catch (S7SystemException sExc) {
      mon.log (error, this, "processGetCallback", String.valueOf (sExc));
    }
    return;
  }


  private void setChainedS7Variable (S7Variable s7Variable)
  {
    chainedS7Variable = s7Variable;
    s7VariableSys.setChainedS7VariableSys (chainedS7Variable.s7VariableSys);
  }


  private S7Variable getChainedS7Variable ()
  {
    return chainedS7Variable;
  }


  /**
   * Keeps the lower layer's address in step with the device.
   */
  public void setS7Device (S7Device s7DeviceRef)
  {
    s7Device = s7DeviceRef;
    s7VariableSys.setAS7NetAddress (s7Device.getS7NetAddress ());
    return;
  }


  public S7Device getS7Device ()
  {
    return s7Device;
  }

  protected S7VariableSys getS7VariableSys ()
  {
    return s7VariableSys;
  }

  public void setS7Anypointer (S7Anypointer s7Anypointer)
  {
    this.s7Anypointer = s7Anypointer;
    s7VariableSys.setS7Anypointer (s7Anypointer);
  }


  public S7Anypointer getS7Anypointer ()
  {
    return s7Anypointer;
  }


  /**
   * Stores the value in the lower layer and queues the write, so it reaches the PLC later.
   */
  public void setValue (Object obj)
  {
    s7VariableSys.setValue (obj);

    processPut ();
  }


  public Object getValue ()
  {
    return s7VariableSys.getValue ();
  }


  public void setVariableName (String name)
  {
    variableName = name;
  }


  /**
   * Example: an unnamed variable at index 2 in the list gets "s7variable_3" and keeps that name;
   * with no list, the empty name is returned.
   */
  public String getVariableName ()
  {
    if (variableName.equals ("") && allS7Variables != null) {
      int i = allS7Variables.indexOf (this);
      variableName = "s7variable_" + (i + 1);
    }
    return variableName;
  }

  public void setSymbolName (String name)
  {
    s7VariableSys.setSymbolName (name);
  }

  public String getSymbolName ()
  {
    return s7VariableSys.getSymbolName ();
  }

  /**
   * Synchronized, as wait needs the monitor; it returns after a "get" event calls notifyAll or
   * after the timeout, true in both cases and false only when interrupted.
   */
  public synchronized boolean waitOnNewData (long timeout) {
    boolean success=true;
    try {
      wait (timeout);
    } catch (InterruptedException ie) {
      mon.log (error, this, "waitOnNewData", "Wait on new data failed!!!");
      success=false;
    }
    return success;
  }


  /**
   * Order of the tests matters: any name starting with "get" or "put" is handled by those branches
   * before the later ones are checked.
   */
  public synchronized void propertyChange (PropertyChangeEvent pce)
  {
    mon.log (log, this, "propertyChange", "PCE arrived: " + pce.getPropertyName ()
             +
             "  NewValue: " + pce.getNewValue ());


    if (pce.getPropertyName ().equals ("S7Device")) {

      s7Device = (S7Device) pce.getNewValue ();
      s7VariableSys.setAS7NetAddress (s7Device.getS7NetAddress ());
      return;
    }
    else if (pce.getPropertyName ().startsWith ("get")) {

      // A plain "get" carries the read value; it goes out under the variable's name so listeners
      // can tell variables apart, and notifyAll wakes waitOnNewData.
      if (pce.getPropertyName ().equals ("get")) {
        commonPCS.firePropertyChange (getVariableName (), pce.getOldValue (),
                                      pce.getNewValue ());
        notifyAll();
        return;
      }

      commonPCS.firePropertyChange (pce.getPropertyName (), pce.getOldValue (),
                                    pce.getNewValue ());
      return;
    }
    else if (pce.getPropertyName ().startsWith ("put")) {

      // A plain "put" is not passed on; names such as "putException" are.
      if (pce.getPropertyName ().equals ("put")) {
        return;
      }

      commonPCS.firePropertyChange (pce.getPropertyName (), pce.getOldValue (),
                                    pce.getNewValue ());
      return;
    }
    else if (pce.getPropertyName ().startsWith ("CPRightsTableReady")) {

      // Both flags may be set at once, and each pending call is queued again.
      if (pendingPutCall) {
        processPut ();
      }

      if (pendingGetCall) {
        processGet ();
      }
      return;
    }
    else if (pce.getPropertyName ().startsWith ("CPRightsTableError")) {

      mon.log (error, this, "propertyChange", "Table of user rights is not available!!!");
      return;
    }
    else if (pce.getPropertyName ().equals ("inValue")) {

      Object newValue = pce.getNewValue ();

      s7VariableSys.setValue (newValue);

      processPut ();
      return;
    }

    else if (pce.getPropertyName().startsWith("state")
             || pce.getPropertyName().startsWith("identification")
             || pce.getPropertyName().startsWith("moduleName")
             || pce.getPropertyName().startsWith("host")
             || pce.getPropertyName().startsWith("rack")
             || pce.getPropertyName().startsWith("slot")
             ) {

      // Device status events need no action here.
      ;
    }
    else {

      // Any other name is taken as a value from an input bean and written.
      mon.log (warn, this, "propertyChange", "This should come from an input bean: " +
               pce.getPropertyName ());
      Object newValue = pce.getNewValue ();

      s7VariableSys.setValue (newValue);

      processPut ();
    }
  }


  public void addPropertyChangeListener (
      PropertyChangeListener pcl)
  {
    // commonPCS is null after destroy, so registering or removing listeners then does nothing.
    if (commonPCS == null) {
      return;
    }
    commonPCS.addPropertyChangeListener (pcl);

  }


  public void removePropertyChangeListener (
      PropertyChangeListener pcl)
  {
    if (commonPCS == null) {
      return;
    }
    commonPCS.removePropertyChangeListener (pcl);

  }

  public byte[] getDataObjectAsByteArray ()
  {
    return s7VariableSys.getDataObjectAsByteArray ();
  }


  public void actionPerformed (ActionEvent e)
  {
    processGet ();
  }

  /**
   * Called by S7Processing with the id given to append.
   */
  public void doOnS7Processing (int id)
  {
    switch (id) {
      case PROCESS_PUT:
        processPutCallback ();
        break;
      case PROCESS_GET:
        processGetCallback ();
        break;
      default:
        throw new RuntimeException ();
    }
  }

  /**
   * destroyAll passes false because it has already detached the list; finalize passes true.
   */
  public synchronized void destroy(boolean removeFromList)
  {
    // The constructors add to the list under the API lock.
    synchronized (S7Api.getApiLock()) {
      if (allS7Variables != null) {
        if (removeFromList) {
          allS7Variables.removeElement(this);
          // An empty list becomes null so that the next constructor starts a new one.
          if (allS7Variables.isEmpty()) {
            allS7Variables = null;
          }
        }
      }
    }
    // The rights singleton outlives this variable and must no longer call it.
    if (s7Rights != null) {
      s7Rights.removePropertyChangeListener(this);
    }
    variableName=null;
    s7Anypointer=null;
    commonPCS=null;
    mon = null;
    s7Rights=null;
    s7VariableSys=null;
    s7Device = null;
    chainedS7Variable = null;
    international=null;
  }

  public static synchronized void destroyAll()
  {
    Vector variables;
    // Taken under the API lock the constructors add under; a variable built meanwhile starts a
    // new list.
    synchronized (S7Api.getApiLock()) {
      variables = allS7Variables;
      allS7Variables = null;
    }
    // Each variable is destroyed without touching the list, which was detached above, and the list
    // is then emptied.
    if (variables != null) {
      Enumeration e = variables.elements();
      S7Variable variable;

      while (e.hasMoreElements()) {
        variable = (S7Variable) e.nextElement();
        variable.destroy(false);
      }
      variables.removeAllElements();
    }
  }

  /**
   * Garbage collection removes the variable from the static list through destroy.
   */
  protected void finalize() throws Throwable
  {
   destroy(true);
  }

  public String toString()
  {
    StringBuffer sb=new StringBuffer(getVariableName()).append("[").append(s7Anypointer).append("]");
    return sb.toString();
  }

  /**
   * Hands the event to every listed variable and returns how many there were; this count is the
   * size of the list read at the start.
   */
  static synchronized int propertyChangeAll (PropertyChangeEvent pce)
  {
    // Read once: destroy may drop the list meanwhile.
    Vector variables = allS7Variables;
    if (variables == null) {
      return 0;
    }
    Enumeration enumeration = variables.elements();
    while (enumeration.hasMoreElements()) {
      ((S7Variable) enumeration.nextElement()).propertyChange (pce);
    }
    return variables.size();
  }


}
