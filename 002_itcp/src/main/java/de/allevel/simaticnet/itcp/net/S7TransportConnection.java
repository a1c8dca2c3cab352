package de.allevel.simaticnet.itcp.net;

import de.allevel.simaticnet.itcp.err.S7ConnectionException;

import java.io.IOException;
import java.net.URL;

/**
 * interface class for transporting an S7Payload.
 * - setup connection
 * - sending S7Payload
 * - receiving S7Payload
 * - closing connection
 */
public interface S7TransportConnection {

	/** 
	 * get current network mapping 
	 *
	 * @return peer url
	 */
	public URL getURL();

	/** 
	 * close socket connection
	 *
	 * @exception IOException closing connection failed
	 */
	public abstract void closeConnection() throws IOException;

	/**
	 * send message
	 *
	 * @param aMessage message as byte array to send
	 * @exception IOException communication failed
	 * @exception S7ConnectionException communication failed
	 */
	public abstract void sendMessage(byte[] aMessage) throws IOException,
					S7ConnectionException;

	/**
	 * receive message
	 *
	 * @return message as byte array of received message
	 * @exception IOException communication failed
	 * @exception S7ConnectionException communication failed
	 */
	public abstract byte[] receiveMessage() throws IOException, S7ConnectionException;

	/**
	 * reestablish socket connection
	 *
	 * @exception IOException opening connection failed
	 * @exception S7ConnectionException connection failed
	 */
	public abstract void connect() throws IOException, S7ConnectionException;

	/**
	 * get string representation of s7 connection
	 */
	public abstract String toString();

}
