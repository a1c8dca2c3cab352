/*
 * Runs S7GetApplet against the CP that CPTestCase starts, after filling that CP's memory at area
 * 0x83, sub area 0. The applet shows the polled word either in a label or in an instrument, and
 * getValue returns it as an Integer, or the error text when a read fails. Each test builds an
 * AppletHost, whose constructor already runs init on the event thread, then calls start and polls
 * with waitFor until the display catches up.
 */
package de.allevel.simaticnet.itcp.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.allevel.simaticnet.itcp.gui.CLTacho;
import de.allevel.simaticnet.itcp.gui.CLValue;

import java.awt.Label;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class GetAppletTest extends CPTestCase
{
  private S7GetApplet applet = new S7GetApplet();

  /**
   * JUnit runs the superclass's startCP before this method, so cp already exists here.
   */
  @Before
  public void fillMemory()
  {
    // MW10 = C3 A9 (50089): under UTF-8 these two bytes decode to one character.
    cp.memory(0x83, 0)[10] = (byte)0xC3;
    cp.memory(0x83, 0)[11] = (byte)0xA9;
  }

  private String label()
  {
    // Component 0 is a Label only in the plain-text display; with DISPLAY set it is an instrument,
    // so label() fits only tests without DISPLAY.
    return ((Label)applet.getComponent(0)).getText();
  }

  @Test
  public void showsAWordByAddressAsFormatText() throws Exception
  {
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "100",
      "FORMAT", "MW10=\\W", "VARTYPE", "4", "VARCNT", "1", "VARAREA", "0x83", "VARSUBAREA", "0", "VAROFFSET", "10");
    applet.start();

    // The literal text before \W is kept, so the label reads MW10= followed by the word in
    // decimal.
    waitFor("the value", () -> label().equals("MW10=50089"));
    assertEquals(new Integer(50089), applet.getValue());
  }

  @Test
  public void showsASymbolInAnInstrument() throws Exception
  {
    // These writes overwrite the @Before bytes: 00 2A gives the word 42, which lies inside
    // MINVAL..MAXVAL, 0..100.
    cp.memory(0x83, 0)[10] = 0;
    cp.memory(0x83, 0)[11] = 42;
    // No VARTYPE or address is given: Speed names the word at offset 10, as the value 42 read back
    // shows.
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "100",
      "FORMAT", "\\W", "SYMBOL", "Speed", "DISPLAY", "CLTacho", "MINVAL", "0", "MAXVAL", "100", "DIMENSION", "rpm");
    applet.start();

    CLTacho tacho = (CLTacho)applet.getComponent(0);
    // curVal is private to CLValue, so reflection reads the value the tacho currently shows.
    Field shown = CLValue.class.getDeclaredField("curVal");
    shown.setAccessible(true);
    waitFor("the value in the tacho", () -> {
      try { return shown.getDouble(tacho) == 42; }
      catch (IllegalAccessException e) { throw new RuntimeException(e); }
    });
    assertEquals("rpm", tacho.getUnit());
    assertEquals(new Integer(42), applet.getValue());
  }

  @Test
  public void refusedAddressShowsError() throws Exception
  {
    // Offset 5000 is refused by the CP, so the label shows Error and getValue holds the message
    // text instead of an Integer.
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "100",
      "FORMAT", "\\W", "VARTYPE", "4", "VARCNT", "1", "VARAREA", "0x83", "VARSUBAREA", "0", "VAROFFSET", "5000");
    applet.start();

    waitFor("the error", () -> label().equals("Error"));
    assertTrue(String.valueOf(applet.getValue()).contains("Invalid address"));
  }

  @Test
  public void missingFormatFailsTheInit()
  {
    // Without FORMAT the failure comes during init, so the label reads Error straight after start,
    // with no waiting.
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "100",
      "VARTYPE", "4", "VARCNT", "1", "VARAREA", "0x83", "VARSUBAREA", "0", "VAROFFSET", "10");
    applet.start();

    assertEquals("Error", label());
    applet.stop();
  }
}
