package de.allevel.simaticnet.itcp.api;

/**
 * This class is to represent one event which is placed in a queue of
 * operation requests. It contains data for both the object to be called
 * and the operation code, which indicates which operation is to be performed.
 * For use only within package.
 *
 * @see S7Processing
 */
class S7ProcessingQItem
{
	/**
	 * Both fields are set once in the constructor and never changed. Each append call creates one
	 * item.
	 */
	private S7ProcessingCallback obj;
	private int opCode;

	/**
	 * Creates a new queue item with filled-in attributes.
	 *
	 * @param obj the object to be called
	 * @param opCode the operation code, which indicates which operation is to be performed
	 */
	public S7ProcessingQItem(S7ProcessingCallback obj, int opCode)
	{
		this.obj = obj;
		this.opCode = opCode;
	}

	/**
	 * Returns the object to be called.
	 *
	 * @return the object to be called
	 */
	public S7ProcessingCallback getObject()
	{
		return(obj);
	}

	/**
	 * Returns the operation code.
	 *
	 * @return the operation code
	 */
	public int getOpCode()
	{
		return(opCode);
	}
}
