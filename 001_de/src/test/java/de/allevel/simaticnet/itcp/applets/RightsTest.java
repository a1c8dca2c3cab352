/*
 * Tests the password check that comes up when the everybody entry lacks a right. A dialog titled
 * Password appears, and answerPasswordDialog fills it from the test thread. A wrong password
 * brings the dialog back, Cancel leaves the service denied, and CLPWDialog can ask again after a
 * cancel.
 */
package de.allevel.simaticnet.itcp.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.allevel.simaticnet.itcp.api.CLPWDialog;
import de.allevel.simaticnet.itcp.api.S7ModuleState;

import org.junit.Test;

public class RightsTest extends CPTestCase
{
  /** Leaves "everybody" only the general right. */
  private void restrictEverybody()
  {
    ((String[])cp.users.elementAt(0))[2] = "01";
  }

  @Test
  public void validUserIsGrantedAfterAWrongPassword() throws Exception
  {
    restrictEverybody();
    S7IdentApplet applet = new S7IdentApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2");
    applet.start();

    // The wrong password is refused and the dialog comes up again, which the second call waits
    // for.
    answerPasswordDialog("admin", "wrong", true);
    answerPasswordDialog("admin", "secret", true);

    waitFor("the identification", () -> applet.getIdent().length() > 0);
    assertEquals(cp.settings.getProperty("order"), applet.getIdent());
  }

  @Test
  public void theDialogAsksAgainAfterACancel() throws Exception
  {
    CLPWDialog dialog = new CLPWDialog();
    Object[] entered = new Object[1];
    // getPasswordAuthentication blocks while its modal dialog shows, so it runs on its own thread;
    // join waits at most five seconds for it.
    Thread asking = new Thread(() -> dialog.getPasswordAuthentication("User?", "Password", ""));
    asking.start();
    answerPasswordDialog("admin", "", false);
    asking.join(5000);

    asking = new Thread(() -> entered[0] = dialog.getPasswordAuthentication("User?", "Password", ""));
    asking.start();
    answerPasswordDialog("admin", "secret", true);
    asking.join(5000);
    assertNotNull(entered[0]);
  }

  @Test
  public void cancelDeniesTheService() throws Exception
  {
    restrictEverybody();
    S7StatusApplet applet = new S7StatusApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "100");
    applet.start();

    // With the dialog cancelled, the state must become no right instead of RUN.
    answerPasswordDialog("admin", "", false);

    waitFor("no right", () -> applet.getState().equals(S7ModuleState.stateToString(S7ModuleState.STATE_NO_RIGHT)));
  }
}
