package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.err.S7ConnectionException;
import de.allevel.simaticnet.itcp.err.S7SystemException;
import de.allevel.simaticnet.itcp.net.S7NetAddress;
import de.allevel.simaticnet.itcp.net.S7PDU;
import de.allevel.simaticnet.itcp.net.S7TransportCallback;
import de.allevel.simaticnet.itcp.net.S7TransportConnection;
import de.allevel.simaticnet.itcp.net.S7TransportQueue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Binds one PLC variable to transport requests; the variables linked by chainedS7VariableSys
 * travel in one PBK request, and each of them receives its own slice of the reply.
 */
public final class S7VariableSys implements S7TransportCallback {
    private transient volatile boolean getSysCall;
    private transient volatile boolean putSysCall;
    private S7VariableSys chainedS7VariableSys;
    protected PropertyChangeSupport commonPCS = new PropertyChangeSupport(this);
    private transient S7NetAddress aS7NetAddress;
    private S7Data s7Data;

    private Object s7TempPutObject; // value to be written by the next processPut

    private transient CLMessage international;
    private transient CLMonitor mon;

    private int log;
    private int warn;
    private int error;

    public S7VariableSys() {
        super();
        this.s7Data = new S7Data();
        this.international = CLMessage.getInstance();
        this.mon = CLMonitor.getInstance();
        this.log = 1;
        this.warn = 2;
        this.error = 3;
    }

    /**
     * processGet a single variable.
     *
     * @see #doOnS7Exception
     * @see #doOnS7Connection
     * @see #processPut
     * @see #setS7Anypointer
     * @see #setAS7NetAddress
     * @see #setSymbolName
     * @see #getValue
     */
    public synchronized void processGet() throws S7SystemException {
        // The pending flag stops a second request for this variable from being queued;
        // doOnS7Connection or doOnS7Exception clears it.
        if (this.getSysCall) {
            // a request is still pending
            S7TransportQueue.keepAlive(); // reset watchdog
            return;
        }

        this.getSysCall = true;
        try {
            symbolName2Anypointer();
            // enqueue for service
            S7NetAddress s7na = (S7NetAddress) this.aS7NetAddress.clone(); // "this" object may be changed before this request
            // doOnS7Connection reads the service from this clone: 2 takes the read branch and 3
            // takes the write branch.
            s7na.setService(S7NetAddress.S7SYS_GET);
            S7TransportQueue queue = S7TransportQueue.getInstance();
            if (queue == null) { // shutting down
                return;
            }
            queue.append(this, s7na);
        } catch (S7SystemException se) {
            this.getSysCall = false;
            throw se;
        } catch (RuntimeException re) {
            this.getSysCall = false;
            throw re;
        }
    }

    /**
     * processPut a single variable, followed by a processGet.
     *
     * @see #doOnS7Exception
     * @see #doOnS7Connection
     * @see #processGet
     * @see #setValue
     * @see #setAS7NetAddress
     * @see #setSymbolName
     * @see #getValue
     */
    public synchronized void processPut() throws S7SystemException {
        // A null value is never sent, so a null cannot be written to the PLC.
        if (this.s7TempPutObject == null) {
            mon.log(this.warn, this, "processPut","no data!");
            return;
        }

        if (this.putSysCall) {
            mon.log(this.warn, this, "processPut","still pending!");
            S7TransportQueue.keepAlive(); // reset watchdog
            return;
        }
        this.putSysCall = true;
        try {
            symbolName2Anypointer();

            // enqueue for service
            S7NetAddress s7na = (S7NetAddress) this.aS7NetAddress.clone();// "this" may be changed before this request leaves the stack
            s7na.setService(S7NetAddress.S7SYS_PUT);
            S7TransportQueue queue = S7TransportQueue.getInstance();
            if (queue != null) { // if not shutting down
                queue.append(this, s7na);
                // the service will be executed in doOnS7Connection
            }

            // read always after a put
            processGet();

        } catch (S7SystemException se) {
            this.putSysCall = false;
            throw se;
        } catch (RuntimeException re) {
            this.putSysCall = false;
            throw re;
        }
    }

    /**
     * Please use this function if you want to work comfortable symbolically.
     *
     * @return String
     */
    public String getSymbolName() {
        return this.s7Data.getS7Anypointer().getSymbolName();
    }

    /**
     * Please use this function if you want to work comfortable symbolically.
     *
     * @param s the symbol name
     */
    public void setSymbolName(String s) {
        this.s7Data.getS7Anypointer().setSymbolName(s);
    }

