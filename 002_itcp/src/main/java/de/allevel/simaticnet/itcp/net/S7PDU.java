package de.allevel.simaticnet.itcp.net;

import de.allevel.simaticnet.itcp.err.CLByte;
import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * a class representing a SIMATIC-Net Protocol Data Unit 
 */
public class S7PDU {

	public static final String S7PDU_DEC_ERR = "S7PDU: invalid pdu";
	public static final String S7PDU_HEADER_ERR  = "S7PDU: invalid header section";
	public static final String S7PDU_PARAM_ERR = "S7PDU: invalid param section";
	public static final String S7PDU_DATA_ERR = "S7PDU: invalid data section";
	public static final String S7PDU_AVAIL_ERR = "S7PDU: S7 request failed";
	public static final String S7PDU_SZL_ERR = "S7PDU: SZL protocol error";
	public static final String S7PDU_BLOCK_ERR = "S7PDU: S7 block access error";

	/**
	 * Shared by every instance and advanced by each setVar. The check methods compare the reply
	 * with its current value, so no other request may be built between a request and the check of
	 * its response. Values are cut to 16 bits, so 32768 goes out as bytes 0x80 0x00.
	 */
	private static int pduRef = 2069;
	
	private byte[] header,param,data;
	
	public static final byte ROSCTR_AmQ = (byte)0x01; 
	protected static final byte ROSCTR_QoZ = (byte)0x02; 
	protected static final byte ROSCTR_QmZ = (byte)0x03; 
	protected static final byte ROSCTR_AoQ = (byte)0x07; 
	protected static final byte SPS7_OPEN_CONNECTION = (byte)0xf0;
	protected static final byte SPS7_MESSAGE = (byte)0x00; 
	
	public static final byte SPS7_GET = (byte)0x04; 
	public static final byte SPS7_PUT = (byte)0x05;

	public static final byte SPS7_UPLOAD_DO_START = (byte)0x1d;
	public static final byte SPS7_UPLOAD_DO = (byte)0x1e;
	public static final byte SPS7_UPLOAD_DO_END = (byte)0x1f;
	
	protected static final short MAX_AMQ_CALLING = 1;
	protected static final short MAX_AMQ_CALLED = 1;
	protected static final short MAX_PDU_SIZE = 240;
	
	private static final byte DE2_KL_TIS = 1;
	private static final byte DE2_KL_BUB = 2;
	private static final byte DE2_KL_OVS = 3;
	private static final byte DE2_KL_DIAG = 4;
	
	public static final String DOMAIN_OB           = "8";
	public static final String DOMAIN_DB           = "A";
	public static final String DOMAIN_SDB          = "B";
	public static final String DOMAIN_FC           = "C";
	public static final String DOMAIN_SFC          = "D";
	public static final String DOMAIN_FB           = "E";
	public static final String DOMAIN_SFB          = "F";

	public static final String DOMAIN_A1_WHOLE              = "_";
	public static final String DOMAIN_A1_INTERFACE_DESCRIPTION = "$";
	public static final String DOMAIN_A2_ACTIVE = "A";
	public static final String DOMAIN_A2_PASSIVE = "P";
	public static final String DOMAIN_A2_BOTH = "B";
		
	/** loglevels */
	protected int log = 1;
	protected int warn = 2;
	protected int error = 3;

	public static final short szlIdentId = 0x0111;
	public static final short szlIdentDevice = (short)   0x01;
	public static final short szlIdentFirmware = (short) 0x07;
	public static final short szlIdentHardware = (short) 0x06;

	public static final short szlStatusId = 0x0424;
	public static final short szlStatusIndex = 0x0000;

	private CLMonitor mon = CLMonitor.getInstance();
	private static CLMessage international = CLMessage.getInstance();

	private int szlBlockActual,szlBlockLength,szlBlockCount;
	
	
	
	public S7PDU() {
		header = new byte[0];
		param = new byte[0];
		data = new byte[0];
	}

	private void setHeader(byte[] aHeader) {
		// Bytes 6 to 9 are refreshed from the current param and data, so both must be assigned
		// before the header is set, or toByteArray would emit stale lengths.
		aHeader[6] = (byte)((short)param.length >> 8);  
		aHeader[7] = (byte)((short)param.length & 255);
		aHeader[8] = (byte)((short)data.length >> 8);
		aHeader[9] = (byte)((short)data.length & 255);
		header = aHeader;
	}

	private void setParam(byte[] aParam) {
		param = aParam;
	}

