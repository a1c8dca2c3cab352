package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class CLTimer implements a timer as bean.<br>
 * If you have created a CLTimer and added an ActionListener,<br>
 * your actionPerformed() method will be called by the timer thread<br>
 * after the desired delay.<br>
 * The runMode decides in which environment the action triggers:<br>
 * design time, run time or always.<br>
 * <p>
 * The periodic call has a property "delay". <br>
 * 0 to 'n' miliseconds possible.<br>
 * The period of 0 ms stops the timer after one event. <br>
 */
public final class CLTimer extends Beans
  implements Runnable, Serializable {

  // period in miliseconds
  private int delayMS;
  private String timerName;

  // test whether the application is in designtime (RAD environment)
  // or the application is in runtime mode, can only modified
  // in the constructor
  private int runMode;

  // run modes
  public static final int MODE_STOP = 0;
  public static final int MODE_DESIGN_TIME = 1;
  public static final int MODE_RUN_TIME = 2;
  public static final int MODE_RUN = 10; // allways run

  // listeners, combined by the AWTEventMulticaster
  private transient ActionListener actionListener;

  // the timer Thread
  private transient volatile Thread thread;

  // language dependent messages
  private transient CLMessage international;

  // Logging object for single timer
  private static transient CLMonitor mon = CLMonitor.getInstance();

  // all created CLTimers are kept in a static Vector
  private static transient Vector allCLTimers;

  // a first in a program the banner will come up with first create
  // of an CLTimer
  private static transient boolean showBanner = true;

  // ---------------------------------------------------------------------------------

  private static final boolean debug = false;

  // ---------------------------------------------------------------------------------

  public CLTimer() {
    this(MODE_RUN_TIME, 5000);
  }

  public CLTimer(int runMode, int delayMS) {

    // creation is serialized by the API lock

    synchronized (S7Api.getApiLock()) {

      timerName = "";

      // take the languagefactory (for right msg run-time decision)
      international = CLMessage.getInstance();

      this.delayMS = delayMS;
      this.runMode = runMode;

      if (allCLTimers == null) {
	// creates a new vector only if nessesary
	allCLTimers = new Vector();
      }

      // and snuggles the CLTimer "permanently" into the allCLTimers vector
      allCLTimers.addElement(this); // puts in an Vector a referenz to this CLTimer

      // the welcome banner is shown once
      if (showBanner == true) {
	String vc = CLMessage.getString("CLTIMER_BEAN_BANNER") + " " + CLMonitor.BEAN_VERSION + " " + CLMonitor.BEAN_DATE + ", " +
	      CLMessage.getString("COPYRIGHT");
	CLMonitor.out.println(vc);
	showBanner = false;
      }

    }

    start();

  }

  // ---------------------------------------------------------------------------------

  public void setTimerName(String name) {
    timerName = name;
  }

  // ---------------------------------------------------------------------------------

  public String getTimerName() {
    if (timerName == null || timerName.equals("")) {
      // if no valid timer name creates an plain text default
      if (allCLTimers != null && international != null) {
	int no = allCLTimers.indexOf(this); // returns -1 by errors
	timerName = CLMessage.getString("CLTIMER") + "(" + (no + 1) + ")";
      }
      else {
	timerName = "";
      }
    }
    return timerName;
  }

  // ---------------------------------------------------------------------------------

  public synchronized void start() {
    if (thread != null) { // already running?
      return;
    }
    thread = new Thread(this);
    thread.start();
  }

  // ---------------------------------------------------------------------------------

  public synchronized void restart() {
    stop();
    start();
  }

  // ---------------------------------------------------------------------------------

  public synchronized void stop() {
    if (thread == null) { // not running ?
      return;
    }
    Thread tmpThread = thread;
    thread = null;
    tmpThread.interrupt();
    try {
      tmpThread.join(1000);
    } // wait finishing
    catch (InterruptedException ex) {
      // we have to care about Exceptions
    }
  }

  // ----------------------------------------------------------------------------------
  /**
   * implementation of run-method,<br>
   * will be called by the CLTimer thread<br>
   *
   * The behaviour is:<br>
   *        delay =  0 ms : the timer will generate only ONE TimerEvent, <br>
   *                        if you restart the timer the next action will be<br>
   *                        generated after the restart delay<br>
   *        delay >  0 ms : the timer will generate TimerEvents cyclic
   */
  public void run() {

    Thread thisThread = Thread.currentThread();

    while (thisThread == thread) {
      try {
	// notify of CLTimerEvent only, if there is an CLtimerListener
	// and action was ENABLED; read once, another thread may remove it meanwhile
	ActionListener listener = this.actionListener;

	if (listener != null) {

	  if ( ((isDesignTime() == true) && runMode == MODE_DESIGN_TIME) ||
	      ((isDesignTime() == false) && runMode == MODE_RUN_TIME) ||
	      (runMode == MODE_RUN)) {

	    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TimerEvent"));

	    // debug output
	    mon.log(CLMonitor.LOG_LEVEL, this, "run", CLMessage.getString("TIMER_EVENT") + " (" + delayMS + "ms)");
	  }
	  else {
	    // debug output
	    mon.log(CLMonitor.LOG_LEVEL, this, "run", "TimerEvent suppressed! (" + delayMS + "ms)");
	  }
	}
	else {
	  mon.log(CLMonitor.WARN_LEVEL, this, "run",
		"Timer wakes up (" + delayMS + "ms), but no one is interested in!");
	}
	// debug output
	mon.log(CLMonitor.LOG_LEVEL, this, "run", "Timer goes sleeping for about " + delayMS + "ms ...");
	Thread.sleep(delayMS);

      }
      catch (InterruptedException ex) {
	mon.log(CLMonitor.LOG_LEVEL, this, "run", "Timer interrupted by another thread!");
	return;
      }

      if (delayMS == 0) {
	stop(); // stop thread
      }
    }
    mon.log(CLMonitor.LOG_LEVEL, this, "run", "Thread stopped!");
  }

  // ---------------------------------------------------------------------------------

  public void addActionListener(ActionListener listener) {
    actionListener = AWTEventMulticaster.add(actionListener, listener);
    return;
  }

  // ---------------------------------------------------------------------------------

  public void removeActionListener(ActionListener listener) {
    actionListener = AWTEventMulticaster.remove(actionListener, listener);
    return;
  }

  // ---------------------------------------------------------------------------------

  public int getDelay() {
    return delayMS;
  }

  // ---------------------------------------------------------------------------------

  public void setDelay(int delay) {
    delayMS = delay;
    if (isDesignTime() == false) {
      restart();
    }
  }

  // ---------------------------------------------------------------------------------

  public synchronized void destroy(boolean removeFromAllCLTimers) {
    // the constructors add to the list under the API lock
    synchronized (S7Api.getApiLock()) {
      if (allCLTimers != null && removeFromAllCLTimers == true) {
	allCLTimers.removeElement(this);
	if (allCLTimers.isEmpty()) {
	  allCLTimers = null; // free object
	}
      }
    }
    stop(); // thread stoped
    international = null;
    timerName = null;
    actionListener = null;
    thread = null;
  }

  // --------------------------------------------------------------------------

  public static synchronized void destroyAll() {

    Vector timers;
    // taken under the API lock the constructors add under; a timer built meanwhile starts a new list
    synchronized (S7Api.getApiLock()) {
      timers = allCLTimers;
      allCLTimers = null; // remove Vector itself
    }
    if (timers != null) {
      Enumeration ee = timers.elements();
      CLTimer cltimer = null;
      while (ee.hasMoreElements()) {
	cltimer = (CLTimer) ee.nextElement();
	cltimer.destroy(false); // only destroy the contents, keep list structure
      }
      timers.removeAllElements(); // remove all CLTimer references from Vector
    }
    return;
  }

  // ---------------------------------------------------------------------------------
  // the finalize() only releases the referenced objects and stops the thread

  protected void finalize() throws Throwable {
    destroy(true);
  }

  // ---------------------------------------------------------------------------------

  public String toString() {
    return getTimerName() + "[" + delayMS + "ms]";
  }
}