    private void symbolName2Anypointer() throws S7SystemException {
        // Without a symbol name, the anypointer set through setS7Anypointer is used as it is.
        if  (!this.s7Data.getS7Anypointer().isSymbolNameSet()) return; // no processing

        String host = this.aS7NetAddress.getHost();
        if (host.equals(""))
            throw new S7ConnectionException(CLMessage.getString("EDIT_MISSING_HOST"));
        CPSymbolTable symTab = (CPSymbolTable) S7Symboltable.getInstance(this.aS7NetAddress).get(host);
        if (symTab == null) {
            throw new S7SystemException(CLMessage.getString("SYMTAB_READ_ERROR"));
        }
        String symbolname = this.s7Data.getS7Anypointer().getSymbolName();
        S7Anypointer anyPointer = symTab.getS7Anypointer(symbolname, this.aS7NetAddress);
        if (anyPointer == null) {
            throw new S7ConnectionException(CLMessage.getString("NOT_IN_SYMTAB")+" \"" + symbolname + "\"");
        }
        // The symbol is looked up again on every call, and the result replaces the anypointer held
        // in s7Data.
        this.s7Data.setS7Anypointer(anyPointer);
    }

    /**
     * Method from the interface <code>S7TransportCallback</code>.
     *
     * @param hookup   <code>Object</code>
     * @param connection <code>S7TransportConnection</code>
     */
    public void doOnS7Connection(Object hookup, S7TransportConnection connection) {
        S7NetAddress netAddress = (S7NetAddress) hookup;
        if (netAddress.getService() == S7NetAddress.S7SYS_PUT) {
            try {
                // The flag is cleared before sending so a new processPut can be queued meanwhile;
                // on failure it is set again for doOnS7Exception.
                this.putSysCall = false;
                // A symbol with a nonzero access right is refused before any message goes to the
                // PLC.
                if  (this.s7Data.getS7Anypointer().isSymbolNameSet() && (this.s7Data.getS7Anypointer().getAccessRight() != 0)) {
                    mon.log(this.warn, this, "doOnS7Connection", "No access right to PUT on this symbol!");
                    throw new IOException(CLMessage.getString("NO_RIGHTS_FOR_SERVICE")+" "+
                                          CLMessage.getString("SERVICE_WRITE_SYMBOL"));
                }

                S7PDU pdu = new S7PDU();
                byte[] myReq = buildChainedVarAddress(new byte[0]);
                // Each address item is 12 bytes: 18, 10, then the 10-byte anypointer. For example,
                // 3 chained variables give 36 bytes and an itemCount of 3.
                int itemCount = myReq.length / 12;
                pdu.setPBKRequest(S7PDU.SPS7_PUT, itemCount, myReq, buildChainedData(new byte[0]));
                connection.sendMessage(pdu.toByteArray());
                pdu.fromByteArray(connection.receiveMessage());
                pdu.checkPBKResponse(S7PDU.SPS7_PUT, itemCount);
                distributeChainedVarResponses(pdu.getData());
            } catch (Exception e) {
                this.putSysCall = true;  // set again so that doOnS7Exception reports the failed put
                doOnS7Exception(hookup, e);
            }

        } else if (netAddress.getService() == S7NetAddress.S7SYS_GET) {
            try {
                this.getSysCall = false;

                S7PDU pdu = new S7PDU();
                byte[] myReq = buildChainedVarAddress(new byte[0]);
                int itemCount = myReq.length / 12;
                pdu.setPBKRequest(S7PDU.SPS7_GET, itemCount, myReq, new byte[0]);
                connection.sendMessage(pdu.toByteArray());
                pdu.fromByteArray(connection.receiveMessage());
                pdu.checkPBKResponse(S7PDU.SPS7_GET, itemCount);
                distributeChainedVarData(pdu.getData());
            } catch (Exception e) {
                this.getSysCall = true;  // set again so that doOnS7Exception reports the failed get
                doOnS7Exception(hookup, e);
            }
        }
    }

