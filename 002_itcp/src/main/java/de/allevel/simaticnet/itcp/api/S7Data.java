package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 *
 * This class implements some methods which help you to convert between Java objects and the byte format.<br>
 * The conversion depends on the data type and the repetition factor of the
 * associated <code>S7Anypointer</code>.
 * <p>The Java object is stored internally in byte format.</p>
 * <p>You can set Java object data with <code>S7Data.setObject(Object obj)</code>
 * and retrieve it again as Java object using <code>S7Data.getObject()</code>.</p>
 * <p>There are also methods for using the data in the format of a byte array,
 * such as <code>S7Data.getObjectAsByteArray()</code>.</p>
 */
public final class S7Data implements Serializable {

    /*
     * Variables / Constants
     */

    /**
     * all general properties of an S7 anytype pointer,
     * including dataType, attributes, repetition factor,
     * DB number, Address as bit/byte number
     * @serial
     */
    private S7Anypointer s7Anypointer;


    /**
     * the transfer data in byte array format.
     */
    private transient byte[] s7Data;


    protected transient CLMonitor mon = CLMonitor.getInstance();
    protected transient CLMessage international = CLMessage.getInstance();

    /**
     * Severity levels passed as the first argument to mon.log.
     */
    private int log   = 1;
    private int warn  = 2;
    private int error = 3;

    private final static boolean debug = false;

    /*
     * the code
     */

    /**
     * Sets an object as new value for the internal transfer data.
     * <p>The data is stored in byte format internally, according to the
     * data type and repetition factor of the S7Anypointer.</p>
     * <p>A null object clears the transfer data.</p>
     *
     * @param obj the object which will set as new value
     * @exception NumberFormatException if parameter invalid or out of range
     * @see #getObject
     * @see S7Anypointer
     */
    public void setObject(Object obj) throws NumberFormatException{
        // Clearing first means any failed conversion, including a logged IOException, leaves no
        // transfer data rather than the old value.
        s7Data = null;

        if (obj == null){
            return;
        }

        String dataType = S7Anypointer.getTypeString(s7Anypointer.getDataType());

        try{
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            Object2Stream(bout,obj,s7Anypointer.getDataType(),s7Anypointer.getRepFactor());
            s7Data = bout.toByteArray();
        }
        catch (IOException ioe) {
            mon.log(error,this,"setObject",ioe+"");
        }
        catch (ClassCastException cce) {
            // This is raised when obj has the wrong shape for the type, for example a String where
            // a byte[] or Object[] is cast.
            throw new NumberFormatException(dataType+": "+obj);
        }
        catch (NumberFormatException nfe) {
            if (nfe.getMessage() != null){
                // The detail of the inner exception replaces the object in the message, for
                // example the range text or the array-length text.
                obj = nfe.getMessage();
            }
            throw new NumberFormatException(dataType+": "+obj);
        }
    }

    /**
     * Returns the transfer data converted to a Java object according to the
     * data type and repetition factor of the S7Anypointer.
     * <p>Returns null if transferData is undefined or the conversion failed.</p>
     *
     * @return the current data in accurate type and format
     * @see #setObject
     * @see S7Anypointer
     */
    public Object getObject(){

        Object ret = null;
        if (s7Data==null) {return null;}

        try {
            ret = Stream2Object(new ByteArrayInputStream(s7Data),
            s7Anypointer.getDataType(),s7Anypointer.getRepFactor());
        }
        catch(Exception e) {
            // Any failure, such as a stream shorter than the type needs, is logged and yields
            // null.
            mon.log(error,this,"getObject",e+"");
        }
        return ret;
    }

    /**
     * Returns the transfer data in the byte arrangement used in the S7 system.
     * <p> Returns null if the transfer data is undefined</p>
     *
     * @return current data as byte array
     * @see #setTransferData
     */
    protected byte[] getTransferData(){
        // Returns the stored array itself, so changes made by the caller alter this object's data.
        return s7Data;
    }