	/** 
	 * set parameter section
	 *
	 * @param function s7 function call
	 * @param aParam parameter section
	 */
	private void setParam(int function,byte[] aParam) {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		bstream.write(function);
		bstream.write(aParam,0,aParam.length);
        param = bstream.toByteArray();
	}

	/** 
	 * set data
	 *
	 * @param aData s7 data to be set 
	 */
	private void setData(byte[] aData) {
		data = aData;
	}
	
	/** 
	 * get data
	 * 
	 * @return data section ofs7 pdu
	 */
	public byte[] getData() {
    	return data;
	}

	private int getPduRef() {
		return (short) pduRef;
	}

	private int getNextPduRef() {
		return (short) ++pduRef;
	}

	/** 
	 * transfer to byte array
	 * 
	 * @return byte array containing the pdu
	 */
    public byte[] toByteArray() {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();

		bstream.write(header,0,header.length);

		bstream.write(param,0,param.length);

		bstream.write(data,0,data.length);

        return bstream.toByteArray();
    }

	/** 
	 * decode S7 PDU from byte array
	 *
	 * @param a byte array containing the S7 PDU
	 * @exception IOException PDU decoding failed
	 */
 public void fromByteArray(byte[] a) throws IOException {
		ByteArrayInputStream bstream = new ByteArrayInputStream(a);
		int hsize,tsize,p;
		int dsize;
		int psize;

		tsize = a.length;
		if (tsize < 10) {
			throw new IOException(S7PDU_DEC_ERR);       
		}
		// Response types carry two extra header bytes, error class and code, so their header is 12
		// bytes instead of 10.
		if ((a[1] == ROSCTR_QmZ) || (a[1] == ROSCTR_QoZ)) {
			hsize = 12;
		} else {
			   hsize = 10;
		}
		header = new byte[hsize];
		bstream.read(header,0,hsize);
		tsize -= hsize;
		
		// retrieving parameter size
		p = a[6]; 
		// Java bytes are signed; adding 256 yields the unsigned value. Both length fields are
		// big-endian, e.g. bytes 0x01 0x02 give 258.
		if (p < 0) {
			p += 256;
		}
		psize = p << 8;
		p = a[7]; 
		if (p < 0) {
			p += 256;
		}
		psize += p;		
		
		// retrieving data size section
		p = a[8]; 
		if (p < 0) {
			p += 256;
		}
		dsize = p << 8;
		p = a[9]; 
		if (p < 0) {
			p += 256;
		}
		dsize += p;

		// fill param section
		if (tsize < psize) {
			throw new IOException(S7PDU_DEC_ERR);       			
		}
		param = new byte[psize];
		bstream.read(param,0,psize);

		tsize -= psize;
		if (tsize < dsize) {
			throw new IOException(S7PDU_DEC_ERR);       			
		}
		data = new byte[dsize];
		bstream.read(data,0,dsize);
		// Any bytes left after the data section are not read.
		tsize -= dsize;

 }
 
	private byte[] buildHeader(int rosctr,int pduref,int msgClass,int msgCode) {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(12);

		bstream.write((byte)0x32);
		bstream.write((byte)rosctr);
		bstream.write((byte)0x00);
		bstream.write((byte)0x00);
		// Written big-endian, high byte first; the two length fields below follow the same order.
		bstream.write((byte)((short)pduref >> 8));  
		bstream.write((byte)((short)pduref & 255));
		bstream.write((byte)((short)param.length >> 8));  
		bstream.write((byte)((short)param.length & 255));
		bstream.write((byte)((short)data.length >> 8)); 
		bstream.write((byte)((short)data.length & 255));

		/*
		 * in case of a response <rosctr != ROSCTR_AoQ> the 
		 * request identification has to be attached
		 */
		if (rosctr == ROSCTR_QoZ || rosctr == ROSCTR_QmZ) {
			bstream.write((byte)msgClass); 
			bstream.write((byte)msgCode); 
		}
        return bstream.toByteArray();
	}

