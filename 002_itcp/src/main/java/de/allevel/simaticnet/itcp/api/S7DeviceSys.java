package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.err.S7ConnectionException;
import de.allevel.simaticnet.itcp.net.S7NetAddress;
import de.allevel.simaticnet.itcp.net.S7PDU;
import de.allevel.simaticnet.itcp.net.S7Transport;
import de.allevel.simaticnet.itcp.net.S7TransportCallback;
import de.allevel.simaticnet.itcp.net.S7TransportConnection;
import de.allevel.simaticnet.itcp.net.S7TransportQueue;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Common S7 Api generic funtions for all S7 Devices.
 * This class is only implementing the generic funtions
 * for one targetAddress. 
 * 
 */
public class S7DeviceSys implements S7TransportCallback, Serializable
{
    
  /**
   * To prevent several calls from the S7 Api
   * (modifiers must be "transient" to prevent  
   * serializing problems)
   */
  private transient boolean identSysCall = false;
  /**
   * There is one flag per request kind. A second call while a request of that kind is pending only
   * logs and keeps the queue alive.
   */
  private transient boolean stateSysCall = false;
  private transient boolean itSDBSysCall = false;
  /**
   * A non-null value means a domain upload is pending; the array is the name to upload.
   */
  private transient byte[] domainNameSysCall;

  /**
   * Last read module state
   */
  private transient S7ModuleState s7ModuleState;

  /**
   * Base connection object to the CP
   */
  private transient S7Transport aS7Transport;

  /**
   * Request object that will be send.
   */
  private transient S7PDU aS7PDU;

  /**
   * Transport queue
   */
  private transient S7TransportQueue aS7TransportQueue;

  /**
   * Local identification string
   */
  private transient String identification;

  /**
   * Target node of the syscall
   */
  private transient S7NetAddress aS7NetAddress;

  /**
   * Logger instance
   */
  private transient CLMonitor mon;

  /**
   * Log levels
   */
  protected int log = 1;
  protected int warn = 2;
  protected int error = 3;

  /**
   * Throwing debug mode
   */
  private final static boolean debug = false;

  /**
   * Listeners for identification, state and domain data changes.
   */
  protected PropertyChangeSupport commonPCS = new PropertyChangeSupport(this);

  /**
   * Create this instance
   */
  public S7DeviceSys()
  {
    // logging
    mon=CLMonitor.getInstance();

    // create current module state
    s7ModuleState = new S7ModuleState();
    s7ModuleState.setState(S7ModuleState.STATE_UNKNOWN);
  }
    
  /**
   * Get module state of the current selected
   * target machine.
   * (Needs a valid identification string,
   * if not available the identification request is called first)
   */
  public synchronized void processState()
  {
    // Check for running processes!
    if (stateSysCall)
      {
	mon.log(warn, this, "processState", "still pending!");
	S7TransportQueue.keepAlive();

	return;
      }
    else
      stateSysCall = true;

    // Reset the pending flag if the queue throws a RuntimeException.
    try
      {
	// needs a valid identification
	if ((getIdentification() == null) || (getIdentification().length() == 0))
	  processIdent();

	S7TransportQueue q = S7TransportQueue.getInstance();

	// no queue available
	if (q == null)
	  {
	    stateSysCall = false;
	    return;
	  }

	aS7NetAddress.setService(S7NetAddress.S7SYS_GET);

	// enqueue
	q.append(this,aS7NetAddress);
      }
    catch (RuntimeException e)
      {
	// Reset syscall!
	stateSysCall = false;
	// The exception is rethrown after the flag is cleared, so a later call is not rejected as
	// still pending.
	throw e;
      }
  }

