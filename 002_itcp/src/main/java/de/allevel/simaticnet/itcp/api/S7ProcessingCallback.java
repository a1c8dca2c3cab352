package de.allevel.simaticnet.itcp.api;

/**
 * Implemented by classes which need an asynchronous call, using S7Processing.
 *
 * @see S7Processing
 */
interface S7ProcessingCallback
{
	/**
	 * Called on the S7Processing thread, not on the caller's thread.
	 */
	public void doOnS7Processing(int opCode);
}