	/**
	 * check error field of response header
	 * local function called from checkHeader
	 *
	 * @param errorClass class of error
	 * @param errorCode code of error
	 * @exception IOException PDU check failed
	 */
	public void checkHeaderError(byte errorClass, byte errorCode) throws IOException {
		String msg = "";
		// Signed bytes are mapped to 0..255 so the cases can use literals such as 0x81.
		int eclass = ((int)errorClass < 0) ? ((int)errorClass + 256) : (int)errorClass;
		int ecode = ((int)errorCode < 0) ? ((int)errorCode + 256) : (int)errorCode;

		if ((eclass == 0x00) && (ecode == 0x00)) {
			return;
		}
		switch(eclass) {
		case 0x81:
			switch(ecode) {
			case 0x04:
				msg = " context invalid";
				break;
			case 0x0b:
			case 0x0c:
			default:
			}
			break;
		case 0x84:
			switch(ecode) {
			case 0x04:
				msg = " fatal error";
				break;
			default:
			}
			break;
		case 0x85:
			switch(ecode) {
			case 0x00:
				msg = " invalid PDU size";
				break;
			case 0x81:
			default:
			}
			break;
		case 0xd2:// OVS
			switch(ecode) {
			case 0x01:
				msg = " -> OVS: block name syntax error";
				break;
			case 0x04:
				msg = " context invalid";
				break;
			case 0x09:
				msg = " -> OVS: block not available";
				break;
			case 0x10:
				msg = " -> OVS: block number too large";
				break;
			default:
				break;
			}
			break;
		case 0xd4:// Diag
			switch(ecode) {
			case 0x01:
				msg = " -> Diag: SZL ID invalid";
				break;
			case 0x02:
				msg = " -> Diag: SZL index";
				break;
			case 0x06:
				msg = " -> Diag: info not available";
				break;
			case 0x09:
				msg = " -> Diag: DP error";
				break;
			default:
				break;
			}
			break;
		case 0xd7:
		default:
			break;
		}
		// Codes without a text of their own are reported in hex; every nonzero pair ends in an
		// exception.
		if (msg.length() == 0) {
				msg = " S7 reponse: 0x" + CLByte.toHexString(errorClass) + " 0x" + CLByte.toHexString(errorCode);
		}

		throw new IOException(S7PDU_AVAIL_ERR + "," + msg);
	}

	/**
	 * check header section
	 * local function to check user data header
	 * - S7 response is checked for errors, see checkHeaderError
	 *
	 * @param rosctr type of request (one of AmQ, QoZ, QmZ or AoQ)
	 * @param pduref S7 pdu ref (sequence number)
	 * @exception IOException pdu decoding failed
	 */
	private void checkHeader(int rosctr,int pduref) throws IOException {
		// Built from the decoded param and data, so the length fields always match; the comparison
		// in effect checks the fixed bytes, the type and the pdu reference.
		byte buff[] = buildHeader(rosctr,pduref,0,0);

		// The error bytes are checked before the comparison below, so a failed request raises the
		// specific S7 error rather than the generic header error. Once past this, both error bytes
		// are zero and match the zeros built into buff.
		if ((header[1] == ROSCTR_QoZ) || (header[1] == ROSCTR_QmZ)) {
			checkHeaderError(header[10],header[11]);
		}
		if (CLByte.arrayCmp(buff,0,header,0,buff.length) != 0) {
			throw new IOException(S7PDU_HEADER_ERR);
		}
	}
	
	public void setVar(int rosctr,int function,int msgid,byte[] aParam,byte[] aData) {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(2+aParam.length);
	    bstream.write((byte)function);
	    bstream.write((byte)msgid);
	    bstream.write(aParam,0,aParam.length);
		param = bstream.toByteArray(); 
		data = aData;	
			// Incremented before the header is built, so the reference of this request equals
			// pduRef afterwards, which checkVar relies on.
			pduRef++;
		// Param and data are assigned above because the header copies their lengths.
		setHeader(buildHeader(rosctr,(short)pduRef,0,0));
	}

	private void checkVar(int rosctr,int function,int msgid,byte[] aParam) throws IOException {

		// Expects the reference of the most recent setVar on any instance, since pduRef is static.
		checkHeader(rosctr,(short)pduRef);

		ByteArrayOutputStream bstream = 
						new ByteArrayOutputStream(2+aParam.length);
		bstream.write((byte)function);
		bstream.write((byte)msgid);
		bstream.write(aParam,0,aParam.length);
		byte[] ckparam = bstream.toByteArray(); 

		// SPS7_MESSAGE, residual byte 7 an 8 in byte array param are ignored.
	 	if(param[0] == SPS7_MESSAGE) {
			ckparam[7] = param[7];
			ckparam[8] = param[8];
		}

		// Only the expected length is compared, so a received param longer than the pattern still
		// passes.
		if (CLByte.arrayCmp(ckparam,0,getParam(),0,ckparam.length) 
							!= 0) {
			throw new IOException(S7PDU_PARAM_ERR);
		}
	}

