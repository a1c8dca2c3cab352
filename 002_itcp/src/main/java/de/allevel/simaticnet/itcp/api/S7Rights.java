/*
 * Grants or refuses S7 services per device host by keeping one rights table per host name, built
 * on the first test for that host and built again when it is in error state. testRight maps the
 * table's state to one of four result codes. When the table is ready, showDialog checks the last
 * entered user and password against it and, if they fail, prompts for new ones until a user with
 * the right is found or the prompt is cancelled. The singleton listens to each table it creates
 * and passes events whose names start with "CPRightsTable" on to its own listeners, which lets
 * callers that got SERVICE_RIGHTS_NOT_READY retry.
 */
package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Hashtable;

public final class S7Rights implements PropertyChangeListener
{

/**
 *  Singleton
 */
  private static S7Rights instance = null;
/**
 *  User and password used by the password dialog
 */
  private CPRight dialogUserPass = new CPRight ("everybody", new String ());
/**
 *  PropertyChangeSupport
 */
  private PropertyChangeSupport commonPCS = new PropertyChangeSupport (this);

/**
 * CLMonitor
 */
  private CLMonitor mon = CLMonitor.getInstance ();
  /**
   * Severity levels handed to every mon.log call in this class.
   */
  protected int log = 1;
  protected int warn = 2;
  protected int error = 3;

/**
 * Access to localized strings
 */
  protected static CLMessage international;

  /**
   * Result codes of testRight; getPrivilegeName turns them into text, and S7Variable switches on
   * them.
   */
  protected static final int SERVICE_DENIED = 0;
  protected static final int SERVICE_GRANTED = 1;
  protected static final int SERVICE_RIGHTS_NOT_READY = 2;
  protected static final int SERVICE_RIGHTS_ERROR = 3;

  /**
   * Host name to CPRightsTable; static, so all callers share it, and resetPasswordCache replaces
   * it as a whole.
   */
  private static Hashtable hostHashtable = new Hashtable ();

  /**
   * Private so that getInstance is the only creator; the check only logs and still builds the
   * object.
   */
  private S7Rights ()
  {
    if (instance != null) {
      mon.log (error, this, "S7Rights",
               "S7Rights already instanciated. Use only S7Rights.getInstance()!");
    }
  }

  /**
   * Synchronized so that concurrent first calls create one instance; the localized messages are
   * fetched together with it.
   */
  public static synchronized S7Rights getInstance ()
  {
    if (instance == null) {
      instance = new S7Rights ();
      international = CLMessage.getInstance ();
    }
    return instance;
  }

  /**
   * Every host's table is read again on its next testRight; tables already created still have this
   * object as listener.
   */
  public synchronized void resetPasswordCache ()
  {
    hostHashtable = new Hashtable ();
  }

  /**
   * Synchronized, so only one test, and so at most one password dialog, runs at a time. Example:
   * the first call for a host creates and registers its table; if that table then reports
   * building, SERVICE_RIGHTS_NOT_READY is returned and the caller waits for the table's ready
   * event.
   */
  public synchronized int testRight (S7DeviceSys s7DeviceSys, int s7Service)
  {
    String hostname = s7DeviceSys.getS7NetAddress ().getHost ();
    CPRightsTable cprt = (CPRightsTable) hostHashtable.get (hostname);
    // a table in error state is discarded and read again
    if (cprt != null) {
      if (cprt.getTableState () == CPRightsTable.TABLE_ERROR) {
        hostHashtable.remove (hostname);
        cprt = null;
      }
    }

    if (cprt == null) {
      cprt = new CPRightsTable (s7DeviceSys);
      hostHashtable.put (hostname, cprt);
      cprt.addPropertyChangeListener (this);
    }

    switch (cprt.getTableState ()) {
      case CPRightsTable.TABLE_BUILDING:
        return SERVICE_RIGHTS_NOT_READY;
      case CPRightsTable.TABLE_ERROR:
        return SERVICE_RIGHTS_ERROR;
      case CPRightsTable.TABLE_READY:

        // An IOException raised while prompting counts as a denial.
        try {
          return showDialog (cprt, s7Service);
        }
        catch (IOException e) {

          return SERVICE_DENIED;
        }
      case CPRightsTable.TABLE_USER_CANCELLED:

        return SERVICE_DENIED;
      default:

        mon.log (error, this, "testRight", "Unknown table state!!!");
        return SERVICE_DENIED;
    }
  }