    /**
     * Helper function to store a new data value to the transfer data (byte array)
     * of this S7Data.
     *
     * @param transferData is the new data for updating the transferData
     * @see #getTransferData
     */
    protected void setTransferData(byte[] transferData){
        this.s7Data = transferData;
    }

    /**
     * Get the S7 type dependent properties.
     * @return the anytypePointer
     */
    public S7Anypointer getS7Anypointer(){
        return s7Anypointer;
    }


    /**
     * Set the S7 type dependent properties.
     * @param value  new anyPointer value
     */
    public void setS7Anypointer(S7Anypointer value){
        this.s7Anypointer = value;
    }



    /**
     * Reads endian conform unsigned int from DataInputstream.
     * @param dis the data stream to read from
     * @exception java.io.IOException at any IO-Error
     * @return       unsigned value
     */
    private long readUnsignedInt(DataInputStream dis)throws IOException{
        // Example: bytes FF FF FF FE read as int -2, and masking gives 4294967294.
        return (long) dis.readInt() & 0xffffffffL;
    }

    /**
     * Reads the given number of bytes from the stream as a byte array.
     * @param countBytes  the number of bytes to read from stream
     * @param dis  the data input stream from which to read
     * @return the read-in data as byte array
     * @exception java.io.IOException io-error while reading from stream
     */
    private byte[] readS7ObjectAsByteArray(DataInputStream dis,int countBytes) throws IOException{
        byte data[] = new byte[countBytes];
        // readFully throws EOFException if fewer than countBytes remain.
        dis.readFully(data);
        return data;
    }

    /**
     * Writes a byte array of the expected length to the stream.
     * @param dos the data output stream to write to
     * @param countBytes  the expected number of bytes
     * @param objDataByteArray  the byte data to be written to stream
     * @exception java.io.IOException io-error while writing to stream
     * @exception NumberFormatException if the array length differs from countBytes
     */
    private void writeS7ObjectAsByteArray(DataOutputStream dos,int countBytes,byte[] objDataByteArray)
    throws IOException{
        String errorText = "";
        // The length must match exactly; for example, with 2 bytes per element and repFactor 3
        // only a 6-byte array is accepted.
        if (countBytes != objDataByteArray.length){
            errorText = "array length invalid, expected: "+countBytes+" actual: "+objDataByteArray.length;
            throw new NumberFormatException(errorText);
        }
        dos.write(objDataByteArray);
    }