    /**
     * Method from the interface <code>S7TransportCallback</code>.
     *
     * @param hookup <code>Object </code>
     * @param e      <code>Exception</code>
     */
    public void doOnS7Exception(Object hookup, Exception e) {
        // Both flags are checked because a write and its follow-up read may both be pending.
        if (this.putSysCall) {
            this.putSysCall = false; // allow a new trial
            mon.log(this.error, this, "doOnS7Exception:putSysCall", "FIRE PUT Exception: "+e+" from: "+this.aS7NetAddress);
            S7Variable.propertyChangeAll(new PropertyChangeEvent(this, "putException", "", CLMessage.getString("ERROR")));
        }

        if (this.getSysCall) {
            this.getSysCall = false; // allow a new trial
            mon.log(this.error, this, "doOnS7Exception:getSysCall", "FIRE GET Exception: "+e+" from: "+this.aS7NetAddress);
            S7Variable.propertyChangeAll(new PropertyChangeEvent(this, "getException", "", CLMessage.getString("ERROR")));
            // After a failed read, getValue returns null.
            this.s7Data.setObject(null);
        }

        // The chained variables shared the failed request, so each of them also resets its flags
        // and reports.
        if (this.chainedS7VariableSys != null) {
            this.chainedS7VariableSys.doOnS7Exception(hookup, e);
        }
    }

    public S7VariableSys getChainedS7VariableSys() {
        return this.chainedS7VariableSys;
    }


// properties

    /**
     * Sets the next S7VariableSys which is addressed in the PLC together with this one
     * in a single PUT/GET request.
     *
     * @param cv the next <code>S7VariableSys</code>
     */
    public void setChainedS7VariableSys(S7VariableSys cv) {
        this.chainedS7VariableSys = cv;
    }

    public S7NetAddress getS7NetAddress() {
        return this.aS7NetAddress;
    }

    public void setAS7NetAddress(S7NetAddress sn) {
        this.aS7NetAddress = sn;
    }

    public S7Anypointer getS7Anypointer() {
        return this.s7Data.getS7Anypointer();
    }

    public void setS7Anypointer(S7Anypointer sa) {
        this.s7Data.setS7Anypointer(sa);
    }

    /**
     * Builds the chained address buffer of all variables for a PBK multiple variable request.
     *
     * @see #buildChainedData
     */

    protected byte[] buildChainedVarAddress(byte[] ba) { // called in doOnS7Connection
        // Each variable appends its item to the bytes of the ones before it. The last one in the
        // chain returns the whole buffer, so the items are in chain order, matching the distribute
        // methods.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(ba, 0, ba.length);
        // recursive
        buf.write(18);
        buf.write(10); // remaining bytes
        ba = this.s7Data.getS7Anypointer().toPDUByteArray();
        buf.write(ba, 0, ba.length);
        if (this.chainedS7VariableSys != null) {
            return this.chainedS7VariableSys.buildChainedVarAddress(buf.toByteArray());
        } else {
            return buf.toByteArray();
        }
    }

    /**
     * Builds chained buffer for a PUT service
     *
     * @see #buildChainedVarAddress
     */

