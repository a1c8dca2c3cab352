/*
 * Holds one user's name, password and a bit mask of rights, where each public constant is a single
 * bit of that mask. hasTheRight and toString read the mask, and getServiceName turns one constant
 * into localized text through CLMessage. compareUserPass treats this object as the stored entry
 * and the argument as the candidate: the user names must match exactly, and this entry's password
 * must equal the CLDEScrypt-encrypted candidate password with this entry's rights appended as
 * bits.
 */
package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;

/**
 * Class CPRight contains all necessary and basic information about<br>
 * a connection uses UserName/Password.
 *<p>
 * An object rights-mask is stored in a table in the S7 device system.
 */
public
class CPRight {

  // define masks for properties
  public static final int USE_SYMTABLE_RIGHT = 0x0002;
  public static final int READ_ABSOLUT_RIGHT = 0x0004;
  public static final int RW_ABSOLUT_RIGHT = 0x0008;
  public static final int READ_STATUS_RIGHT = 0x0040;
  public static final int READ_MLFB_RIGHT = 0x0080;
  public static final int GENERAL_ACCESS_RIGHT = 0x0001;
  public static final int CHANGE_FILESYSTEM_RIGHT = 0x0010;
  public static final int SEND_TESTMAIL_RIGHT = 0x0020;

  /**
   * Static, so all instances share it; every constructor reassigns it.
   */
  private static CLMessage international;

  private String userName;
  private String password;
  /**
   * Starts at 0 unless set, so hasTheRight returns false for every mask.
   */
  private int rights;

  private CLMonitor mon = CLMonitor.getInstance();
  private int cpRightLog = 1;

  // ---------------------------------------------------------------------------------

  public CPRight() {
    // Empty strings rather than null, so getHiddenPassword and toString work on a default object.
    userName = "";
    password = "";
    international = CLMessage.getInstance();
  }

  // ---------------------------------------------------------------------------------

  public CPRight(String userName, String password) {
    this.userName = userName;
    this.password = password;
    international = CLMessage.getInstance();
  }

  // ---------------------------------------------------------------------------------

  public String getUserName() {
    return userName;
  }

  // ---------------------------------------------------------------------------------

  public void setUserName(String userName) {
    this.userName = userName;
  }

  // ---------------------------------------------------------------------------------

  public String getPassword() {
    return password;
  }

  // ---------------------------------------------------------------------------------

  public void setPassword(String password) {
    this.password = password;
  }

  // ---------------------------------------------------------------------------------

  public int getRights() {
    return rights;
  }

  // ---------------------------------------------------------------------------------

  public void setRights(int rights) {
    this.rights = rights;
  }

  // ---------------------------------------------------------------------------------

  public boolean hasTheRight(int which) {
    // Any shared bit is enough: which = 0x000C (read plus read-write) against rights 0x0008 gives
    // true, and which = 0 always gives false.
    if ( (which & rights) == 0) {
      return false;
    }
    return true;
  }

  // ---------------------------------------------------------------------------------

  public static String getServiceName(int bitNumber) {
    // as a public static has to initialize the international
    if (international == null) {
      // Needed because this static method can run before any CPRight has been constructed.
      international = CLMessage.getInstance();
    }
    // The argument is matched against the mask constants, so 0x0040 gives the read-status text,
    // while a combined mask such as 0x0003 falls through to "unknown".
    switch (bitNumber) {
      case GENERAL_ACCESS_RIGHT:
	return CLMessage.getString("SERVICE_GENERAL_ACCESS"); // Paßwortgeschütz.Zugriff auf CP
      case USE_SYMTABLE_RIGHT:
	return CLMessage.getString("SERVICE_USE_SYMTABLE"); // Benutzung Symboltabelle
      case READ_ABSOLUT_RIGHT:
	return CLMessage.getString("SERVICE_READ_ABSOLUT"); // Lesen absolut
      case RW_ABSOLUT_RIGHT:
	return CLMessage.getString("SERVICE_RW_ABSOLUT"); // Lesen - Schreiben absolut
      case READ_STATUS_RIGHT:
	return CLMessage.getString("SERVICE_READ_STATUS"); // Lesen Status
      case READ_MLFB_RIGHT:
	return CLMessage.getString("SERVICE_READ_MLFB"); // Lesen SIM-Baugruppen-Nummer
      case CHANGE_FILESYSTEM_RIGHT:
	return CLMessage.getString("SERVICE_CHANGE_FILESYSTEM");
      case SEND_TESTMAIL_RIGHT:
	return CLMessage.getString("SERVICE_SEND_TESTMAIL");
      default:
	return "unknown";
    }
  }

  // ---------------------------------------------------------------------------------

  public String toString() {

    String localRightsText = "";

    if (hasTheRight(CPRight.GENERAL_ACCESS_RIGHT) == true) {
      // Tags are appended in bit order from 0x0001 to 0x0080, so rights 0x0045 give
      // "EveryReadState".
      localRightsText += "Every";
    }
    if (hasTheRight(CPRight.USE_SYMTABLE_RIGHT) == true) {
      localRightsText += "Sym";
    }
    if (hasTheRight(CPRight.READ_ABSOLUT_RIGHT) == true) {
      localRightsText += "Read";
    }
    if (hasTheRight(CPRight.RW_ABSOLUT_RIGHT) == true) {
      localRightsText += "RW";
    }
    if (hasTheRight(CPRight.CHANGE_FILESYSTEM_RIGHT) == true) {
      localRightsText += "File";
    }
    if (hasTheRight(CPRight.SEND_TESTMAIL_RIGHT) == true) {
      localRightsText += "Mail";
    }
    if (hasTheRight(CPRight.READ_STATUS_RIGHT) == true) {
      localRightsText += "State";
    }
    if (hasTheRight(CPRight.READ_MLFB_RIGHT) == true) {
      localRightsText += "Ident";
    }

    return "CPRight[user=" + getUserName() + ",pass=" + getHiddenPassword() + "[" +
	localRightsText + "]" + "]";
  }

  // ---------------------------------------------------------------------------------

  public String getHiddenPassword() {
    String hiddenPassword = "";
    // One star per character, so only the password's length is revealed.
    for (int i = 0; i < password.length(); i++) {
      hiddenPassword += "*";
    }
    return hiddenPassword;
  }

  // ---------------------------------------------------------------------------------

  // compare Username and rights in binary format
  public boolean compareUserPass(CPRight testRights) {

    // Username compare

    String localUser = testRights.getUserName();
    // compareTo is exact and case-sensitive, so "Admin" does not match "admin".
    if (getUserName().compareTo(localUser) != 0) {
      return false;
    }

    // from the bit information we must generate absolut bytes
    String localPassword = testRights.getPassword();
    // Appends 16 characters for bits 0 to 15 of this entry's rights, lowest bit first: rights
    // 0x0005 append "1010000000000000" to the candidate password.
    for (int i = 0; i < 16; i++) {
      if ( (getRights() & (1 << i)) != 0) {
	localPassword = localPassword.concat("1");
      }
      else {
	localPassword = localPassword.concat("0");
      }
    };
    // The encrypted text is upper-cased before comparison, so the stored password only matches
    // when it is held in upper case.
    localPassword = CLDEScrypt.encryptPassword(localPassword).toUpperCase();

    // the stored password must match the encrypted password and rights
    if (getPassword().compareTo(localPassword) != 0) {
      return false;
    }

    return true;

  }

}
