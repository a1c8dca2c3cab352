package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.net.S7PDU;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class CPRightsTable manages the user rights of an S7 device system.<br>
 * The table is read from the IT-CP SDB on the first call of getTableState().<br>
 * When the table is built, the property "CPRightsTableReady" is fired,<br>
 * otherwise "CPRightsTableError".<br>
 * testRecentUserPass compares a given CPRight with the table entry of the same user,<br>
 * getRecentCPRight returns the result of the last comparison.<br>
 * See the <I>toString()</I> method
 */
public
class CPRightsTable
    implements PropertyChangeListener {

  // default searching limits
  private static final int SDB_FIRST_SEARCH = 0x03e8;
  private static final int SDB_LAST_SEARCH = 0x03fc;

  // de facto state variable
  protected static final int TABLE_ERROR = 2;
  protected static final int TABLE_BUILDING = 1;
  private static final int TABLE_BORN = 0;
  protected static final int TABLE_READY = 3;
  protected static final int TABLE_USER_CANCELLED = 4;

  // Protocol table Code
  private static final int PBL_INETCP_ORG = 0x00;
  private static final int PBL_INETCP_PWD = 0x01;

  // PBL sdb table identifier
  private static final int PBL_INETCP_SYSFILE = 0x02;

  // Sdb skeleton
  private byte[] sdb;
  private int sdbOffset;
  private int actualSDBnumber;

  // state of the table
  private int tableState;

  private Hashtable cpRightsHash;
  private S7DeviceSys aS7DevSys;
  private CPRight recentCPRight;

  // -----------------------------------------------------

  // listeners for the table ready and error events
  private PropertyChangeSupport commonPCS;

  // some internal private handler
  private CLMonitor mon;

  // for message tagging level
  protected int log;
  protected int warn;
  protected int error;

  // use a JVM wide accessible international character set
  protected transient CLMessage international;

  // ---------------------------------------------------------------------------------

  public
  CPRightsTable(S7DeviceSys s7devsys) {

    // member default set
    commonPCS = new PropertyChangeSupport(this);

    mon = CLMonitor.getInstance();
    log = 1;
    warn = 2;
    error = 3;

    international = CLMessage.getInstance();

    tableState = TABLE_BORN; // giant is born

    aS7DevSys = s7devsys;
    cpRightsHash = new Hashtable<Object, Object>();
  }

  // ---------------------------------------------------------------------------------

  /**
   * returns the CPRight of the last password comparison
   */
  public
  CPRight getRecentCPRight()
      throws IOException {
    if ( (getTableState() == TABLE_READY) || (getTableState() == TABLE_USER_CANCELLED)) {
      return recentCPRight;
    }

    mon.log(warn, this, "getRecentCPRight", "hashtable not ready!");
    throw new IOException("Table not ready");
  }

  // ---------------------------------------------------------------------------------

  public
  String toString() {
    String result = "CPRightsTable[";
    result += "size=" + cpRightsHash.size();
    Enumeration keys = cpRightsHash.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      result += "user:" + (String) key + ",";
      result += "[" + (CPRight) cpRightsHash.get(key) + "]";
    }
    result += "]";
    return result;
  }

  // ---------------------------------------------------------------------------------

  public
  CPRight testRecentUserPass(CPRight thePass)
      throws IOException {
    if ( (getTableState() != TABLE_READY) && (getTableState() != TABLE_USER_CANCELLED)) {
      mon.log(warn, this, "testRecentUserPass", "hashtable not ready!");
      throw new IOException("Table not ready");
    }

    // look up the table entry of the user
    CPRight result = (CPRight) cpRightsHash.get( thePass.getUserName());
    if (result == null) {
      mon.log(warn, this, "testRecentUserPass",
	      "username not found in hashtable" + " " + thePass.getUserName());
      recentCPRight = result;
      return null;
    }

    if (result.compareUserPass(thePass) == false) {
      mon.log(warn, this, "testRecentUserPass", "userPass failed " + thePass);
      recentCPRight = null;
    }
    // it seems to that the Username is ok
    else {
      recentCPRight = result;
    }

    return recentCPRight;

  }

  // ---------------------------------------------------------------------------------

  /**
   * build up a CPRight userName and cpRightBits<br>
   * The algorithm will be started if nessesary!<br>
   * After reading SDB cpRightsHash have the CPRights
   *
   * @return int
   */
  public
  int getTableState() {

    if (tableState == TABLE_BORN) {
      mon.log(log, this, "getTableState", CLMessage.getString("READING_RIGHTSTABLE")+" \""+
                                              aS7DevSys.getS7NetAddress().getHost()+"\"");
      tableState = TABLE_BUILDING;
      startITSDBSearch();

    }

    return tableState;

  }

  // ---------------------------------------------------------------------------------

  /**
   * Marks the table as cancelled by the user<br>
   * Judgement of user rights is still possible
   */
  protected
  void userHasCancelled() {

    tableState = TABLE_USER_CANCELLED;
    ;
  }

  // ---------------------------------------------------------------------------------

  /**
   * A break condition is used by a property "CPRightsTableError"<br>
   * that a user knows, that all the table level of IT-CP attempts<br>
   * are NOT able to done!
   */
  protected
  void startITSDBSearch() {

    actualSDBnumber = SDB_FIRST_SEARCH - 1;
    aS7DevSys.addPropertyChangeListener(this);
    aS7DevSys.processITSDB();

  }

  // ---------------------------------------------------------------------------------

  /**
   * continue the search from initially started search
   *
   * @param sdbData byte[]
   */
  protected
  void continueITSDBSearch(byte[] sdbData) {

    if ( (sdbData != null) && (decodeSDB(sdbData) == true)) {
      aS7DevSys.removePropertyChangeListener(this);
      tableState = TABLE_READY;
      mon.log(log, this, "continueSDBSearch", "firePropertyChange: table ready");
      commonPCS.firePropertyChange("CPRightsTableReady", aS7DevSys, "CPRightsTable: ready");
      return;
    }

    actualSDBnumber++;
    if (actualSDBnumber > SDB_LAST_SEARCH) {
      aS7DevSys.removePropertyChangeListener(this);
      mon.log(error, this, "continueSDBSearch", "firePropertyChange: SDB not found");
      // The table to look up the users not successfully in the CP-SDB
      commonPCS.firePropertyChange("CPRightsTableError", aS7DevSys, "CPRightsTable: IT-CP SDB not found");
      return;
    }

    aS7DevSys.processDomain(S7PDU.buildDomainName("_", "B", actualSDBnumber, "A"));

  }

  // ------------------------------------------------------------------------------------
  // ********************************** PBL handling **********************************
  // ------------------------------------------------------------------------------------

  /**
   * Init the start value for nextPBL method
   * need sdb byte to be avail
   */

  protected
  void initPBLOffset() {
    byte soh = sdb[36];
    sdbOffset = 36 + (soh < 0 ? soh + 256 : soh);
  }

  // ---------------------------------------------------------------------------------

  /**
   * get the next PBL from sdb
   * Initiliaze via initPBLOffset
   *
   * @return byte[]
   */
  protected
  byte[] nextPBL() {

    if ( (sdb.length - sdbOffset) < 4) {
      return null;
    }; // array is to small

    // get len
    // little endian -> big -> endian
    byte bhigh = sdb[sdbOffset + 3];
    byte blow = sdb[sdbOffset + 2];
    int len = (short) ( (bhigh << 8) + (blow < 0 ? blow + 256 : blow));

    if (len > (sdb.length - sdbOffset)) {
      return null;
    }

    byte[] pbl = new byte[len];
    System.arraycopy(sdb, sdbOffset, pbl, 0, len);
    sdbOffset += len;

    return pbl;
  }

  // ---------------------------------------------------------------------------------

  /**
   * take the sdb data and here decode it
   *
   * @param thesdb byte[]
   * @return boolean ready = true
   */
  protected
  boolean decodeSDB(byte[] thesdb) {

    this.sdb = thesdb;

    if (sdb == null) {
      mon.log(warn, this, "decodeSDB", "sdb not valid!");
      return false;
    }; // no sdb. no table

    if (sdb.length < 50) {
      return false;
    };

    byte ohigh = sdb[38];
    byte olow = sdb[39];
    int offset = (short) ( (ohigh << 8) + (olow < 0 ? olow + 256 : olow));
    if (offset < 0) {
      offset += 65536;
    }; // unsigned short
    if (offset != 0x0ac88 && offset != 0x0acdb && offset != 0x0ac08) {
      mon.log(warn, this, "decodeSDB", "device identifier invalid: " + offset);
      return false;
    }

    byte shigh = sdb[40];
    byte slow = sdb[41];
    int stype = (short) ( (shigh << 8) + (slow < 0 ? slow + 256 : slow));
    if (stype < 0) {
      stype += 65536;
    }; // unsigned short
    if (stype != 0x8600) {
      mon.log(warn, this, "decodeSDB", "SDB content type is not IT-CP: " + stype);
      return false;
    }

    initPBLOffset();

    byte[] pbl;

    // work PBL0 until no error signales / offset > length

    while ( (pbl = nextPBL()) != null) {

      switch (pbl[0]) {
	case PBL_INETCP_PWD: {
	  CPRight info = new CPRight();
	  ByteArrayInputStream bain = new ByteArrayInputStream(pbl);
	  bain.read(); // PBL length
	  bain.read();
	  bain.read();
	  bain.read(); // PBL header code
	  int nameLen = bain.read(); // string length
	  byte[] buffer = new byte[nameLen];
	  bain.read(buffer, 0, nameLen);
	  info.setUserName(new String(buffer));
	  int userLen = bain.read();
	  buffer = new byte[userLen];
	  bain.read(buffer, 0, userLen);
	  info.setPassword(new String(buffer));
	  byte lowbyte = (byte) bain.read();
	  byte highbyte = (byte) bain.read();
	  info.setRights(256 * (highbyte < 0 ? highbyte + 256 : highbyte) + (lowbyte < 0 ? lowbyte + 256 : lowbyte));

	  // the class is added with username as key to hashtable
	  cpRightsHash.put(info.getUserName(), info);
	  break;
	}

	case PBL_INETCP_SYSFILE: {
	  break; // system files are not evaluated
	}
      } // end of switch
    } // end of while PBL
    return true;
  }

  // ------------------------------------------------------------------------
  // EXECUTE PROPERTY CHANGE

  /**
   * react on exact one property change<br>
   * This is the user cyclic accress method to control the three major states<br>
   * - TABLE_READY<br>
   * - TABLE_ERROR<br>
   * - TABLE_BUILDING<br>
   *
   * @param event PropertyChangeEvent
   */

  public
  void propertyChange(PropertyChangeEvent event) {

    if (event.getPropertyName().startsWith("domainData")) {
      // use commonPCS and send it to up layers
      if (event.getPropertyName().equals("domainData")) {
	continueITSDBSearch( (byte[]) event.getNewValue());
      }
      else {
	// the first request failed: continue with the SDB search
	if (actualSDBnumber == SDB_FIRST_SEARCH - 1) {
	  continueITSDBSearch(null);
	}
	else {
	  tableState = TABLE_ERROR;
	  mon.log(error, this, "propertyChange", "Fire CPRightsTableError: " + event.getPropertyName());
	  commonPCS.firePropertyChange("CPRightsTableError", aS7DevSys, event.getNewValue());
	}
      }
      return;
    }
    mon.log(error, this, "propertyChange", "Event " + event.getPropertyName() + " unhandled");
  }

  // -----------------------------------------------------------------------------

  public
  void addPropertyChangeListener(PropertyChangeListener listener) {
    commonPCS.addPropertyChangeListener(listener);
  }

  // ------------------------------------------------------------------------------------

  public
  void removePropertyChangeListener(PropertyChangeListener listener) {
    commonPCS.removePropertyChangeListener(listener);
  }

}