  /**
   * Get identification of the target by using the selected S7NetAddress object.
   */
  public synchronized void processIdent()
  {
    // Check for running processes!
    if (identSysCall)
      {
	mon.log(warn, this, "processIdent", "still pending!");
	S7TransportQueue.keepAlive();

	return;
      }
    else
      identSysCall = true;

    // Reset the pending flag if the queue throws a RuntimeException.
    try
      {
	S7TransportQueue q = S7TransportQueue.getInstance();

	// no queue available
	if (q == null)
	  {
	    identSysCall = false;
	    return;
	  }

	aS7NetAddress.setService(S7NetAddress.S7SYS_GET);

	// enqueue
	q.append(this,aS7NetAddress);
      } 
    catch (RuntimeException e)
      {
	// Reset syscall!
	identSysCall = false;
	throw e;
      }
  }

  /**
   * Get a domain data by the given domainName.
   */
  public synchronized void processDomain(byte[] domainName)
  {
    // Check for running processes!
    if (domainNameSysCall != null)
      {
	mon.log(warn, this, "processDomain", "still pending!");
	S7TransportQueue.keepAlive();
	return;
      }
    else
      domainNameSysCall = domainName;

    // Reset the pending domain if the queue throws a RuntimeException.
    try
      {
	S7TransportQueue q = S7TransportQueue.getInstance();

	// no queue available
	if (q == null)
	  {
	    domainNameSysCall = null;
	    return;
	  }

	aS7NetAddress.setService(S7NetAddress.S7SYS_GET);

	// enqueue
	q.append(this,aS7NetAddress);
      }
    catch (RuntimeException e)
      {
	domainNameSysCall = null;
	throw e;
      }
  }

  /**
   * Get the ITSDB by using the given S7NetAddress object.
   */
  public synchronized void processITSDB()
  {
    // Check for running processes!
    if (itSDBSysCall)
      {
	mon.log(warn, this, "processITSDB", "still pending!");
	S7TransportQueue.keepAlive();

	return;
      }
    else
      itSDBSysCall = true;

    // Reset the pending flag if the queue throws a RuntimeException.
    try
      {
	S7TransportQueue q = S7TransportQueue.getInstance();

	// no queue available
	if (q == null)
	  {
	    itSDBSysCall = false;
	    return;
	  }

	// Unlike the other three requests, the ITSDB request selects service 1, and its reply is read
	// from a URL connection.
	aS7NetAddress.setService(S7NetAddress.S7SYS_ITSDB);

	// enqueue
	q.append(this,aS7NetAddress);
      }
    catch (RuntimeException e)
      {
	itSDBSysCall = false;
	throw e;
      }
  }