	protected void setOpenRequest() {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		bstream.write((byte)0x00);
		bstream.write((byte)MAX_AMQ_CALLING);
		bstream.write((byte)0x00);
		bstream.write((byte)MAX_AMQ_CALLED);
		bstream.write((byte)0x00);
		bstream.write(SPS7_OPEN_CONNECTION);
  	setVar(ROSCTR_AmQ,SPS7_OPEN_CONNECTION,0x0,bstream.toByteArray(),new byte[0]);
	}
	

	protected void checkOpenResponse() throws IOException {	
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		bstream.write((byte)0x00);
		bstream.write((byte)MAX_AMQ_CALLING);
		bstream.write((byte)0x00);
		bstream.write((byte)MAX_AMQ_CALLED);
		bstream.write((byte)0x00);
		bstream.write(SPS7_OPEN_CONNECTION);
		checkVar(ROSCTR_QmZ,SPS7_OPEN_CONNECTION,0x0,bstream.toByteArray());
	}
	
	
	public void checkDE2Response(byte function, byte subfunction) throws IOException {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		// Bytes 7 to 11 are read below, and checkVar compares the first 12 bytes.
		if (param.length < 12) {
			throw new IOException(S7PDU_PARAM_ERR);
		}
		byte errorClass = param[10];
		byte errorCode = param[11];
	
		bstream.write((byte)0x12);
		bstream.write((byte)0x08);
		bstream.write((byte)0x12);
		// The reply carries the request function with bit 0x80 set, e.g. 0x04 comes back as 0x84.
		bstream.write((byte)(function | 0x80));
		bstream.write(subfunction);
		// Bytes 7 to 9 and the error bytes are taken from the reply itself, so only the fixed
		// prefix, function and subfunction are really compared. Bytes 8 and 9 hold what
		// getDE2SegmentId and isMoreDE2Segments read. Errors are then raised by checkHeaderError
		// with their own text.
		bstream.write(param[7]);
		bstream.write(param[8]);
		bstream.write(param[9]);
		bstream.write(errorClass);
		bstream.write(errorCode);
		checkVar(ROSCTR_AoQ,SPS7_MESSAGE,DE2_KL_TIS,bstream.toByteArray());

	  // check header error for this message.
		checkHeaderError(errorClass, errorCode);
	}
	

	public void decodeSZLIdentResponse() throws IOException {
		int x;

		rewindSZLBlock();
		byte[] szl = getNextSZLBlock();

		ByteArrayInputStream bstream = new ByteArrayInputStream(szl);
		// szl id
		x = (bstream.read() << 8) + bstream.read();

		byte abyte[] = new byte[19];
		bstream.read(abyte,0,abyte.length);

		// index
		x = bstream.read();
		// BG
		x = (bstream.read() << 8) + bstream.read();
		// ET
		x = (bstream.read() << 8) + bstream.read();
		// LD
		x = (bstream.read() << 8) + bstream.read();
	}


	/**
	 * set S7 request parameter holding one data section
	 * 
	 * @param function S7 function code
	 * @param msgid    message id following the function code
	 * @param param    byte array containg special bit access params -> see spec
	 * @param data     byte array containg request data section
	 */  
	public void setPBKRequest(int function,int msgid,byte[] param,byte[] data) {
		setVar(ROSCTR_AmQ,function,msgid,param,data); 
	}
	
	public void checkPBKResponse(int function,int msgid) throws IOException {
		byte[] param = {};
		checkVar(ROSCTR_QmZ,function,msgid,param);
	}

	public byte[] getParam() {
		return param;
	}

	/**
	 * set szl request (to plc)
	 * build request message with SZL input data.
	 *
	 * @param id     SZL id
	 * @param index  SZL index
	 * @param segmentId  segment id
	 */ 
	public void setSZLRequest(short id, short index, byte segmentId) {

		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		// Id and index go only into the first segment; follow-up requests send an empty data
		// section.
		if ( segmentId == 0 ) { // request is first Segment
			bstream.write((byte)(id >>8));
			bstream.write((byte)(id & 255));
			bstream.write((byte)(index >>8));
			bstream.write((byte)(index & 255));
		}

		setDE2RequestMultiple( DE2_KL_DIAG, (short)0x01, segmentId,
							 bstream.toByteArray());


	}
	

