package de.allevel.simaticnet.itcp.net;

import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.net.URL;

/**
	Class S7TransportQueue is a singleton class providing an internal transport queue
	to add S7 connection requests. If the queue item is dequeued
	an internal transport thread using class S7TransportThread
	works on each item.
*/
public class S7TransportQueue {
	private transient CLQueue queue;
	/**
	 * Created lazily by getInstance and reset to null by terminate. A later getInstance then
	 * builds a fresh queue and thread.
	 */
	private static transient S7TransportQueue _instance = null;
	private transient S7TransportThread transportThread;
	private transient CLMonitor mon;
	// monitor Level
	protected int s7QueueLog = 1;

	// Constructor
	// -----------------------------------------------------------------
	
	/**
	 	Private constructor; queue and transport thread are set up by getInstance.
	*/
	private S7TransportQueue() {
		super();
	}

	// append multiple items (multiple IP/MPI addresses)
	// -----------------------------------------------------------------

	/**
		Add a new queue item to test connection. After test the thread's socket is closed.
		@param instance Caller's S7TransportCallback interface
		@param s7NetAddress Destination address
	*/
	public void append (Object instance, S7NetAddress s7NetAddress) {
		if (_instance != null) {
			_instance.transportThread.keepAlive();
		}
		S7TransportQItem item = new S7TransportQItem(instance, s7NetAddress);
		// Requires a live singleton. terminate sets queue to null, so appending through a
		// reference held from before terminate fails here.
		queue.put(item);
	}

	/**
		Add an internal queue item to test connection. After test the thread's socket is closed.
		@param instance Caller's S7TransportCallback interface
		@param url Destination URL
	*/
	public void append (Object instance, URL url) {
		if (_instance != null) {
			_instance.transportThread.keepAlive();
		}
		S7TransportQItem item = new S7TransportQItem(instance, url);
		queue.put(item);
	}

	// get items
	// -----------------------------------------------------------------
	
	/** 
		Get next S7 queue item included in internal transport queue
		without a timeout.
		@return S7TransportQItem object includes requests
	*/
	protected S7TransportQItem getNext () {
		return getNext(-1);
	}

	/** 
		Method to get next S7 queue item included in internal transport queue.
		Return null if queue is empty after timeout (in msec).
		@return S7TransportQItem object includes requests
		@param timeout for queue operation
	*/
	protected S7TransportQItem getNext (long timeout) {
		// The cast holds because append only ever puts S7TransportQItem objects. A null return
		// means nothing arrived before the timeout.
		return (S7TransportQItem)this.queue.get(timeout);
	}

	// getInstance
	// -----------------------------------------------------------------
	
	/**
	 	Singleton to get S7TransportQueue object with running transport thread.
	 	Queue and transport thread are auto-started, if not done before.
	*/
	public static S7TransportQueue getInstance() {
		if (_instance == null) {
			// _instance must be assigned before the thread starts. S7TransportThread.run calls
			// getInstance itself and would otherwise build a second queue and thread.
			_instance = new S7TransportQueue();
			_instance.mon = CLMonitor.getInstance();
			// The queue exists before start, so the thread's first getNext finds it.
			_instance.queue = new CLQueue();
			_instance.transportThread = new S7TransportThread();
			_instance.transportThread.start();
		}
		if (_instance != null) {
			// S7TransportThread.keepAlive is empty, so these forwarded calls currently have no
			// effect.
			_instance.transportThread.keepAlive();
		}
		return _instance;
	}
	
	// terminate
	// -----------------------------------------------------------------
	
	/**
	 	Singleton to terminate S7TransportQueue stops transport queue and
	 	transport thread. Use this method only if no transport operations 
	 	are needed anymore.
	*/
	public static synchronized void terminate() {
		if (_instance == null) {
			return;
		}
		_instance.queue.removeAllElements();
		_instance.queue = null;
		// stop waits at most 1000 ms, so the transport thread may still be finishing an item after
		// terminate returns.
		_instance.transportThread.stop();
		_instance.transportThread = null;
		_instance.mon = null;
		_instance = null;
	}
	// keepAlive
	// -----------------------------------------------------------------
	
	/**
		Singleton to forward a keepAlive call to the transport thread,
		if the queue is set up.
	*/
	public static void keepAlive() {
		if (_instance != null) {
			_instance.transportThread.keepAlive();
		}
	}
	// kill
	// -----------------------------------------------------------------
	
	/**
		Method to force immediate termination of queue and transport thread.
		Use this method only if no transport operations are needed anymore.
	*/
	public void kill() {
		// Delegates to the static terminate, so it tears down the shared singleton, not just this
		// reference.
		terminate();
	}	
}