  /**
   * Perform the pending request on the given connection.
   */
  public synchronized void doOnS7Connection(Object onerInst, S7TransportConnection s7TransportConnection)
  {
    // fresh instance
    S7PDU aS7PDU = new S7PDU();

    // Only one pending request is served per call, in the order ITSDB, identification, state,
    // domain. Identification comes before state, so a state request queued after an implicit
    // processIdent gets the fresh identification.
    if (itSDBSysCall)
      {
	try
	  {
	    itSDBSysCall = false;
	    // check for URL connection
	    if (s7TransportConnection.getURL() == null)
	      throw new IOException("ITSDB not from an URL connection!?");

	    setDomainData(s7TransportConnection.receiveMessage());
	  }
	catch (Exception e)
	  {
	    // The ITSDB flag is already cleared, so the failure goes through the domain branch of
	    // doOnS7Exception. domainNameSysCall is set to the ITSDB name, then fired there as
	    // domainDataException and cleared.
	    mon.log(error, this, "doOnS7Connection", "itSDBSysCall throws exception: "+e);

	    // report the failure as domain exception
	    domainNameSysCall = "ITSDB".getBytes();

	    doOnS7Exception(onerInst, e);
	  }
      }
    else
      if (identSysCall)
	{
	  try
	    {
	      // The flag is cleared before the exchange. On failure it is set again, so
	      // doOnS7Exception sees it, clears it and fires an empty identification.
	      identSysCall = false;
	      aS7PDU.setSZLRequest(S7PDU.szlIdentId,S7PDU.szlIdentDevice,(byte)0);
	      s7TransportConnection.sendMessage(aS7PDU.toByteArray());
	      aS7PDU.fromByteArray(s7TransportConnection.receiveMessage());
	      aS7PDU.rewindSZLBlock();
	      byte[] szlData = aS7PDU.getNextSZLBlock();

	      // This takes 19 bytes from offset 2 of the first SZL block. A shorter block throws and
	      // is handled as a failed identification. The bytes are decoded with the platform default
	      // charset.
	      byte[] data = new byte[19];
	      System.arraycopy(
			       szlData,
			       2,
			       data,0,19);
	      // set
	      setIdentification(new String(data));
	    }
	  catch (Exception e)
	    {
	      // mark as pending so doOnS7Exception resets it
	      identSysCall = true;

	      doOnS7Exception(onerInst,e);
	    }
	}
      else
	if (stateSysCall)
	  {
	    try
	      {
		stateSysCall = false;
		s7ModuleState = new S7ModuleState();
		s7ModuleState.setIdentification(getIdentification());

		aS7PDU.setSZLRequest(
				     S7PDU.szlStatusId,S7PDU.szlStatusIndex,(byte)0);
		s7TransportConnection.sendMessage(aS7PDU.toByteArray());
		aS7PDU.fromByteArray(s7TransportConnection.receiveMessage());
		aS7PDU.rewindSZLBlock();
		byte[] szlData = aS7PDU.getNextSZLBlock();

		s7ModuleState.setState(szlData[3] & 15);
	      } 
	    catch (Exception e)
	      {
		// mark as pending so doOnS7Exception resets it
		stateSysCall = true;

		doOnS7Exception(onerInst,e);
		// doOnS7Exception has already published a failure state. Returning here skips the LED
		// query and a second publication.
		return;
	      }

	    // LED info
	    try
	      {
		// Any failure of the LED query is ignored, and the state is then published without LED
		// data.
		s7TransportConnection.connect(); // can re-use the connection

		aS7PDU.setSZLRequest(
				     (short) 25,
				     (short) 0,(byte)0);

		s7TransportConnection.sendMessage(aS7PDU.toByteArray());
		aS7PDU.fromByteArray(s7TransportConnection.receiveMessage());
		aS7PDU.rewindSZLBlock();
		s7ModuleState.setLedPdu(aS7PDU);
	      }
	    catch (Exception e)
	      {
		// LED info is optional
	      }

	    setS7ModuleState(s7ModuleState);
	  }
	else
	  if (domainNameSysCall != null)
	    {
	      byte[] domainData = null;

	      try
		{
		  // domainNameSysCall stays set on failure, so doOnS7Exception reports and clears it. A
		  // domain the CP rejects yields null, which is still fired as domainData.
		  domainData = uploadDomain(s7TransportConnection, domainNameSysCall);
		}
	      catch (Exception e)
		{
		  doOnS7Exception(onerInst, e);
		  return;
		}

	      // request done
	      domainNameSysCall = null;
		    
	      setDomainData(domainData);
	    }
		
    return;
  }

  /**
   * Exception handling for Layer 7 S7 communication.
   */
  public synchronized void doOnS7Exception(Object onerInst, Exception e)
  {
    mon.log(error, this, "doOnS7Exception", "Exception: "+e);

    if (identSysCall)
      {
	// reset failure in any case
	identSysCall = false;

	setIdentification("");
      }

    if (stateSysCall)
      {
	// reset failure in any case
	stateSysCall = false;

	// connection failure or undefined state
	s7ModuleState = new S7ModuleState();
	// -2 marks a connection failure, and -1 marks any other failure.
	if (e instanceof S7ConnectionException)
	  s7ModuleState.setState(S7ModuleState.STATE_S7NET_ERR);
	else
	  s7ModuleState.setState(S7ModuleState.STATE_NET_ERR);

	setS7ModuleState(s7ModuleState);
      }

    // Exception
    if (domainNameSysCall != null)
      {
	// reset failure flag
	domainNameSysCall = null;

	mon.log(error, this, "doOnS7Exception", "domainNameCall throws domain exception: "+e+" from: "+aS7NetAddress);
	// The old value is a fresh empty array, never equal to the new value, so the event is always
	// fired.
	commonPCS.firePropertyChange("domainDataException", new byte[0], e);
      }

    // ITSDB Exception
    if (itSDBSysCall)
      {
	// reset failure flag
	itSDBSysCall = false;
	    
	mon.log(error, this, "doOnS7Exception", "itSDBCall throws domain exception: "+e+" from: "+aS7NetAddress);
	commonPCS.firePropertyChange("domainDataException", new byte[0], e);
      }
  }