    /**
     * Helper function to convert s7data into a object.
     * @param is       the InputStream
     * @param type the s7 data type
     * @param varCnt the value specifies the number of variables.
     * @exception java.io.IOException io-error while converting from stream
     * @return the corresponding Java object
     */
    private Object Stream2Object(InputStream is,int type,int varCnt) throws IOException{
        DataInputStream dis = new DataInputStream (is);

        // A repetition factor of 0 yields null with a warning for every type.
        if ( varCnt==0 ){
            mon.log(warn,this,"Stream2Object","varCnt=" + varCnt);
            return null;
        }

        // All multi-byte values are big-endian, as DataInputStream reads them.
        switch (s7Anypointer.getDataType()) {
            case S7Anypointer.S7_BOOL:
                if (varCnt==1) {
                    // Any nonzero byte reads as true. More than one element returns null, matching
                    // Object2Stream, which writes nothing in that case.
                    return new Boolean((dis.readUnsignedByte()==0)?false:true );
                }
                // boolean arrays are not supported
                return null;

            case S7Anypointer.S7_BYTE:
                if(varCnt==1){
                    // Each element is one unsigned byte, 0..255.
                    return new Integer((dis.readUnsignedByte())&0xFF);
                }
                int[] ret_byte = new int[varCnt];
                for (int i =0 ; i<varCnt ; i++ ){
                    ret_byte[i] = (dis.readUnsignedByte())&0xFF;
                }
                return ret_byte;

            case S7Anypointer.S7_CHAR:
                if(varCnt==1){
                    return new Character((char)(dis.readUnsignedByte()));
                }
                char[] ret_char = new char[varCnt];
                for (int i =0;i<ret_char.length;i++){
                    ret_char[i]= (char)(dis.readUnsignedByte());
                }
                return ret_char;

            case S7Anypointer.S7_WORD:
                if(varCnt==1){
                    // Each element is an unsigned 16-bit value, 0..65535, held in an int.
                    return new Integer((dis.readUnsignedShort())&0xFFFF);
                }
                int[] ret_word = new int[varCnt];
                for (int i =0 ; i<varCnt ; i++ ){
                    ret_word[i] = (dis.readUnsignedShort())&0xFFFF;
                }
                return ret_word;

            case S7Anypointer.S7_INT:
                if (varCnt==1){
                    // Signed 16-bit value, sign-extended; for example, FF FF gives -1.
                    return new Integer(dis.readShort());
                }
                int[] ret_int = new int[varCnt];
                for (int i =0 ; i<varCnt ; i++ ){
                    ret_int[i] = dis.readShort();
                }
                return ret_int;

            case S7Anypointer.S7_DWORD:
                if (varCnt==1) {
                    // Unsigned 32-bit value held in a long, 0..4294967295.
                    return new Long(readUnsignedInt(dis));
                }
                long lRet[] = new long[varCnt];
                for (int i =0 ; i<varCnt ; i++ ) {
                    lRet[i] = readUnsignedInt(dis);
                }
                return lRet;

            case S7Anypointer.S7_DINT:
                if (varCnt==1) {
                    // Signed 32-bit value widened to long.
                    return new Long(dis.readInt());
                }
                lRet = new long[varCnt];
                for (int i =0 ; i<varCnt ; i++ ) {
                    lRet[i] = dis.readInt();
                }
                return lRet;

            case S7Anypointer.S7_REAL:
                if (varCnt==1) {
                    return new Float(dis.readFloat());
                }
                float[] fRet = new float[varCnt];
                for (int i =0 ; i<varCnt ; i++ ) {
                    fRet[i] = dis.readFloat();
                }
                return fRet;

            case S7Anypointer.S7_DATE:
                if (varCnt==1) {
                    return new Integer(dis.readUnsignedShort());
                }
                int[] iRet = new int[varCnt];
                for (int i =0 ; i<varCnt ; i++ ) {
                    iRet[i] = dis.readUnsignedShort();
                }
                return iRet;


            case S7Anypointer.S7_TIMEOFDAY:
                if (varCnt==1) {
                    return new Long(readUnsignedInt(dis));
                }
                lRet = new long[varCnt];
                for (int i =0 ; i<varCnt ; i++ ) {
                    lRet[i] = readUnsignedInt(dis);
                }
                return lRet;

            case S7Anypointer.S7_TIME:
                if (varCnt==1) {
                    return new Long(dis.readInt());
                }
                lRet = new long[varCnt];
                for (int i =0 ; i<varCnt ; i++ ) {
                    lRet[i] = dis.readInt();
                }
                return lRet;

            case S7Anypointer.S7_S5TIME:
                // Raw bytes, 2 per element, returned without conversion.
                return readS7ObjectAsByteArray(dis,2*varCnt);

            case S7Anypointer.S7_DATEANDTIME:
                // Raw bytes, 8 per element.
                return readS7ObjectAsByteArray(dis,8*varCnt);

            case S7Anypointer.S7_STRING:
                // this was a String
                /* S7 String Format:
                 * byte1: maxlen
                 * byte2: actual length
                 * byte3-maxlen: byte-Data eg. ASCII chars
                 */
                int maxlen = dis.readUnsignedByte();
                int actualLength = dis.readUnsignedByte();
                // After the two header bytes, exactly maxlen bytes must remain, and the actual
                // length may not exceed maxlen. Example: 05 03 'a' 'b' 'c' x x gives "abc".
                if ((actualLength <= maxlen) && (dis.available() == maxlen)){
                    byte[] data = new byte[maxlen];
                    dis.readFully(data);
                    // Only the first actualLength bytes become the string, decoded with the
                    // platform default charset.
                    return new String(data,0,actualLength);
                }
                else{
                    throw new IOException(CLMessage.getString("STRING_LENGTH_INVALID"));
                }

            case S7Anypointer.S7_COUNTER:
                return readS7ObjectAsByteArray(dis,2*varCnt);

            case S7Anypointer.S7_TIMER:
                return readS7ObjectAsByteArray(dis,2*varCnt);

            default:
                break;
        }
        // Unknown types read as null, whereas Object2Stream throws for them.
        return null;
    }


