package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.util.Vector;

/**
 * S7Processing is used to perform asynchronous requests off the caller/UI
 * thread. It is used by API class <code>S7Module</code> to retrieve
 * identification and state.
 */
public final class S7Processing extends Vector implements Runnable
{
	/**
	 * One shared queue and worker. The Vector itself holds the pending S7ProcessingQItem objects
	 * in FIFO order.
	 */
	static private S7Processing instance;

	/**
	 * Volatile so that run() sees terminate() clearing it; run() ends once it no longer matches
	 * its own thread.
	 */
	private volatile Thread thread;

	static final boolean debug = false;
	private static CLMonitor mon = CLMonitor.getInstance();
	/**
	 * Thread is assigned by getInstance method to prevent multiple threads
	 *
	 */
	private S7Processing()
	{
	}

   /**
	 * Synchronized access to the instance of S7Processing.
	 * Creates the instance and starts its thread on first call.
	 *
	 * @return static instance
	 */
	public synchronized static S7Processing getInstance()
	{
		if (instance == null) {
			instance = new S7Processing();
			// The thread is created and started only here, so each instance has at most one
			// worker.
			instance.thread = new Thread(instance);
			instance.thread.setName("S7Processing");
			instance.thread.start();
		}
		return(instance);
	}

   /**
	 * Synchronized termination of the instance of S7Processing.
	 * Discards queued items and stops the thread.
	 */
	public synchronized static void terminate()
	{
        if (instance == null) {
            return;
        }

		instance.removeAllElements();

		Thread thread    = instance.thread;
		// Cleared before the interrupt, so the worker's loop check fails once getItem returns.
		instance.thread  = null;
		thread.interrupt();
		try {
			// A callback still running may finish after this returns. A later getInstance starts a
			// new instance and thread.
			thread.join(1000); // wait max 1 sec for termination of the thread
		} catch (InterruptedException ex) {}

		instance = null;
	}

	/**
	 * This method adds a background job to the queue.
	 *
	 * The job calls obj.doOnS7Processing(opCode) from run().
	 *
	 * @param obj  a class which has implemented the interface S7ProcessingCallback.
	 * @param opCode  op code that indicates which operation has to be performed
	 * @see S7ProcessingCallback
	 */
	synchronized void append(S7ProcessingCallback obj, int opCode)
	{
		addElement(new S7ProcessingQItem(obj, opCode));
		notifyAll(); // signalize a work item to "run()" method, 
						// waiting for background jobs in "getItem" method
	}


	/**
	 * Synchronized read of the first queue item from {@link #run run()}.
	 *
	 * @return the item, or null if the thread was interrupted
	 */
	synchronized S7ProcessingQItem getItem()
	{
		while (size() == 0) {
			try {
				// While the queue is empty, only an interrupt ends this loop; the 250 ms timeout
				// just rechecks the size.
				wait(250);
			} catch (InterruptedException ex) {
				return(null);
			}
		}
		S7ProcessingQItem item = (S7ProcessingQItem) firstElement();
		removeElementAt(0);
		return(item);
	}
   /**
    * Processes the queued items until the instance is terminated by
    * calling doOnS7Processing with the op code of each item.
    */
   public void run()
   {
		Thread thread = Thread.currentThread();
		while (thread == this.thread) {
			// uses synchronized method S7Processing.getItem
			S7ProcessingQItem item = getItem();

			if (item != null) {
				// Callbacks of all modules run one after another on this thread. One that throws
				// is logged and does not end the thread.
				try {
					item.getObject().doOnS7Processing(item.getOpCode());
				} catch (RuntimeException e) {
					mon.log(CLMonitor.ERROR_LEVEL, null, "S7Processing.run", "Exception occured: " + e);
				}
			}
		}
   }
}
