/*
 * Checks that a CLTimer keeps firing at its delay or fires just once for delay zero, that the
 * debug level set through S7Api decides what CLMonitor prints, and that S7Api.terminate stops both
 * timers and the S7Processing and S7Transport worker threads. One listener adds every ActionEvent
 * to a shared AtomicInteger. The tests read that count through waitFor or after a sleep. After
 * each test, tearDown puts the debug level back to ERROR_LEVEL and calls terminate, so no timer or
 * thread from one test adds events in the next.
 */
package de.allevel.simaticnet.itcp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.allevel.simaticnet.itcp.applets.CPTestCase.waitFor;

import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.net.S7TransportQueue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class TimerAndApiTest
{
  /**
   * JUnit 4 builds a new instance for each test method, so the count starts at zero in every test.
   */
  private final AtomicInteger events = new AtomicInteger();
  private final ActionListener counter = new ActionListener() {
    public void actionPerformed(ActionEvent e) { events.incrementAndGet(); }
  };

  @After
  public void tearDown()
  {
    // setDebugLevel is static, so without this reset the WARN_LEVEL set in the monitor test would
    // stay for the tests after it.
    S7Api.setDebugLevel(CLMonitor.ERROR_LEVEL);
    S7Api.terminate();
  }

  @Test
  public void timerFiresEveryDelay() throws Exception
  {
    CLTimer timer = new CLTimer(CLTimer.MODE_RUN_TIME, 5000);
    timer.addActionListener(counter);
    timer.setDelay(30);
    // Waits for at least three events, not exactly three, because how often a 30 delay fires
    // within the wait depends on scheduling.
    waitFor("three timer events", () -> events.get() >= 3);
  }

  @Test
  public void timerWithDelayZeroFiresOnce() throws Exception
  {
    CLTimer timer = new CLTimer(CLTimer.MODE_RUN_TIME, 5000);
    timer.addActionListener(counter);
    timer.setDelay(0);
    waitFor("the one event", () -> events.get() == 1);
    // The pause after the first event gives a repeated firing time to arrive, so the equality
    // below would catch a timer that keeps running at delay zero.
    Thread.sleep(200);
    assertEquals(1, events.get());
  }

  @Test
  public void debugLevelDecidesWhatTheMonitorPrints()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Output goes to a buffer until the finally block restores the real stream, even if a log call
    // throws.
    System.setOut(new PrintStream(printed, true));
    try {
      // At ERROR_LEVEL a WARN_LEVEL message must be dropped, and once the level is WARN_LEVEL the
      // same call must print.
      S7Api.setDebugLevel(CLMonitor.ERROR_LEVEL);
      CLMonitor.getInstance().log(CLMonitor.WARN_LEVEL, this, "test", "first warning");
      S7Api.setDebugLevel(CLMonitor.WARN_LEVEL);
      CLMonitor.getInstance().log(CLMonitor.WARN_LEVEL, this, "test", "second warning");
    }
    finally {
      System.setOut(out);
    }
    assertFalse(printed.toString().contains("first warning"));
    // Expected format: "Warning: [" followed by the source object's toString, "] ", the method
    // name, ": " and the message.
    assertTrue(printed.toString().contains("Warning: [" + this + "] test: second warning"));
  }

  @Test
  public void terminateStopsTimersAndWorkerThreads() throws Exception
  {
    CLTimer timer = new CLTimer(CLTimer.MODE_RUN_TIME, 5000);
    timer.addActionListener(counter);
    timer.setDelay(20);
    // Touching both singletons makes their worker threads exist before terminate, so the wait for
    // them to end checks something.
    S7Processing.getInstance();
    S7TransportQueue.getInstance();
    waitFor("a timer event", () -> events.get() >= 1);

    S7Api.terminate();

    waitFor("the worker threads to end", () -> !threadAlive("S7Processing") && !threadAlive("S7Transport"));
    // The count is taken once the threads are gone; if it still matches 100 ms later, the timer
    // has stopped as well.
    int stopped = events.get();
    Thread.sleep(100);
    assertEquals(stopped, events.get());
  }

  /**
   * Scans every live thread that getAllStackTraces reports and returns true if any of them has
   * exactly this name and is alive.
   */
  private static boolean threadAlive(String name)
  {
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t.getName().equals(name) && t.isAlive())
        return true;
    return false;
  }
}