    /**
     * Helper function to convert object into objData byte array.
     * @param os the OutputStream
     * @param obj  the object to write
     * @param dataType the S7Anypointer datatype
     * @param repFactor the value specifies the number of variables.
     * @throws java.io.IOException in case of error at writing to stream
     */
    private void Object2Stream(OutputStream os,Object obj,int dataType,int repFactor) throws IOException{
        DataOutputStream dos = new DataOutputStream(os);

        mon.log(log,this,"Object2Stream","obj "+obj);

        switch (s7Anypointer.getDataType()) {
            case S7Anypointer.S7_BOOL:
                // only a single boolean value is written
                if(repFactor != 1){return;}
                if (obj instanceof String){
                    if (((String)obj).trim().equalsIgnoreCase("false")){
                        dos.writeByte(0);
                        return;
                    }
                    if (((String)obj).trim().equalsIgnoreCase("true")){
                        dos.writeByte(1);
                        return;
                    }
                }
                // Only "true"/"false" Strings are matched by name; anything else must decode to 0
                // or 1.
                int bo = Integer.decode(obj.toString().toLowerCase()).intValue();
                if ( (bo != 0) && (bo != 1) ){
                    throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": "+bo);
                }
                dos.writeByte(bo);
                return;

            case S7Anypointer.S7_BYTE:
                for (int j =0;j <repFactor;j++){
                    int i;
                    // A primitive array is indexed directly. Otherwise obj is itself the value
                    // when repFactor is 1, or must be an Object[] with one entry per element.
                    if (obj instanceof int[]){
                        i = ((int[])obj)[j];
                    }
                    else {
                        Object integerObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal; for
                        // example, "0x1f" gives 31 and "010" gives 8.
                        i = Integer.decode(integerObj.toString().toLowerCase()).intValue();
                    }
                    if ( (i < 0) || (i > 0xFF) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + i);
                    }
                    dos.writeByte(i);
                }
                return;

