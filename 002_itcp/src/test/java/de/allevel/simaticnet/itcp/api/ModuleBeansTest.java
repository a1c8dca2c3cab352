/*
 * Tests the S7CP and S7Device beans against the CP that CPTestCase starts. After processIdent and
 * processState the device fires identification and state property changes, and recorder stores
 * each one by name. Further tests cover beans read back through serialization, a job that throws
 * in the S7Processing worker, and design time, where simulated values come back.
 */
package de.allevel.simaticnet.itcp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.allevel.simaticnet.itcp.applets.CPTestCase;

import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import org.junit.Test;

public class ModuleBeansTest extends CPTestCase
{
  /**
   * Hashtable refuses null values, so recorder skips events whose new value is null; it is written
   * on the firing thread and read by waitFor.
   */
  private final Hashtable fired = new Hashtable();
  private final PropertyChangeListener recorder = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      if (e.getNewValue() != null)
        fired.put(e.getPropertyName(), e.getNewValue());
    }
  };

  private S7Device deviceOnCP()
  {
    S7CP s7CP = new S7CP("localhost", "CP 343", 80, 0, 0);
    S7Device device = new S7Device("CPU");
    device.setRack(0);
    device.setSlot(2);
    device.setS7CP(s7CP);
    // The listener is added last, so changes fired while the device is being set up are not
    // recorded.
    device.addPropertyChangeListener(recorder);
    return device;
  }

  @Test
  public void deviceFiresStateAndIdentification() throws Exception
  {
    S7Device device = deviceOnCP();
    device.processIdent();
    device.processState();

    waitFor("identification and state", () -> fired.get("identification") != null && fired.get("state") != null);
    assertEquals(cp.settings.getProperty("order"), fired.get("identification"));
    S7ModuleState state = (S7ModuleState)fired.get("state");
    assertEquals(S7ModuleState.STATE_RUN, state.getState());
    assertEquals(S7ModuleState.LED_ON, state.getLedState(S7ModuleState.LEDTYPE_RUN));
    assertTrue(!state.isFault());
  }

  @Test
  public void loadedBeansRegisterAndWork() throws Exception
  {
    S7CP s7CP = new S7CP("localhost", "CP 343", 80, 0, 0);
    S7Device device = new S7Device("CPU");
    device.setRack(0);
    device.setSlot(2);
    Object[] copies = serialCopy(s7CP, device);
    S7Device copy = (S7Device)copies[1];

    // fireAllS7CPs counts two, the original S7CP and its read-back copy, so a bean loaded from a
    // stream is registered too.
    assertEquals(2, S7CP.fireAllS7CPs());
    copy.setS7CP((S7CP)copies[0]);
    copy.addPropertyChangeListener(recorder);
    copy.processState();
    waitFor("the state", () -> fired.get("state") != null);
    assertEquals(S7ModuleState.STATE_RUN, ((S7ModuleState)fired.get("state")).getState());
  }

  @Test
  public void aFailingJobLeavesTheWorkerRunning() throws Exception
  {
    S7Device device = deviceOnCP();
    // No such op code: the device's callback throws.
    S7Processing.getInstance().append(device, 0);
    device.processState();
    waitFor("the state", () -> fired.get("state") != null);
  }

  @Test
  public void designTimeGivesSimulatedValues() throws Exception
  {
    // Design time is a global setting, so finally resets it and later tests talk to the CP again.
    Beans.setDesignTime(true);
    try {
      S7Device device = deviceOnCP();
      device.processIdent();
      device.processState();
      waitFor("identification and state", () -> fired.get("identification") != null && fired.get("state") != null);
    }
    finally {
      Beans.setDesignTime(false);
    }
    assertEquals("6GK7 SIM-1 1", fired.get("identification"));
    // At design time the state is the network error, the same state an empty slot gives.
    assertEquals(S7ModuleState.STATE_S7NET_ERR, ((S7ModuleState)fired.get("state")).getState());
  }
}
