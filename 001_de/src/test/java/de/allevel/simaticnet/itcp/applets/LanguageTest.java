/*
 * Checks how languages reach the message texts: the applet's LANGUAGE parameter and
 * S7Api.setLocale set the locale of the message classes, while the texts read here come out in
 * English. These tests start no CP, so tearDown only closes the host and terminates S7Api.
 */
package de.allevel.simaticnet.itcp.applets;

import static org.junit.Assert.assertEquals;

import de.allevel.simaticnet.itcp.api.S7Api;
import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.gui.CLGUIMessage;
import de.allevel.simaticnet.itcp.util.CLUtilMessage;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

public class LanguageTest
{
  private AppletHost host;

  @After
  public void tearDown()
  {
    if (host != null)
      host.close();
    S7Api.terminate();
  }

  @Test
  public void appletWithGermanGetsTheEnglishTexts()
  {
    S7StatusApplet applet = new S7StatusApplet();
    // No HOST is given and start is never called; init alone must pass the language on.
    host = new AppletHost(applet, "RACK", "0", "SLOT", "2", "CYCLETIME", "1000", "LANGUAGE", "de");

    String english = ResourceBundle.getBundle("applets", Locale.ROOT).getString("StateAppInfo");
    assertEquals(english, applet.getAppletInfo());
    // The applet hands its language on to the beans' messages.
    assertEquals("de", CLMessage.getLocale().getLanguage());
    assertEquals("RUN", CLMessage.getString("STATE_RUN"));
  }

  @Test
  public void setLocaleReachesEveryMessageClass()
  {
    // The locale is reported as fr_CH, yet the texts asserted below are the English ones.
    S7Api.setLocale("fr", "CH");

    assertEquals(new Locale("fr", "CH"), CLMessage.getLocale());
    assertEquals(new Locale("fr", "CH"), CLGUIMessage.getLocale());
    assertEquals(new Locale("fr", "CH"), CLUtilMessage.getLocale());
    assertEquals("Network error", CLMessage.getString("NET_EXCEPTION"));
    assertEquals("Scale factor out of range", CLGUIMessage.getString("SCALEFACTOR_OUTOFRANGE"));
    assertEquals("Not a BCD number", CLUtilMessage.getString("NOT_A_BCD_NUMBER"));
  }

  @Test
  public void missingTextsGiveAPlaceholderWhileWarningsPrint()
  {
    S7Api.setDebugLevel(CLMonitor.WARN_LEVEL);
    // A basename with no bundle behind it makes getString return the placeholder. The finally
    // block restores api and the error level, so later tests get real texts.
    CLMessage.setBasename("missing");
    try {
      assertEquals("Text resource not available: STATE_RUN", CLMessage.getString("STATE_RUN"));
    }
    finally {
      CLMessage.setBasename("api");
      S7Api.setDebugLevel(CLMonitor.ERROR_LEVEL);
    }
  }
}