            case S7Anypointer.S7_CHAR:
                for (int j =0;j <repFactor;j++){
                    char ch;
                    if (obj instanceof char[]){
                        ch = ((char[])obj)[j];
                    }
                    else {
                        Object charObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        // Only the first character of the text is used.
                        ch = charObj.toString().charAt(0);
                    }
                    if ( (ch < 0) || (ch > 0xFF) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + ch);
                    }
                    dos.writeByte((int) ch);

                }
                return;

            case S7Anypointer.S7_WORD:
                for (int j =0;j <repFactor;j++){
                    int i;
                    if (obj instanceof int[]){
                        i = ((int[])obj)[j];
                    }
                    else {
                        Object integerObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        i = Integer.decode(integerObj.toString().toLowerCase()).intValue();
                    }
                    if ( (i < 0) || (i > 0xFFFF) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + i);
                    }
                    // writeShort writes the low 16 bits; the range check above keeps the value
                    // within them.
                    dos.writeShort(i);
                }
                return;

            case S7Anypointer.S7_INT:
                for (int j =0;j <repFactor;j++){
                    int i;
                    if (obj instanceof int[]){
                        i = ((int[])obj)[j];
                    }
                    else {
                        Object integerObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        i = Integer.decode(integerObj.toString().toLowerCase()).intValue();
                    }
                    if ( (i < -0x8000) || (i > 0x7FFF) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + i);
                    }
                    dos.writeShort(i);
                }
                return;

            case S7Anypointer.S7_DWORD:
                for (int j =0;j <repFactor;j++){
                    long l;
                    if (obj instanceof long[]){
                        l = ((long[])obj)[j];
                    }
                    else {
                        Object longObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        // Long.valueOf accepts decimal only, unlike the Integer.decode cases.
                        l = Long.valueOf(longObj.toString().toLowerCase()).longValue();
                    }
                    if ( (l < 0) || (l > 0xFFFFFFFFL) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + l);
                    }
                    // The cast keeps the low 32 bits; for example, 4294967295 becomes -1 and is
                    // written as FF FF FF FF.
                    int b = (int)l;
                    dos.writeInt(b);
                }
                return;

            case S7Anypointer.S7_DINT:
                for (int j =0;j <repFactor;j++){
                    long l;
                    if (obj instanceof long[]){
                        l = ((long[])obj)[j];
                    }
                    else {
                        Object longObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        l = Long.valueOf(longObj.toString().toLowerCase()).longValue();
                    }
                    // Accepts -2147483648..2147483647.
                    if ( (l < -0x80000000L) || (l > 0x7FFFFFFFL) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + l);
                    }
                    int b = (int)l;
                    dos.writeInt(b);
                }
                return;

            case S7Anypointer.S7_REAL:
                for (int j =0;j <repFactor;j++){
                    float f;
                    if (obj instanceof float[]){
                        f = ((float[])obj)[j];
                    }
                    else {
                        Object floatObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        f = Float.valueOf(floatObj.toString().toLowerCase()).floatValue();
                    }
                    boolean RANGE_OK = true; // assume true unless proven otherwise
                    // Nonzero values closer to zero than 1.175495E-38 are rejected, and zero is
                    // accepted. Text such as "1e39" parses to Infinity and fails the upper bound.
                    if ((f > 0) && (f < 1.175495E-38)){
                        RANGE_OK = false;
                    } else if ((f < 0) && (f > -1.175495E-38)) {
                        RANGE_OK = false;
                    } else if (f > 3.402823E+38){
                        RANGE_OK = false;
                    } else if (f < -3.402823E+38){
                        RANGE_OK = false;
                    }

                    // NaN fails every comparison above and is therefore written.
                    if (RANGE_OK){
                        dos.writeFloat(f);
                    }
                    else{
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + f);
                    }
                }
                return;

            case S7Anypointer.S7_DATE:
                for (int j =0;j <repFactor;j++){
                    int i;
                    if (obj instanceof int[]){
                        i = ((int[])obj)[j];
                    }
                    else {
                        Object integerObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        i = Integer.decode(integerObj.toString().toLowerCase()).intValue();
                    }

                    if ( (i < 0) || (i > 0xFFFF) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + i);
                    }
                    dos.writeShort(i);
                }
                return;

            case S7Anypointer.S7_TIMEOFDAY:
                for (int j =0;j <repFactor;j++){
                    long l;
                    if (obj instanceof long[]){
                        l = ((long[])obj)[j];
                    }
                    else {
                        Object longObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        l = Long.valueOf(longObj.toString().toLowerCase()).longValue();
                    }
                    if ( (l < 0) || (l > 0xFFFFFFFFL) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + l);
                    }
                    int b = (int)l;
                    dos.writeInt(b);
                }
                return;

            case S7Anypointer.S7_TIME:
                for (int j =0;j <repFactor;j++){
                    long l;
                    if (obj instanceof long[]){
                        l = ((long[])obj)[j];
                    }
                    else {
                        Object longObj = (repFactor != 1 ? ((Object[])obj)[j] : obj);
                        l = Long.valueOf(longObj.toString().toLowerCase()).longValue();
                    }
                    if ( (l < -0x80000000L) || (l > 0x7FFFFFFFL) ){
                        throw new NumberFormatException(CLMessage.getString("OUT_OF_RANGE")+": " + l);
                    }
                    int b = (int)l;
                    dos.writeInt(b);
                }
                return;

            case S7Anypointer.S7_S5TIME:
                // this code write a byte Array in the s7 format
                writeS7ObjectAsByteArray(dos,2*repFactor,(byte[]) obj);
                return;

            case S7Anypointer.S7_DATEANDTIME:
                // this code write a byte Array in the s7 format
                writeS7ObjectAsByteArray(dos,8*repFactor,(byte[]) obj);
                return;

            case S7Anypointer.S7_STRING:
                // this was a String
                /* S7 String Format:
                 * byte1: maxlen
                 * byte2: actual length
                 * byte3-maxlen: byte-Data eg. ASCII chars
                 */
                String objStr = (String) obj;
                int actualLength = objStr.getBytes().length;
                // The repetition factor is the maximum string length in bytes.
                if (actualLength > s7Anypointer.getRepFactor()){
                    throw new NumberFormatException(CLMessage.getString("STRING_LENGTH_INVALID")+objStr);
                }
                // pad with '0' characters up to the maximum length
                while (objStr.getBytes().length < s7Anypointer.getRepFactor()){
                    objStr = objStr +"0";
                }
                // now the objStr has maxlen-length and contains running zeros at the end
                dos.writeByte(objStr.getBytes().length);
                dos.writeByte(actualLength);
                // The bytes come from the platform default charset.
                dos.write(objStr.getBytes());
                return;

            case S7Anypointer.S7_COUNTER:
                // this code write a byte Array in the s7 format
                writeS7ObjectAsByteArray(dos,2*repFactor,(byte[]) obj);
                return;

            case S7Anypointer.S7_TIMER:
                // this code write a byte Array in the s7 format
                writeS7ObjectAsByteArray(dos,2*repFactor,(byte[]) obj);
                return;

            default:
                // setObject adds the type name to this message.
                throw new NumberFormatException(CLMessage.getString("S7_TYPE_UNKNOWN"));
        }
    }

    /**
     * This method allows explicit and direct access to the data in
     * byte format.
     * @return  the converted data
     * @see     #setObject
     * @see     #getObject
     */
    public byte[] getObjectAsByteArray(){

        if (s7Data == null) {
            return null;
        }

        if (s7Anypointer.getDataType() == 19){
            // S7 string: return the characters only
            return ((String)getObject()).getBytes();
        }
        int bitLength = s7Anypointer.getS7TypeBitLength(s7Anypointer.getDataType());
        int byteLength = bitLength;
        if (bitLength != 1){ // no bool
            // A 1-bit type is kept as 1 byte; other lengths become bytes, for example 32 bits
            // becomes 4.
            byteLength = bitLength/8;
        }

        if (s7Anypointer.getRepFactor() == 1 && byteLength !=0){
            // return byte/bool length of one element only
            byte[] oneObjData = new byte[byteLength];
            // Copies the first element only; arraycopy throws if the stored data is shorter.
            System.arraycopy(s7Data,0,oneObjData,0,byteLength);
            return oneObjData;
        }
        int varCnt = s7Anypointer.getRepFactor();
        // A factor below 1 or a zero-length type yields null.
        if (varCnt <1 || byteLength ==0){
            return null;
        }

        // more than one element - return byte length of the element list
        byte[] objData = new byte[varCnt*byteLength];
        // Example: repFactor 3 with 2-byte elements copies 6 bytes.
        System.arraycopy(s7Data,0,objData,0,varCnt*byteLength);
        return objData;
    }

    /**
     * Special readObject-Method which reads the anypointer
     * after the default fields.
     * @param in the input stream
     * @exception java.lang.ClassNotFoundException if class could not be de-serialized
     * @exception java.io.IOException io-error while de-serializing
     */
    private void readObject (ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // s7Data is transient and is not written, so after deserialization there is no transfer
        // data until it is set. This read order must mirror writeObject: default fields first,
        // then the anypointer.
        s7Anypointer = (S7Anypointer) in.readObject();
        mon = CLMonitor.getInstance();
        international = CLMessage.getInstance();
    }

    /**
     * Special writeObject-Method which writes the anypointer
     * after the default fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The order here must match readObject.
        out.defaultWriteObject();
        out.writeObject(s7Anypointer);


    }
}
