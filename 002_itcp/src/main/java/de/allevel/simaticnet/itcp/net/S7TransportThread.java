package de.allevel.simaticnet.itcp.net;

import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.net.URL;

/**
	Class S7TransportThread is a internal class to provide
	a transport thread, that works on the S7TransportQueue items.
*/
public class S7TransportThread extends S7Transport implements Runnable {
	// monitor Level
	protected int s7ThreadLog = 0;
	protected int s7ThreadError = 1;

	/**
	 * Volatile because stop clears it from another thread while run's loop condition reads it on
	 * every pass.
	 */
	private volatile Thread thread;
	private CLMonitor mon = CLMonitor.getInstance();

	// start
	// -----------------------------------------------------------------
	
	/**
	 	Start transport thread.
	*/
	public void start() {
		// A second start is ignored. After stop clears the field, start can create a new thread.
		if (thread != null) {
			return;
		}
		thread = new Thread( this );
		thread.setName("S7Transport");
		thread.start();
	}
	
	// stop
	// -----------------------------------------------------------------
	
	/**
	 	Stop transport thread.
	*/
	public void stop( ) {
		Thread t;
		
		if (thread == null) {
			return;
		}
		t = thread;
		// Cleared before interrupting so the loop in run sees the change and exits. The join is
		// bounded to 1000 ms and ignores the caller's interruption.
		thread = null;
		t.interrupt();
		try {
			t.join(1000);
		} catch (InterruptedException e) {}
	}		
	// isAlive
	// -----------------------------------------------------------------

	/**
	 	Check if transport thread is still alive.
	 	@return true if transport thread is current active.
	*/
	public boolean isAlive() {
		// Reports only whether the field is set. It returns false right after stop, even while run
		// may still be finishing.
		if (thread == null) {
			return false;
		}
		return true;
	}
	
	// keepAlive
	// -----------------------------------------------------------------

	/**
		Does nothing for the transport thread.
	*/
	public void keepAlive() {
		// override inherited keepAlive() to avoid effects on transport thread
	}

	// run
	// -----------------------------------------------------------------
	
	/**
		Run method of transport thread.
	*/
	public void run() {
		Thread thisThread = Thread.currentThread();
		S7TransportQueue queue;
		S7TransportQItem item;
		S7TransportCallback caller;
		Object address;
		
		thisThread.setPriority(Thread.NORM_PRIORITY - 1);	// set priority lower than normal
		queue = S7TransportQueue.getInstance();
		while (thisThread == thread) {
			// The 100 ms poll makes the loop recheck the thread field regularly, so stop takes
			// effect even when the queue stays empty.
			if ((item = queue.getNext(100)) == null) {
				continue;							// wait for next queue item
			}
			// The item must carry an S7TransportCallback. A failed cast here is outside the try
			// and ends run.
			caller = (S7TransportCallback)item.getInstance();
			// Set before the try so the exception callback always has a destination.
			address = item.getAddress();
			try {						// open connection and go with request or initial get
										// close connection
				if (item.getURL() != null) {
					address = item.getURL();
					openConnection((URL)address);
				} else {
					address = item.getS7NetAddress();
					openConnection((S7NetAddress)address);
				}
				caller.doOnS7Connection(address, this);
				closeConnection();
			} catch (Exception ex) {
				mon.log(s7ThreadError, this, "run", "Exception occured: " + ex);
				caller.doOnS7Exception(address, ex);
			}
			try {
				// Runs after both success and failure, so the connection is closed even when
				// opening or the callback threw. Errors from this extra close are dropped.
				closeConnection();
			} catch (Exception ex) {}					// nothing to do or to log here
		}
	}
}
