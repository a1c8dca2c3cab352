/*
 * Checks transport helpers in isolation. CLQueue hands out entries oldest first and gives null
 * when empty. Two S7NetAddress objects with the same host in a different case, and the same rack
 * and slot, act as one Hashtable key. ITURLConn throws IOException when the CP has no module at
 * the requested slot and can still reconnect afterwards.
 */
package de.allevel.simaticnet.itcp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.allevel.simaticnet.itcp.applets.CPTestCase;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import org.junit.Test;

public class TransportTest extends CPTestCase
{
  @Test
  public void queueHandsOutTheOldestFirst()
  {
    CLQueue queue = new CLQueue();
    queue.put("first");
    queue.put("second");
    assertEquals("first", queue.get());
    assertEquals("second", queue.get());
    assertNull(queue.get());
  }

  @Test
  public void equalAddressesFindTheSameEntry()
  {
    Hashtable devices = new Hashtable();
    devices.put(new S7NetAddress("PLC", 0, 2), "CPU");
    // The host is matched without regard to case, but a different slot must give no entry.
    assertEquals("CPU", devices.get(new S7NetAddress("plc", 0, 2)));
    assertNull(devices.get(new S7NetAddress("plc", 0, 3)));
  }

  @Test
  public void reconnectsAfterAnHttpError() throws Exception
  {
    ITURLConn connection = new ITURLConn();
    // The path holds rack 0 and slot 9, where the test expects no module, so receiveMessage must
    // throw IOException.
    connection.openConnection(new URL("http://localhost/__S7Sys/get/bin/rs/0/9/sps7"));
    connection.sendMessage(new byte[] { 0x32 });
    try {
      connection.receiveMessage();
      fail("no module at slot 9, yet an answer");
    }
    catch (IOException expected) {
    }
    // Passes only if reconnect does not throw after the failed exchange.
    connection.reconnect();
  }
}
