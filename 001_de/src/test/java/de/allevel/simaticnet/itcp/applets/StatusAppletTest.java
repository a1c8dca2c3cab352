/*
 * Tests how S7StatusApplet polls the CPU state. Both the string from getState and the state held
 * by the CLState3LED in component 0 must follow the state in the CP's settings. Further cases
 * cover an empty slot, a mode byte and a missing SLOT parameter. CYCLETIME 100 makes the polls
 * come soon enough for waitFor.
 */
package de.allevel.simaticnet.itcp.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.allevel.simaticnet.itcp.api.S7ModuleState;
import de.allevel.simaticnet.itcp.gui.CLState3LED;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class StatusAppletTest extends CPTestCase
{
  private S7StatusApplet applet = new S7StatusApplet();

  private CLState3LED leds()
  {
    return (CLState3LED)applet.getComponent(0);
  }

  @Test
  public void showsTheStateTheCPUHolds() throws Exception
  {
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "100");
    applet.start();

    waitFor("RUN", () -> applet.getState().equals("RUN"));
    assertEquals(S7ModuleState.STATE_RUN, leds().getState());

    // The setting is changed while the applet polls, so a later cycle must pick it up; STOP reads
    // back as STOP (switch).
    cp.settings.setProperty("state", "STOP");
    waitFor("STOP", () -> applet.getState().equals("STOP (switch)"));
    assertEquals(S7ModuleState.STATE_STOP_SWITCH, leds().getState());
  }

  @Test
  public void stateAfterAModeChangeIsTheLowNibble() throws Exception
  {
    // 0x48 has the low nibble 8, and only that nibble decides the state, which must read as RUN.
    cp.settings.setProperty("state", "0x48");
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "100");
    applet.start();

    waitFor("RUN", () -> applet.getState().equals("RUN"));
    assertEquals(S7ModuleState.STATE_RUN, leds().getState());
  }

  @Test
  public void slotWithoutModuleIsUnreachable() throws Exception
  {
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "5", "CYCLETIME", "100");
    applet.start();

    // the LEDs hear of a state before the listener that getState reports from
    waitFor("state -2", () -> applet.getState().equals(S7ModuleState.stateToString(S7ModuleState.STATE_S7NET_ERR)));
    // This is checked only after waitFor, and by then the LEDs hold the state too.
    assertEquals(S7ModuleState.STATE_S7NET_ERR, leds().getState());
  }

  @Test
  public void missingSlotStopsTheStart()
  {
    ByteArrayOutputStream printed = capturePrinted();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "CYCLETIME", "100");
    applet.start();

    // A single missing SLOT must print both fatal messages: the missing slot and the failed init.
    assertTrue(printed.toString(), printed.toString().contains("Fatal error: S7StatusApplet \"null\": Slot number missing"));
    assertTrue(printed.toString(), printed.toString().contains("Fatal error: S7StatusApplet \"null\": Initialisation failed"));
    // stop must also return for an applet whose init failed.
    applet.stop();
  }
}
