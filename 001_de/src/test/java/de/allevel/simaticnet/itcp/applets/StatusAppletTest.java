package de.allevel.simaticnet.itcp.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.allevel.simaticnet.itcp.api.S7Api;
import de.allevel.simaticnet.itcp.api.S7ModuleState;
import de.allevel.simaticnet.itcp.api.S7Rights;
import de.allevel.simaticnet.itcp.gui.CLState3LED;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.CPStandIn;

public class StatusAppletTest
{
  private CPStandIn cp;
  private AppletHost host;
  private S7StatusApplet applet = new S7StatusApplet();

  @Before
  public void startCP() throws Exception
  {
    cp = new CPStandIn(new File("stubs"));
    cp.start();
  }

  @After
  public void tearDown()
  {
    if (host != null)
      host.close();
    S7Api.terminate();
    S7Rights.getInstance().resetPasswordCache();
    cp.stop();
  }

  static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(20);
    }
  }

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

    cp.settings.setProperty("state", "STOP");
    waitFor("STOP", () -> applet.getState().equals("STOP (switch)"));
    assertEquals(S7ModuleState.STATE_STOP_SWITCH, leds().getState());
  }

  @Test
  public void slotWithoutModuleIsUnreachable() throws Exception
  {
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "5", "CYCLETIME", "100");
    applet.start();

    waitFor("state -2", () -> leds().getState() == S7ModuleState.STATE_S7NET_ERR);
    assertEquals(S7ModuleState.stateToString(S7ModuleState.STATE_S7NET_ERR), applet.getState());
  }

  @Test
  public void missingSlotStopsTheStart()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "CYCLETIME", "100");
      applet.start();
    }
    finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().contains("Fatal error: S7StatusApplet \"null\": Slot number missing"));
    assertTrue(printed.toString(), printed.toString().contains("Fatal error: S7StatusApplet \"null\": Initialisation failed"));
  }
}
