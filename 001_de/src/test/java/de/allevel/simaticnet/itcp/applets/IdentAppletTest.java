/*
 * Checks that S7IdentApplet fetches the order number from the CP at rack 0, slot 2, and shows it
 * in its text field. Without a SLOT parameter, start and stop must still return without throwing.
 */
package de.allevel.simaticnet.itcp.applets;

import static org.junit.Assert.assertEquals;

import java.awt.TextField;

import org.junit.Test;

public class IdentAppletTest extends CPTestCase
{
  @Test
  public void showsTheOrderNumber() throws Exception
  {
    S7IdentApplet applet = new S7IdentApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2");
    applet.start();

    waitFor("the identification", () -> applet.getIdent().length() > 0);
    assertEquals(cp.settings.getProperty("order"), applet.getIdent());
    assertEquals(applet.getIdent(), ((TextField)applet.getComponent(0)).getText());
  }

  @Test
  public void stopsAfterAMissingSlot()
  {
    S7IdentApplet applet = new S7IdentApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0");
    applet.start();
    applet.stop();
  }
}