  /**
	 * more DE2 segmentes
	 *
	 * @return true, if more SEGs to get from device, else false
	 * 
	 */
	public boolean isMoreDE2Segments() {

    byte segidcount=getParam()[9];
		// A nonzero byte 9 of the param section means the device holds further segments; param
		// needs at least 10 bytes.
		if ( segidcount == 0x00) // count is zero -> no more segments
			return false;

    return true;
	}


  /**
	 * get current segment id from received DE2 result
	 *
	 * @return current segment id
   * 
	 */
	public byte getDE2SegmentId() {
		return getParam()[8];
	}


/** 
 * build domain name
 * 
 * @param qualifier one of _ or $
 * @param type type of domain (one of DOMAIN_DB, DOMAIN_SDB, DOMAIN_FC, 
 *                    DOMAIN_SFC, DOMAIN_FB or DOMAIN_SFB)
 * @param number domain number
 * @param flag status flag (one of DOMAIN_A2_ACTIVE, DOMAIN_A2_PASSIVE, 
 *              or DOMAIN_A2_BOTH)
 * @return domain name as bytes
*/
	public static byte[] buildDomainName(String qualifier, 
				String type,int number,String flag) {

    String spn = String.valueOf(number);
    // Pads the number to five digits, e.g. qualifier "_", type DOMAIN_DB, number 12 and flag
    // DOMAIN_A2_PASSIVE give "_0A00012P". Numbers above 99999 make the name longer.
    while(spn.length() < 5)
     spn = "0"+spn;

		
		String displayName = qualifier 
        + "0" 
        + type 
        + spn
				+ flag;
		
		return displayName.getBytes();
	}

	public void checkUDResponse() throws IOException {
		checkHeader(ROSCTR_QmZ,(short)pduRef);
	}


	/** build DE2 Request Param
	 * 
	 * @param cType content type
	 * @param feature feature
	 * @param opCode operation code
	 * @return S7 PDU Param field for DE2 request 
	 */
	public byte[] buildDE2RequestParam(byte cType, byte feature, byte opCode) {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		bstream.write((byte)0x12);			// Kennzeichen 2 = 0x12 ; 
		
		// The second byte counts the bytes after it: 4 for a first segment (6 bytes in all), 8 for
		// follow-ups (10 bytes). setVar then prepends function and message id.
		if (opCode == 0)   {				// starting segment of a series
			bstream.write((byte)0x04);		// len 4 
			bstream.write((byte)0x11);
			bstream.write((byte)(cType | 0x40));
			bstream.write(feature);
			bstream.write(opCode);			// no more segment id
		} else {							// following segments
			bstream.write((byte)0x08);		// len 8 width
			bstream.write((byte)0x12);
			bstream.write((byte)(cType | 0x40));
			bstream.write(feature);
			bstream.write(opCode);			// segment id
			bstream.write((byte)0x00);
			bstream.write((byte)0x00);
			bstream.write((byte)0x00);
			bstream.write((byte)0x00);
		}

		return bstream.toByteArray();
	}
	
	public void setDir1Request() {
		setDE2RequestMultiple( DE2_KL_OVS, (short)0x01, (byte)0, new byte[0]);
	}
	
	public void setDir2Request( String displayName) { 
	  setDE2RequestMultiple( DE2_KL_OVS, (short)0x02, (byte)0, displayName.getBytes());
	}

	/** build DE2 Request with displayName
	 * 
	 * @param cType content type
	 * @param feature feature
	 * @param opCode operation code
	 * @param displayName name of object to be requested
	 */
	public void setDE2RequestMultiple(short cType, short feature, byte opCode, byte[] displayName) {
    int s; 
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();

		if ( opCode == 0 ) // request is first Segment
			s = displayName.length;
		else 
			s = 0;   // if following segments of multi-segment request, don't give data in this packet.
		
		// Without a payload the data section starts 0x0a 0x00 and its length field is zero.
		if ( s != 0 )
		{   	
			bstream.write((byte)0xff);
			bstream.write((byte)0x09);
		} 
		else
		{   	
			bstream.write((byte)0x0a);
			bstream.write((byte)0x00);
		}
		// The length is big-endian, e.g. a nine-byte name yields data ff 09 00 09 followed by the
		// name.
		bstream.write((byte)( (short)s >>8));  
		bstream.write((byte)((short)s & 255));
	  bstream.write(displayName,0,displayName.length);
		
		setVar(ROSCTR_AoQ,SPS7_MESSAGE,DE2_KL_TIS,
					   buildDE2RequestParam((byte)cType, (byte)feature, opCode),
					   bstream.toByteArray());
	}	

