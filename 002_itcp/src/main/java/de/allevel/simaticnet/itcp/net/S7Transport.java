package de.allevel.simaticnet.itcp.net;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.err.S7ConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * class for transporting an S7Payload over SIMATIC-NET
 * - setup SIMATIC-NET connection
 * - sending S7Payload
 * - receiving S7Payload
 * - closing SIMATIC-NET connection
 */
public class S7Transport implements S7TransportConnection {

	private static final boolean dumpMessage = true;
	
	/** language conversion facility */
	protected transient CLMessage international = CLMessage.getInstance();

	/** loglevels */
	protected int log = 1;

	/** monitoring facility */
	protected CLMonitor mon = CLMonitor.getInstance();

	/** net address for S7 connect */
	private S7NetAddress aS7NetAddress;

	/** url for S7 connect */
	private URL anURL; 

	private ITCommSys comm;

	private static Hashtable hostHash;

	/** 
	 *	redirect to S7TransportConnection
	 */
	public URL getURL() {
		return anURL;
	}

	/** 
	 * test url for connectivity
	 */
	private void testEchoURL(S7NetAddress aS7NetAddress) throws IOException,S7ConnectionException {

		// Probes the echo service URL with a text message; any reply counts as success, and only
		// then is the tunnel reported.
		openConnection(aS7NetAddress.toURL(S7NetAddress.S7SYS_ECHO));

		sendMessage("Testing the availability of the httptunnel!".getBytes());
		receiveMessage();

		closeConnection();
		CLMonitor.out.println(CLMessage.getString("USING_HTTP") + ": \"" + aS7NetAddress.getHost() + "\"");
	}
	/**
	 * open S7 connection
	 */
	public void openConnection(S7NetAddress aS7NetAddress) throws IOException,S7ConnectionException {
		this.aS7NetAddress = aS7NetAddress;
		
		// Cleared first so that a failing toURL() leaves no earlier peer behind.
		anURL = null;
				
		try {
			// Each handler rethrows the same exception type with the address appended, so callers
			// catching specific types still work; the original stack trace is not kept.
			openConnection(aS7NetAddress.toURL());
		} catch (NoRouteToHostException e) {
			throw new NoRouteToHostException(e.getMessage() + " (" + aS7NetAddress + ")");
		} catch (UnknownHostException e) {
			throw new UnknownHostException(e.getMessage() + " (" + aS7NetAddress + ")");
		} catch (ConnectException e) {
			throw new ConnectException(e.getMessage() + " (" + aS7NetAddress + ")");
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException(e.getMessage() + " (" + aS7NetAddress + ")");            
		}
	}

	/**
	 * open connection to the given url
	 */
	public void openConnection(URL anURL) throws IOException {
		this.anURL = anURL;
		// Each open creates a fresh ITURLConn. An earlier one is replaced here without being
		// closed; connect() closes it first.
		comm =  new ITURLConn();
		comm.openConnection(anURL);

	}

	/* (non-Javadoc)
	 * @see de.allevel.simaticnet.itcp.net.S7TransportConnection#closeConnection()
	 */
	public void closeConnection() {
		try {
			// Requires a preceding openConnection. Errors on close are ignored, so this never
			// throws.
			comm.closeConnection();
		} catch (IOException e) {
		}
	}

	/* (non-Javadoc)
	 * @see de.allevel.simaticnet.itcp.net.S7TransportConnection#sendMessage(byte[])
	 */
	public void sendMessage(byte[] aMessage) throws IOException,S7ConnectionException {
		// FileNotFoundException must be caught before its superclass IOException: it maps to an
		// unreachable device, everything else to a generic network error.
		try {
			comm.sendMessage(aMessage);
			
		} catch (FileNotFoundException e) {
			throw new S7ConnectionException(CLMessage.getString("NET_S7DEVICE_UNREACHABLE") + " (" + aS7NetAddress + ")");
		} catch (IOException e) {
			throw new IOException(CLMessage.getString("NET_EXCEPTION") + " (" + aS7NetAddress + ")");
		}
	}
	
	/* (non-Javadoc)
	 * @see de.allevel.simaticnet.itcp.net.S7TransportConnection#receiveMessage()
	 */
	public byte[] receiveMessage() throws IOException,S7ConnectionException {
		try {
			return( comm.receiveMessage());
			
		} catch (FileNotFoundException e) {
			// server not reachable ....
			throw new S7ConnectionException(CLMessage.getString("NET_S7DEVICE_UNREACHABLE") + " (" + aS7NetAddress + ")");
		} catch (IOException e) {
			// server not responding
			throw new IOException(CLMessage.getString("NET_EXCEPTION") + " (" + aS7NetAddress + ")");
		}	 
	}

  /* (non-Javadoc)
	 * @see de.allevel.simaticnet.itcp.net.S7TransportConnection#connect()
	 */
	public void connect() throws IOException, S7ConnectionException  {
		closeConnection();
		// Reopens the last URL, so an openConnection must have happened before.
		openConnection(anURL);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "S7Transport[" + aS7NetAddress + "]";
	}

}