    protected byte[] buildChainedData(byte[] ba) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // From here until the next read, s7Data holds the value being written.
        this.s7Data.setObject(this.s7TempPutObject);
        byte[] bat = this.s7Data.getTransferData();
        // A null here makes the whole chain return null, because every earlier call returns the
        // result of its successor.
        if (bat == null) {
            return null;
        }
        buf.write(ba, 0, ba.length);
        // recursive
        buf.write(255);
        buf.write(this.s7Data.getS7Anypointer().getPDUDataType());
        int l = this.s7Data.getS7Anypointer().getPDUDataLength();
        buf.write((byte) ((short) l >> 8));
        buf.write((byte) ((short) l & 0x00FF));
        buf.write(bat, 0, this.s7Data.getS7Anypointer().getTransferByteLength());
        if (this.chainedS7VariableSys != null) {
            // pad one byte after an odd number of data bytes to keep the short orientation
            if ((this.s7Data.getS7Anypointer().getTransferByteLength() % 2) != 0) {
                buf.write(0x00);
            }
            return this.chainedS7VariableSys.buildChainedData(buf.toByteArray());
        } else {
            return buf.toByteArray();
        }

    }

    /**
     * The data body is distributed to the chained <code> S7VariableSys</code>,
     * in case of a single var, no change.
     * In case of failure the object of s7Data is set to null.
     *
     * @param ba the buffer read from the PLC formatted in a S7-like <code> byte</code> buffer.
     */

    protected void distributeChainedVarData(byte[] ba) {
        int retByte;
        int leng;
        ByteArrayInputStream buf = new ByteArrayInputStream(ba);
        // recursive
        retByte = buf.read();
        // skip the rest of the item header
        buf.read();
        buf.read();
        buf.read();
        // 255 marks a successful item. On any other code, only the 4 header bytes are consumed,
        // and the next variable starts reading right after them.
        if (retByte == 255) {
            leng = this.s7Data.getS7Anypointer().getTransferByteLength();
            byte[] bat = new byte[leng]; // only the data objects
            buf.read(bat, 0, leng);
            this.s7Data.setTransferData(bat);

            // Notify
            this.commonPCS.firePropertyChange("get", new byte[0], this.s7Data.getObject());  // 'new byte[0]' is the old, which is unknown!
            // Skips the pad byte after an odd-length item so the next item starts aligned.
            if ((leng % 2) != 0) {
                buf.read();
            }
        } else {
            mon.log(this.error, this, "distributeChainedVardata", "FIRE: GET response failed: "+
                                                                  S7PDU.accessResultString(retByte) + " from: "+this.aS7NetAddress+","+this.s7Data.getS7Anypointer());
            this.commonPCS.firePropertyChange("getException", "", "S7Error: " + S7PDU.accessResultString(retByte));
            this.s7Data.setObject(null);
        }

        // Bytes left over when there is no chained variable are ignored.
        if (buf.available() != 0) {
            if (this.chainedS7VariableSys != null) {
                byte[] newByte = new byte[buf.available()];
                buf.read(newByte, 0, buf.available());
                this.chainedS7VariableSys.distributeChainedVarData(newByte);
            }
        }
    }

    /**
     * The PUT responses are distributed to the chained <code> S7VariableSys</code>,
     * in case of a single var, no change.
     *
     * @param ba the response data of the PUT request
     */

    protected void distributeChainedVarResponses(byte[] ba) {
        int retByte;
        ByteArrayInputStream buf = new ByteArrayInputStream(ba);
        // recursive

        retByte = buf.read();
        mon.log(this.log, this, "distributeChainedVarResponses","FIRE PUT data: response: "+
                                                                S7PDU.accessResultString(retByte)+" from: "+this.aS7NetAddress+","+this.s7Data.getS7Anypointer());
        if (retByte == 255) {
            this.commonPCS.firePropertyChange("put", "", "OK");
        } else {
            this.commonPCS.firePropertyChange("putException", "", "S7Error: " + S7PDU.accessResultString(retByte));
        }
        if (buf.available() != 0) {
            if (this.chainedS7VariableSys != null) {
                byte[] newByte = new byte[buf.available()];
                buf.read(newByte, 0, buf.available());
                this.chainedS7VariableSys.distributeChainedVarResponses(newByte);
            }
        }
    }

    /**
     * Adds a <code>PropertyChangeListener</code> which is notified when put and get results are received.
     *
     * @param pvcl PropertyChangeListener
     *
     */
    public void addPropertyChangeListener(PropertyChangeListener pvcl) {
        this.commonPCS.addPropertyChangeListener(pvcl);
    }

    /**
     * Removes a <code>PropertyChangeListener</code>, the return of the CallBack for put and get when the data are received
     *
     *
     * @param pvcl PropertyChangeListener
     *
     */
    public void removePropertyChangeListener(PropertyChangeListener pvcl) {
        this.commonPCS.removePropertyChangeListener(pvcl);
    }

    /**
     * Sets the value to be written into the PLC by the next processPut.
     *
     * @param value   the Object of a proper Java Data Type
     *
     */
    public void setValue(Object value) {
        this.s7TempPutObject = value;
    }

    private Object getS7TempPutObject() {
        return this.s7TempPutObject;
    }

    /**
     * Returns the value last read from the PLC.
     *
     * @return the object held in s7Data, null after a failed read
     */
    public Object getValue() {
        return this.s7Data.getObject();
    }

    /**
     * Returns the data object as a byte array.
     *
     * @return the data object of s7Data as bytes
     */
    public byte[] getDataObjectAsByteArray() {
        return this.s7Data.getObjectAsByteArray();
    }

    /* ----------------------------------------------------------------
    ** Serializable  Interface
    ** ---------------------------------------------------------------- */

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        // The read side has to take these two objects in this same order. The transient fields,
        // including the net address and the pending flags, come back as Java defaults after
        // deserialization.
        s.writeObject(this.commonPCS);
        s.writeObject(this.s7Data);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        this.commonPCS = (PropertyChangeSupport) in.readObject();
        this.s7Data = (S7Data) in.readObject();
    }

    public String toString() {
        return "S7VariableSys[" + this.s7Data.getS7Anypointer() + "]";
    }

}