	/**
	 * 0xff is the success code; unknown codes are reported with their decimal value.
	 */
	public static String accessResultString(int retCode) {
		String msg;
		switch (retCode) {
		case 0xff:
			msg = CLMessage.getString("OK");
			break;
		case 1:
			msg = CLMessage.getString("VAR_HARDWARE_ERROR");
			break;
		case 3:
			msg = CLMessage.getString("VAR_OBJECT_NOT_ACCESSIBLE");
			break;
		case 5:
			msg = CLMessage.getString("VAR_INVALID_ADDRESS");
			break;
		case 6:
			msg = CLMessage.getString("VAR_TYPE_NOT_SUPPORTED");
			break;
		case 0xa:
			msg = CLMessage.getString("VAR_OBJECT_NOT_EXISTING");
			break;
		default:
			msg = CLMessage.getString("FAILED") + "(" + retCode + ")";
			break;
		}
		return msg;
	}

	/** check SZL response
	 * 
	 * @exception IOException
	 */
	private void checkSZLResponse() throws IOException {
		int len,offset;
		int x = 0;
		// The response data starts with a result code, transport size 9 and a big-endian length
		// that must equal the bytes left. Four 16-bit words follow: id, index, block length and
		// block count.
		checkDE2Response(DE2_KL_DIAG,(byte)0x01);

		ByteArrayInputStream bstream = new ByteArrayInputStream(data);
		x = bstream.read();

		if (x != 0xFF)
			throw new IOException(CLMessage.getString("SZL") + ": " + accessResultString(x));

		x = bstream.read();
		if (x != 9)
			throw new IOException("SZL not OctetString");

		offset = bstream.read();
		len = (short)(offset << 8);
		offset = bstream.read();
		len += (short)(offset & 0xff);

		if (len != bstream.available())
			throw new IOException("SZL length error " + len);

		x = bstream.read();
		offset = bstream.read();
		// read() returns 0..255 here; only -1 at end of stream takes the masking branch and
		// becomes 255.
		int szlid = ((0x00ff&x) << 8) + (offset < 0 ? (0x00ff&offset) : offset);

		x = bstream.read();
		offset = bstream.read();
		int szlindex = ((0x00ff&x) << 8) + (offset < 0 ? (0x00ff&offset) : offset);

		x = bstream.read();
		offset = bstream.read();
		szlBlockLength = ((0x00ff&x) << 8) + (offset < 0 ? (0x00ff&offset) : offset);

		x = bstream.read();
		offset = bstream.read();
		szlBlockCount = ((0x00ff&x) << 8) + (offset < 0 ? (0x00ff&offset) : offset);
	}

	/**
	 * rewind to first szl block
	 * 
	 * @throws IOException
	 */
	public void rewindSZLBlock() throws IOException {
		// Must precede getNextSZLBlock, since it parses the block length from the current data.
		szlBlockActual = 0;
		checkSZLResponse();
	}

	/** get next szl block
	 * the szl blocks start at offset 12 of the data section
	 * 
	 * @return single SZL block, null if no more blocks are available
	 */
	public byte[] getNextSZLBlock() {
		if (szlBlockLength < 0)
			return null;
		// Blocks start after the 4-byte data header and the 8 bytes of SZL header, e.g. with
		// 28-byte blocks the third block (szlBlockActual 2) starts at 12 + 56 = 68.
		int x = 4+8+szlBlockActual*szlBlockLength;
		// Stops when the next block would run past the data; szlBlockCount is not consulted.
		if (data.length < x+szlBlockLength)
			return null;
		byte[] block = new byte[szlBlockLength];
		
		System.arraycopy(data,x,block,0,block.length);
		szlBlockActual++;
		return block;
	}

	/** get complete szllist
	 * 
	 * @return complete szllist
	 * @throws IOException
	 */
	public byte[] getCompleteSZL() throws IOException {

		int len,offset;
		checkSZLResponse();
		ByteArrayInputStream bstream = new ByteArrayInputStream(data);
		// skip result code and transport size
		bstream.skip(2);
		offset = bstream.read();
		len = (short)(offset << 8);
		offset = bstream.read();
		len += (short)offset;
		
		if (len < 0 || len > data.length - 4) {
			throw new IOException(S7PDU_SZL_ERR);
		}
		// The returned list starts at offset 4, so it still holds the 8 bytes of id, index, block
		// length and block count.
		byte[] szl = new byte[len];
		System.arraycopy(data,4,szl,0,len);
		return szl;
	}

} // S7PDU