  /**
   * Loops until a right is found or the prompt is cancelled. The first pass tests the stored
   * credentials without asking; each later pass tests what was typed in the pass before.
   */
  private int showDialog (CPRightsTable cprt, int s7Service) throws IOException
  {
    int tries = 0;

    if (cprt.getTableState () == CPRightsTable.TABLE_USER_CANCELLED) {
      return SERVICE_DENIED;
    }
    while (true) {
      CPRight cpr = null;

      // Gives the matching right entry, or null when the user and password pair is not accepted.
      cpr = cprt.testRecentUserPass (dialogUserPass);

      if (cpr != null) {
        if (cpr.hasTheRight (s7Service)) {

          return SERVICE_GRANTED;
        }
        else {
          mon.log (warn, this, "showDialog", "\""+dialogUserPass.getUserName () +
                   "\" " + CLMessage.getString ("USER_HAS_NO_RIGHT") +
                   " \"" + CPRight.getServiceName (s7Service) + "\"");
        }
      }
      else {
        mon.log (warn, this, "showDialog", CLMessage.getString ("USER_PASS_INVALID"));
      }
      // Only before the first prompt is the stored name cleared, so the first dialog opens empty
      // and later ones show the name just typed.
      if (tries == 0) {
        dialogUserPass.setUserName ("");
      }
      mon.log (log, this, "showDialog", CLMessage.getString ("PRIVILEGE_REQUIRED") +
               " \"" +
               CPRight.getServiceName (s7Service)
               + "\"");
      CLPWDialog clPWDialog = new CLPWDialog ();
      CPRight enteredUserPass = clPWDialog.getPasswordAuthentication
          (CLMessage.getString ("PASSWORD_PROMPT"),
           CLMessage.getString ("PASSWORD_TITLE"),
           dialogUserPass.getUserName ());


      // A null result means the user cancelled; the table is told, and the service is denied.
      // The last user and password stay for the next table.
      if (enteredUserPass == null) {
        mon.log (warn, this, "showDialog", "user cancelled");
        cprt.userHasCancelled();
        return SERVICE_DENIED;
      }
      // Typed credentials replace the stored ones before they are checked, and are reused for
      // later services and hosts.
      dialogUserPass = enteredUserPass;
      tries++;
    }
  }

  public void propertyChange (PropertyChangeEvent pce)
  {
    if (pce.getPropertyName ().startsWith ("CPRightsTable")) {

      commonPCS.firePropertyChange (pce.getPropertyName (), pce.getOldValue (),
                                    pce.getNewValue ());
      return;
    }
    mon.log (warn, this, "propertyChange", "Event " + pce.getPropertyName () +
             " unhandled");

  }

  public void addPropertyChangeListener (PropertyChangeListener listener)
  {
    commonPCS.addPropertyChangeListener (listener);
  }

  public void removePropertyChangeListener (PropertyChangeListener listener)
  {
    commonPCS.removePropertyChangeListener (listener);
  }

  /**
   * Example: 2 gives "rights not ready"; an unknown code such as 7 gives "7".
   */
  public static String getPrivilegeName (int r)
  {
    switch (r) {
      case SERVICE_DENIED:
        return "denied";
      case SERVICE_GRANTED:
        return "granted";
      case SERVICE_RIGHTS_NOT_READY:
        return "rights not ready";
      case SERVICE_RIGHTS_ERROR:
        return "rights internal error";
      default:
        return String.valueOf (r);
    }
  }
}