  /**
   * (Last Ident String)
   */
  public String getIdentification() { return identification; }

  /**
   * Update the ident from the current targetAddress and fire it to the listeners.
   *
   * @param identification the new identification string.
   * @see de.allevel.simaticnet.itcp.api.S7Module#getIdentification getIdentification
   */
  public void setIdentification(String identification)
  {
    mon.log(log, this, "setIdentification", "FIRE: IDENT old: "+this.identification+" new: "+identification+" from: "+aS7NetAddress);
    // The event is fired before the field is updated, so a listener calling getIdentification
    // during it still sees the old value. The old value is null, so an unchanged identification is
    // fired as well.
    commonPCS.firePropertyChange("Sys_identification", null, identification);

    this.identification=identification;
  }

  /**
   * Get the state of a module instance at the time of
   * the call.
   */
  public S7ModuleState getS7ModuleState()
  {
    return s7ModuleState;
  }

  /**
   * Set the state of a module and fire it to the listeners.
   */
  public void setS7ModuleState(
			       S7ModuleState s7ModuleState)
  {
    mon.log(log, this, "setS7ModuleState", "FIRE STATE: old: "+this.s7ModuleState+" new: "+s7ModuleState+" from: "+aS7NetAddress);
    // As in setIdentification, the event is fired first and the field changes afterwards.
    commonPCS.firePropertyChange("Sys_state", null, s7ModuleState);
    this.s7ModuleState=s7ModuleState;
  }

  public S7NetAddress getS7NetAddress() { return aS7NetAddress; }

  public void setS7NetAddress(S7NetAddress aS7NetAddress) 
  {
    this.aS7NetAddress = aS7NetAddress;
  }

  /**
   * Upload a domain data from the current S7 connection.
   */
  protected byte[] uploadDomain(S7TransportConnection s7TransportConnection, byte[] domainName) 
    throws IOException, S7ConnectionException
  {
    // Used to read out the data
    S7PDU aS7PDU;
    // Sum of the block counters
    long nextSampleDomain;
    // Number of uploaded blocks
    int doneCounter;
    // Upload id parameter
    byte[] value;
	
    doneCounter = 0;
    nextSampleDomain = 0;
    ByteArrayOutputStream samplesStream = new ByteArrayOutputStream();
    ByteArrayOutputStream domainRequestStream = new ByteArrayOutputStream();
    // The request parameter is six zero bytes, one length byte, then the name. write(int) keeps
    // only the low 8 bits, so the name must be at most 255 bytes; a length of 300 would be sent as
    // 44.
    domainRequestStream.write(0);
    domainRequestStream.write(0);
    domainRequestStream.write(0);
    domainRequestStream.write(0);
    domainRequestStream.write(0);
    domainRequestStream.write(0);
    // Name length
    domainRequestStream.write(domainName.length);
    // Name    
    domainRequestStream.write(domainName, 0, domainName.length);
    byte[] loadFilesparams = domainRequestStream.toByteArray();
    aS7PDU = new S7PDU();
    aS7PDU.setVar(1, 29, 0, loadFilesparams, new byte[0]);
    s7TransportConnection.sendMessage(aS7PDU.toByteArray());
    aS7PDU.fromByteArray(s7TransportConnection.receiveMessage());
	
    try
      {
	aS7PDU.checkUDResponse();
      }
    catch (IOException e)
      {
	// domain not available: no data
	mon.log(error, this, "uploadDomain", "response on domain "+new String(domainName)+": "+e);
	// A rejected upload start does not throw to the caller; it returns null.
	return null;
      }

    // check length before copying the parameter
    if (aS7PDU.getParam().length < 8)
      throw new IOException("response from CP too short: "+aS7PDU.getParam().length+ " bytes only");

    // attention: byte [0] in the parameter is SESSION ID
    //            byte [1] is NEXT_IN_CHAIN,
    //                     this is the relevant information.
    value = new byte[6];
    // This relies on the 8-byte minimum checked above. Bytes 2..7 of the reply become the
    // parameter reused by every block request and by the end request.
    for (int x = 0; x <= 5; x++)
      value[x] = aS7PDU.getParam()[x+2];

    // At least one block is always fetched. The loop ends when byte 1 of the reply parameter is 0.
    do
      {
	value[0] = 0x00;

	aS7PDU.setVar(1, 30, 0, value, new byte[0]);

	s7TransportConnection.sendMessage(aS7PDU.toByteArray());
	aS7PDU.fromByteArray(s7TransportConnection.receiveMessage());

	aS7PDU.checkUDResponse();

	// Each data reply must hold at least 4 bytes. Those 4 are skipped and the rest appended. The
	// first two form a count with a signed high byte and an unsigned low byte, so 0x01 0x2C adds
	// 300.
	byte[] responseData = aS7PDU.getData();
	// Copy data
	samplesStream.write(responseData, 4, responseData.length - 4);
	// Next sample number
	nextSampleDomain += (long) (((responseData[0]) << 8)+(responseData[1]<0 ? (short)responseData[1]+256
							      : (short)responseData[1]));

        doneCounter++;
		
      }
    // Next in chain = 0: last partial block
    while (aS7PDU.getParam()[1] != 0);

    // end the upload
    aS7PDU.setVar(1, 31, 0, value, new byte[0]);
    s7TransportConnection.sendMessage(aS7PDU.toByteArray());
    aS7PDU.fromByteArray(s7TransportConnection.receiveMessage());
    aS7PDU.checkUDResponse();

    // return the collected domain data
    return samplesStream.toByteArray();
  }

  /**
   * Add a property change listener to get informed when the data, in the specified 
   * Device has been read and converted.
   * @param pcl the PropertyChange listener that handles the change
   */
  public void addPropertyChangeListener(PropertyChangeListener pcl) 
  { 
    commonPCS.addPropertyChangeListener(pcl);
  }

  /**
   * Remove the property change listener.
   * @param pcl the PropertyChange listener to be removed
   */
  public void removePropertyChangeListener(PropertyChangeListener pcl)
  { 
    commonPCS.removePropertyChangeListener(pcl);
  }
    
  /**
   * Internal helper method to notify the listeners of the read domain data
   * via the commonPCS.
   * @param domainData Collected domain samples.
   */
  public void setDomainData(byte[] domainData)
  {
    int readDataLength = 0;
    if (domainData != null)
      readDataLength = domainData.length;

    // The fresh empty old value makes the event fire even when the data is null.
    commonPCS.firePropertyChange("domainData", new byte[0], domainData);    
  }

  /**
   * Read the serialized fields and the property change support.
   */
  private void readObject(ObjectInputStream s)
    throws ClassNotFoundException, IOException
  {
    // PCS       
    s.defaultReadObject();
    // This must mirror writeObject: the object read after the default fields is the listener
    // support written there. The transient flags, state and address are not restored; the
    // monitor is fetched again.
    commonPCS = (PropertyChangeSupport)s.readObject();
    mon = CLMonitor.getInstance();
  }

  /**
   * Write the serialized fields and the property change support.
   */
  private void writeObject(ObjectOutputStream s)  throws IOException
  {
    // PCS
    s.defaultWriteObject();
    s.writeObject(commonPCS);
  }

  public String toString()
  {
    return "S7DeviceSys"
      + "[" + getS7NetAddress().getHost()
      + ":" + getS7NetAddress().getPort() + "]"
      + "[R=" + getS7NetAddress().getRack()
      + ",S=" + getS7NetAddress().getSlot() + "]";
  }
    
}
