package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLByte;
import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.io.Serializable;
import java.util.Locale;

/**
 *    This class represents the S7 Address Pointer for data transfer of S7 
 *    Communication. To get the ByteArray representation to transfer read
 *    and write requests by S7-Communication use <code>toPDUByteArray()</code>. 
 * 
 *    With this class you can get access to addresses of the S7 automation 
 *    system. In cases the address is in the DB Area in additional was set
 *    the number of the data block of the address.
 */
public class S7Anypointer implements Serializable {

    private int dataType;	     // transfer data type (parameters in PDU)
    private int repFactor;	     // repetition factor (number of elements)
    private int memArea;		 // memory area (parameters in PDU)
    private int subArea;		 // sub area (parameters in PDU)
    private int byteAddress;
    private int bitAddress;      // only used for type BOOL

    private String symbolName;  // name of the symbol to be accessed
    private int accessRight;     // internal use only

    // members for error handling
    private transient CLMonitor mon = CLMonitor.getInstance();
    /**
     * Severity levels passed to mon.log.
     */
    protected int log = 1;
    protected int warn = 2;
    protected int error = 3;


	// PDU data types
	protected static final byte PDUTYP_ERROR = 0x00;
	protected static final byte PDUTYP_BOOL = 0x03;
	protected static final byte PDUTYP_BITSTRING = 0x04; //pointer to bitstring
	protected static final byte PDUTYP_OCTETSTRING = 0x09; // pointer to octetstring
	protected static final byte PDUTYP_INTEGER = 0x05;
	protected static final byte PDUTYP_FLOATING = 0x07;
	protected static final byte PDUTYP_STRUCT = 0x02; // complex datatype like date, time etc
	protected static final byte PDUTYP_DATE = 0x30; // complex S7 type DATE
	protected static final byte PDUTYP_TIMEOFDAY = 0x31; // complex S7 type TIME OF DAY
	protected static final byte PDUTYP_TIME = 0x32; // complex S7 type TIME
	protected static final byte PDUTYP_S5TIME = 0x33; // complex S7 type S5TIME
	protected static final byte PDUTYP_DATEANDTIME = 0x34; // complex S7 type DATE AND TIME

    /** Memory areas for peripheral inputs. */
    public static final byte AREA_P = (byte)0x80;
    /** Memory areas for inputs. */
    public static final byte AREA_E = (byte)0x81; //I
    /** Memory areas for outputs. */
    public static final byte AREA_A = (byte)0x82; //Q
    
	/** Memory areas for flags (bit memory). */
    public static final byte AREA_M = (byte)0x83;
    /** Memory areas for data blocks. */
    public static final byte AREA_DB = (byte)0x84;
    /** Memory areas for instance DBs. */
    public static final byte AREA_DI = (byte)0x85;
    /** Memory areas for local data (always bit addresses) */
    public static final byte AREA_L = (byte)0x86;
    /** Memory areas for local data in own DB (always byte addresses). */
    public static final byte AREA_V = (byte)0x87;
    
    /** Memory areas for local data. dl blocks in program */
    public static final byte AREA_DS = (byte)0x01;
    /** Memory areas for local data. nc program */
    public static final byte AREA_NC = (byte)0x02;
    
    private static final byte AREA_SZL = (byte)0x08;
    private static final byte AREA_BLOCK_FB = (byte)0x17;
    private static final byte AREA_BLOCK_FC = (byte)0x18;
    private static final byte AREA_BLOCK_DB = (byte)0x19;
    private static final byte AREA_BLOCK_SDB = (byte)0x1A;
    public static final byte AREA_S7_COUNTER = (byte)0x1C;  // field data type COUNTER
    public static final byte AREA_S7_TIMER = (byte)0x1D;   //  field data type TIMER
    public static final byte AREA_IEC_COUNTER = (byte)0x1E;  // field data type IEC_Counter
    public static final byte AREA_IEC_TIMER = (byte)0x1F;   //  field data type IEC_Timer
    public static final byte AREA_HS_COUNTER = (byte)0x20;   //  field data type HS-Counter
 
        
	// Integer representation of internal area names 
	public static final int MEM_AREA_NIL = 0x00; // dummy area (no real address field)
	public static final int MEM_AREA_P = 0x80;
	public static final int MEM_AREA_E = 0x81;
	public static final int MEM_AREA_A = 0x82;
    public static final int MEM_AREA_M = 0x83;
    public static final int MEM_AREA_DB = 0x84;
    public static final int MEM_AREA_DI = 0x85;
    public static final int MEM_AREA_L = 0x86;
    public static final int MEM_AREA_V = 0x87;
    public static final int MEM_AREA_DS = 0x01;
    public static final int MEM_AREA_NC = 0x02;
    public static final int MEM_AREA_SF = 0x05; // System Function/ Shared Function

    private static final int MEM_AREA_SZL = 0x08;
    private static final int MEM_AREA_BLOCK_FB = 0x17;
    private static final int MEM_AREA_BLOCK_FC = 0x18;
    private static final int MEM_AREA_BLOCK_DB = 0x19;
    private static final int MEM_AREA_BLOCK_SDB = 0x1A;
    public static final int MEM_AREA_S7_COUNTER = 0x1C;      // field data type COUNTER
    public static final int MEM_AREA_S7_TIMER = 0x1D;       //  field data type TIMER
    public static final int MEM_AREA_IEC_COUNTER = 0x1E;   // field data type IEC_Counter
    public static final byte MEM_AREA_IEC_TIMER = (byte)0x1F;   //  field data type IEC_Timer
    public static final byte MEM_AREA_HS_COUNTER = (byte)0x20;   //  field data type HS-Counter
    
    // VAR_TYPES/DATA_TYPES in S7
    public static final byte S7_NIL_POINTER = (byte)0x00;
    public static final byte S7_BOOL = (byte)0x01;
    public static final byte S7_BYTE = (byte)0x02;
    public static final byte S7_CHAR = (byte)0x03;
    public static final byte S7_WORD = (byte)0x04;
    public static final byte S7_INT = (byte)0x05;
    public static final byte S7_DWORD = (byte)0x06;
    public static final byte S7_DINT = (byte)0x07;
    public static final byte S7_REAL = (byte)0x08;
    public static final byte S7_DATE = (byte)0x09;
    public static final byte S7_TIME = (byte)0x0B;
    public static final byte S7_S5TIME = (byte)0x0C;
    public static final byte S7_STRING = (byte)0x13;
    private static final byte S7_SZL = (byte)0x16;
    private static final byte S7_BLOCK_FB = (byte)0x17;
    private static final byte S7_BLOCK_FC = (byte)0x18;
    private static final byte S7_BLOCK_DB = (byte)0x19;
    private static final byte S7_BLOCK_SDB = (byte)0x1A;
    public static final byte S7_TIMEOFDAY = (byte)0x0A;
    public static final byte S7_DATEANDTIME = (byte)0x0E;
    public static final byte S7_COUNTER = (byte)0x1C;       // field data type COUNTER
    public static final byte S7_TIMER = (byte)0x1D;        //  field data type TIMER
    public static final byte S7_IECCOUNTER = (byte)0x1E;   // field data type IEC_Counter
    public static final byte S7_IECTIMER = (byte)0x1F;   //  field data type IEC_Timer
    public static final byte S7_HSCOUNTER = (byte)0x20;   //  field data type HS-Counter
	        
                    
	// possible access rights of an <code>Anypointer</code>
	protected static final int ACCESS_GET_ONLY = 1;
	protected static final int ACCESS_GET_PUT = 0;
    

    
    /**

       Creates a new empty <code>S7Anypointer</code>. A subsequent setting of
       values is necessary to use this <code>S7Anypointer</code> in S7-data
       structures or function calls.

    */
    public S7Anypointer (){
		
		this( 0, 0, 0, 0, 0, 0);
	}
    
    
    /**
	       
	     @param type  This parameter denotes the date type for transmission.
	     @param length  This parameter denotes the number of the data elements
	                    for transmission.
	     @param areaName  This parameter denotes the memory area for 
		              transmission.
	     @param dbNumber This parameter denotes the number of the data blocks
		            if the date should be transmitted to a address field
			    within a DB. Otherwise the parameter will be ignored.
	     @param byteAddress This parameter denotes the offset address of the
		                address field for transmission.
	 */
    public S7Anypointer (byte type, byte length, byte areaName, 
			 short dbNumber, int byteAddress){
		
		// The bytes are taken unsigned, so an area byte such as AREA_DB (0x84) is stored as 132
		// and a length up to 255 stays positive.
		this( type & 0xFF, length & 0xFF, areaName & 0xFF,
	      dbNumber & 0xFFFF, byteAddress, 0);
	}
	
    
    public S7Anypointer(byte type, byte length, byte areaName, 
			short dbNumber, int byteAddress, int bitAddress){
		this( type & 0xFF, length & 0xFF, areaName & 0xFF,
	      dbNumber & 0xFFFF, byteAddress, bitAddress);
	}

    /**
     * All other constructors end here. accessRight starts as ACCESS_GET_ONLY and the symbol name
     * starts empty.
     */
    public S7Anypointer(int dataType, int repFactor, int memArea, 
			int subArea, int byteAddress, int bitAddress){
	this.dataType = dataType;
	this.repFactor = repFactor;
	this.memArea = memArea; //write private variables
	this.subArea = subArea;
	this.byteAddress = byteAddress;
	this.bitAddress = bitAddress;
    this.symbolName = new String("");
	this.accessRight = ACCESS_GET_ONLY;
    }
 
   
   
    
    /**
	 * 	Creates a s7 anypointer in which a symbol name is stored.
	 * 
	 * @param symbolName Name of the symbol to be accessed.
	 */
	public S7Anypointer (String symbolName){
		
		// This constructor does not chain to the main one, so every numeric field stays 0 and
		// accessRight is ACCESS_GET_PUT (0), not ACCESS_GET_ONLY.
		this.symbolName = symbolName;
	}
    
    /**
     * 	Returns the symbol name of symbol to be accessed. Default is an empty string.
     * @return The symbol name of symbol to be accessed.
     */
    public String getSymbolName (){
    	
    	return	this.symbolName;
    }
    
	/**
	 * 	Determines, if a symbol name is set. Default is an empty symbol name.
	 * @return <code>true</code> if a symbol name is set, otherwise <code>false</code>.
	 */
	public boolean isSymbolNameSet (){
		
		if (this.symbolName.length() == 0)
			return false;
		else
			return true;
	}

    /**
     * 	Set the symbol name of symbol to be accessed. <code>null</code> is ignored.
     * @param symbolName
     */
    public void setSymbolName (String symbolName){
    	
    	// A null argument leaves the previous name in place.
    	if(symbolName!=null){
   		    this.symbolName = symbolName;
    	}
    }
    
    
    /**
     *	Returns the access right to the data-structur.
     *  
     * @return The access right to the data-structur.
     */
    public int getAccessRight (){
    	
    	return this.accessRight;
    }

    /**
     * 	Set the access right to the data-structur.
     * @param accessRight
     */
    protected void setAccessRight (int accessRight){
    	
   		this.accessRight = accessRight;
    }
  
    
    
	
    	
    
    /**
     * Returns only the low byte of dataType.
     */
    public byte getVarType (){
    	
    	return (byte) dataType;
    } // getVarType
    
    
    public void setVarType (byte type) {
    	
			this.dataType = type;
    } // setVarType
    
    
   public int getDataType (){
    	
    	return dataType;
    } // getDataType
    
    
    public void setDataType (int type) {
    	
		this.dataType = type;
    } // setDataType
    
    
    	
    /**
     * Returns only the low byte of repFactor, so counts above 127 come back negative.
     */
    public byte getVarCnt (){
    	
    	return (byte) repFactor;
    } // getVarCnt
    
    /**
     * The byte is sign-extended into the int field.
     */
    public void setVarCnt (byte cnt){
    	
    	this.repFactor = cnt;
    } // setVarCnt
    

     public int getRepFactor (){
    	
    	return repFactor;
    } // getRepFactor
    
    public void setRepFactor (int cnt){
    	
    	this.repFactor = cnt;
    } // setRepFactor
    
    //memory area
     public byte getVarArea (){
      	
      	return (byte) memArea;
      } // getVarArea
      
      /**
       * The byte is taken unsigned, so area codes from 0x80 upward are stored as they are named.
       */
      public void setVarArea (byte area){
       	 
      	this.memArea = area & 0xFF;
      } // setVarArea
      
      
      
      
      public int getMemArea (){
     	
     	return memArea;
     } // getMemArea
     
     public void setMemArea (int area){
       	 
      	this.memArea = area;
      } // setMemArea
     
      
    /**
     * Returns only the low 16 bits of the sub area.
     */
    public short getVarSubArea (){
    	
    	return (short) subArea;
    } // getVarSubArea
    
    public void setVarSubArea (short subArea){
    	
    	this.subArea = subArea;
    } // setVarSubArea
    
    
     public int getSubArea (){
    	
    	return subArea;
    } // getSubArea
    
    public void setSubArea (int subArea){
    	
    	this.subArea = subArea;
    } // setSubArea
    
    
    
     public int getVarOffset (){
       
       return byteAddress;
     } // getVarOffset
     
     public void setVarOffset (int byteAddress){
       
       this.byteAddress = byteAddress;
     } // setVarOffset

      public int getByteAddress (){
       
       return byteAddress;
     } // getByteAddress
     
     public void setByteAddress (int byteAddress){
       
       this.byteAddress = byteAddress;
     } // setByteAddress
     
    public int getVarBitOffset (){
    	
    	return bitAddress;
    } // getVarBitOffset
    
    public void setVarBitOffset (int bitAddress){
    	
    	this.bitAddress = bitAddress;
    } // setVarBitOffset

     public int getBitAddress (){
    	
    	return bitAddress;
    } // getBitAddress
    
    public void setbitAddress (int bitAddress){
    	
    	this.bitAddress = bitAddress;
    } // setbitAddress
    
    public void setBitAddress (int bitAddress){
    	
    	this.bitAddress = bitAddress;
    } // setBitAddress

 
	
	/**
	   Encodes the <code>S7Anypointer</code> into a ByteArray. The first 
	   byte is the PDU type identifier, the second byte is the transfer
	   type, followed by the transfer count and the address field. The exact
	   representation of the address depends on the <code>dataType</code> of the 
	   <code>S7Anypointer</code> object.

	     @return  A Bytearray reperesentation of the <code>S7Anypointer</code>.

	 */
	protected final byte[] toPDUByteArray(){

	    int addr;
	    short varCnt = getS7TransferCnt();
	    // The result is always 10 bytes: a fixed 0x10 identifier, the transfer type, a 16-bit
	    // count, a 16-bit sub area (DB number), the area byte and a 24-bit address, all big
	    // endian.
	    byte[] result = new byte[10];
		
	    result[0] = 0x10; // PDU type identifier
		
		result[1] = getS7TransferType();
		result[2] = (byte)(varCnt >> 8);
		result[3] = (byte) (varCnt & 0xff);
		
	    // Only the low 16 bits of subArea are sent, and only the low 8 bits of memArea.
	    result[4] = (byte)(((short)subArea)>>8); // DB
	    result[5] = (byte)(((short)subArea)&0xff);
	    result[6] = (byte)memArea;
	    switch (dataType) {
			case S7_BOOL:
				// BOOL addresses are bit addresses: byte 10, bit 3 gives 10*8+3 = 83 (0x000053).
				addr = (byteAddress << 3) + bitAddress;	
				break;
			case S7_BLOCK_FB:
			case S7_BLOCK_FC:
			case S7_BLOCK_DB:
			case S7_BLOCK_SDB:
			case S7_COUNTER:
			case S7_TIMER:
			    // Blocks, counters and timers carry their number unshifted, with no bit part.
			    addr = byteAddress;
			    break;
			default:
			    // Any other type is a byte address shifted into bit resolution with bit 0: byte 10
			    // gives 80 (0x000050), and bitAddress is not used.
			    addr = (byteAddress << 3); // start with byte resolution	
	    }
   
	    // 24 bit address, big endian
	    result[7] = (byte)((addr>>16)&0xff); 
	    result[8] = (byte)((addr>>8)&0xff);
	    result[9] = (byte)(addr&0xff);
	
	    return result;
	} 

	 public static String getTypeString(int varType) {
		switch (varType){
			case S7_NIL_POINTER: return "VOID";
	 		case S7_BOOL: return "BOOL";
	 		case S7_BYTE: return "BYTE";
	 		case S7_CHAR: return "CHAR";
	 		case S7_WORD: return "WORD";
	 		case S7_INT: return "INT";
	 		case S7_DWORD: return "DWORD";
	 		case S7_DINT: return "DINT";
	 		case S7_REAL: return "REAL";
	 		case S7_DATE: return "DATE";
	 		case S7_TIMEOFDAY: return "TOD";
	 		case S7_TIME: return "TIME";
	 		case S7_S5TIME: return "S5TIME";
	 		case S7_DATEANDTIME: return "DT";
	 		case S7_STRING: return "STRING";
	 		case S7_BLOCK_FB: return "BLOCK_FB";
		    case S7_BLOCK_FC: return "BLOCK_FC";
	 		case S7_BLOCK_DB: return "BLOCK_DB";
	 		case S7_BLOCK_SDB: return "BLOCK_SDB";
			case S7_COUNTER: return "COUNTER";
			case S7_TIMER: return "TIMER";
			case S7_IECCOUNTER: return "IEC_COUNTER";
	 		case S7_IECTIMER: return "IEC_TIMER";
			case S7_HSCOUNTER: return "HS-COUNTER";
	 		// Unlisted codes are shown as the hex value of their low byte.
	 		default: return "0x" + CLByte.toHexString( (byte)varType);
	 	}
	}
	 public static String getAreaString(int memArea){
            		// A German locale uses the German mnemonics E, A and Z. Any other locale, or
            		// no locale at all, gives I, Q and C. All other codes read the same in both
            		// branches.
            		if (S7Api.getLocale() != null && S7Api.getLocale().getLanguage().equals(Locale.GERMAN.getLanguage())){
				switch (memArea){
					case  MEM_AREA_P : return"P";
					case MEM_AREA_E : return "E";
					case  MEM_AREA_A : return "A";
					case MEM_AREA_M : return "M";
					case  MEM_AREA_DB : return "DB";
					case MEM_AREA_DI : return "DI";
					case  MEM_AREA_L : return "L";
					case  MEM_AREA_V : return  "V";
					
					case MEM_AREA_DS: return "DS";
					case MEM_AREA_NC: return "NC";
					case 3: return "SD";
					case 4: return "S";
					case AREA_SZL : return "SZL";
					case AREA_BLOCK_FB : return "BLOCK_FB";
					case AREA_BLOCK_FC : return "BLOCK_FC";
					case AREA_BLOCK_DB : return "BLOCK_DB";
					case AREA_BLOCK_SDB : return "BLOCK_SDB";
					case AREA_S7_COUNTER: return "Z";
					case AREA_S7_TIMER: return "T";
				    case AREA_IEC_COUNTER: return "IEC-COUNTER";
				    case AREA_IEC_TIMER: return "IEC-TIMER";
				    case AREA_HS_COUNTER: return "HS-COUNTER";
				
					case 5 : return "SM";
					case 6 : return "AI";
					case 7 : return "AQ";
					default: return "0x" + CLByte.toHexString( (byte)memArea);
		 		}
				
				
			}	else {
				switch (memArea) {
					
					case  MEM_AREA_P : return"P";
					case MEM_AREA_E : return "I";
					case  MEM_AREA_A : return "Q";
					case MEM_AREA_M : return "M";
					case  MEM_AREA_DB : return "DB";
					case MEM_AREA_DI : return "DI";
					case  MEM_AREA_L : return "L";
					case  MEM_AREA_V : return  "V";
					
					case MEM_AREA_DS: return "DS";
					case MEM_AREA_NC: return "NC";
					case 3: return "SD";
					case 4: return "S";
					case AREA_SZL : return "SZL";
					case AREA_BLOCK_FB : return "BLOCK_FB";
					case AREA_BLOCK_FC : return "BLOCK_FC";
					case AREA_BLOCK_DB : return "BLOCK_DB";
					case AREA_BLOCK_SDB : return "BLOCK_SDB";
					case AREA_S7_COUNTER: return "C";
					case AREA_S7_TIMER: return "T";
				    case AREA_IEC_COUNTER: return "IEC-COUNTER";
				    case AREA_IEC_TIMER: return "IEC-TIMER";
				    case AREA_HS_COUNTER: return "HS-COUNTER";				    
					case 5 : return "SM";
					case 6 : return "AI";
					case 7 : return "AQ";
                    default: return "0x" + CLByte.toHexString( (byte)memArea);
		 		}
		}
	}
	 
	 
	 public static String any2String (S7Anypointer anypointer){
		 String result = "";
		 switch (anypointer.dataType) {
		 	case S7_NIL_POINTER:
		 	case S7_BOOL:	
		 	case S7_BYTE:
		 	case S7_CHAR:
		 	case S7_WORD:
		 	case S7_INT:
		 	case S7_DWORD:
		 	case S7_DINT:
		 	case S7_REAL:
		 	case S7_DATE:
		 	case S7_TIMEOFDAY:
		 	case S7_TIME:
		 	case S7_S5TIME:
		 	case S7_DATEANDTIME:
		 	case S7_STRING:
			case S7_IECCOUNTER:
			case S7_IECTIMER:
			case S7_HSCOUNTER:
		 		result += "P#" +  getAreaString(anypointer.memArea);
		 				 	      		
		 		// Only DB and DI areas get a block number. DB 5, byte 10, bit 3, type BYTE, count
		 		// 4 prints as "P#DB5.DBX 10.3 BYTE 4".
		 		if ((anypointer.memArea == MEM_AREA_DB) || (anypointer.memArea == MEM_AREA_DI)) {
		 			result += anypointer.subArea + "."  + getAreaString(anypointer.memArea) + "X";
		 		}		 				
		 		 	
				result += (" " + anypointer.byteAddress) + "." + anypointer.bitAddress;
			break;
		 	case S7_COUNTER: //Values for COUNTER or TIMER
		    case S7_TIMER:
                // Counters, timers and blocks print only their number, as "L# n", with no area.
                result += "L# " + anypointer.byteAddress;
                break;
		 	case S7_BLOCK_FB:
			case S7_BLOCK_FC:
			case S7_BLOCK_DB:
			case S7_BLOCK_SDB:
                result += "L# " + anypointer.byteAddress;
                break;
		 	default: break;
		 }
		 // Type name and count are appended for every type. For an unlisted type they are the only
		 // output.
		 result += (" " + getTypeString(anypointer.dataType) + " " + anypointer.repFactor);
		
	     return result;
	 }
		 
		 
	 
	
	
	/**
	    Returns the string representation of the <code>S7Anypointer</code>.
	    If a symbol name is set, the string representation 
	    contains this symbol name as first element.

	     @return  String representation of the <code>S7Anypointer</code>
	 */
	public String toString(){
		
	        // Output has the form ANY["name" P#... TYPE n], and the quoted name appears only when
	        // a symbol name is set.
	        String result = "ANY[";
	        
			// the symbol name: "PUMP.SPEED"
	        if (isSymbolNameSet())
	        	result += ("\"" + this.symbolName + "\" ");
	
	        return  result + any2String(this) + "]";
	}
	protected byte getS7TransferType(){
		// The table is rebuilt on every call. DATE, TIME_OF_DAY, TIME, S5TIME, DATE_AND_TIME and
		// STRING travel as BYTE. Codes inside 1..29 that are not listed map to 0 without a log
		// entry.
		byte[] varType2S7Type = new byte[30];
		
		varType2S7Type[S7_BOOL] = S7_BOOL;
		varType2S7Type[S7_BYTE] = S7_BYTE;
		varType2S7Type[S7_CHAR] = S7_CHAR;
		varType2S7Type[S7_WORD] = S7_WORD;
		varType2S7Type[S7_INT] = S7_INT;
		varType2S7Type[S7_DWORD] = S7_DWORD;
		varType2S7Type[S7_DINT] = S7_DINT;
		varType2S7Type[S7_REAL] = S7_REAL;
		varType2S7Type[S7_DATE] = S7_BYTE;
		varType2S7Type[S7_TIMEOFDAY] =  S7_BYTE;
		varType2S7Type[S7_TIME] = S7_BYTE;
		varType2S7Type[S7_S5TIME] = S7_BYTE;
		varType2S7Type[S7_DATEANDTIME] = S7_BYTE;
		varType2S7Type[S7_STRING] = S7_BYTE;
		varType2S7Type[S7_BLOCK_FB] = S7_BLOCK_FB;
		varType2S7Type[S7_BLOCK_FC] = S7_BLOCK_FC;
		varType2S7Type[S7_BLOCK_DB] = S7_BLOCK_DB;
		varType2S7Type[S7_BLOCK_SDB] = S7_BLOCK_SDB;
		varType2S7Type[S7_COUNTER]= S7_COUNTER;
		varType2S7Type[S7_TIMER]= S7_TIMER;

		// IEC_COUNTER (0x1E), IEC_TIMER (0x1F) and HS-COUNTER (0x20) lie above 29, so they take
		// this branch like any unknown code.
		if (dataType < 1 || dataType > 29){
			mon.log(warn, this, "getTransferType",
					"varType unknown: " + dataType);
			return 0;
		}		
		return varType2S7Type[dataType];		
	} 
			
	protected short  getS7TransferCnt(){
		int result;
		// When the transfer type equals dataType, repFactor passes through unchanged. With
		// dataType 0 both are 0, so repFactor is returned as well.
		if (getS7TransferType() == dataType){
			return	(short) repFactor;
	    } else if (getS7TypeBitLength(getS7TransferType()) == 0){
	    		mon.log(error, this, "getTransferCnt",
	                  "transferLength zero");
	    		return 0; // -> division by zero
		} else {
			// Otherwise the count becomes a number of transfer-type elements. DATE with repFactor
			// 3 gives 3*16 = 48 bits, divided by 8, which is 6 BYTE elements. The result is cut to
			// 16 bits.
			result = getTransferBitLength() /
			getS7TypeBitLength(getS7TransferType());
			return (short) result;
	    }
	}

	protected int getTransferByteLength(){
		int result = getTransferBitLength();
		// Rounds up to whole bytes: BOOL with repFactor 10 is 10 bits, which gives 2 bytes.
		if (result % 8 != 0){
			return  result /8 +1;
		} else {
			return  result /8;
		}
     }

	protected int getTransferBitLength(){
		int cnt = repFactor;
		// STRING adds two byte-sized elements to repFactor. A STRING with repFactor 10 is (10+2)*8
		// = 96 bits.
		if (dataType == S7_STRING) cnt += 2;
		return getS7TypeBitLength(dataType) * cnt;
     }
  	protected byte getPDUDataType(){
	    	// The switch is on the transfer type, not on dataType, so it is applied after the
	    	// mapping in getS7TransferType. Unmapped types give 0 after a warning.
	    	switch (getS7TransferType()){
	    		case S7_BYTE:
	    		case S7_WORD:
	    		case S7_DWORD:
	    			return PDUTYP_BITSTRING;
	    		case S7_INT:
	    		case S7_DINT:
				return PDUTYP_INTEGER;
	    		case S7_BOOL: return PDUTYP_BOOL;
	    		case S7_REAL: return PDUTYP_FLOATING;
	    		case S7_DATE: return PDUTYP_DATE;
	    		case S7_TIMEOFDAY: return PDUTYP_TIMEOFDAY;
	    		case S7_TIME: return PDUTYP_TIME;
	    		case S7_S5TIME: return PDUTYP_S5TIME;
	    		case S7_DATEANDTIME: return PDUTYP_DATEANDTIME;

	    		case S7_CHAR:
	    		case S7_STRING: 
	    		case S7_COUNTER:
	    		case S7_TIMER:
	   			case S7_IECCOUNTER:
	   			case S7_IECTIMER:
	   			case S7_HSCOUNTER:
	   			return PDUTYP_OCTETSTRING;
	   			default:
	    			mon.log(warn, this, "getPDUDataType",
							"transferType to be implemented " + getS7TransferType());
	    			return 0;
	    	}
	}
	 	
	 protected int getPDUDataLength(){
	   // BOOL, bit-string and integer lengths are given in bits. Floating, octet-string and the
	   // complex types are given in bytes.
	   switch (getPDUDataType()){
	   	  case PDUTYP_BOOL:
	   	  case PDUTYP_BITSTRING:
	   	  case PDUTYP_INTEGER:  
	   	  	return getTransferBitLength();
	   	  case PDUTYP_FLOATING: 
	   	  case PDUTYP_OCTETSTRING: 
	   	  case PDUTYP_DATE: // COMPLEX TYPE in S7
	   	  case PDUTYP_TIMEOFDAY:  // COMPLEX TYPE in S7
	   	  case PDUTYP_TIME:  // COMPLEX TYPE in S7
	   	  case PDUTYP_S5TIME:  // COMPLEX TYPE in S7
	   	  case PDUTYP_DATEANDTIME:  // COMPLEX TYPE in S7
	   	  	return getTransferByteLength();
	   	  default:
	   		mon.log(warn, this, "getPDUDataLength",
						"dataType to be implemented " + getPDUDataType());
	   		return 0;
	   }
	}
	 
	protected int getS7TypeBitLength(int ofS7Type){
		
		// Sizes are in bits. Codes outside 1..29 log a warning and return 0. Unlisted codes inside
		// the range return 0 without a log entry, and callers such as getS7TransferCnt treat that
		// 0 as an error.
		int [] types = new int[30];
		types[S7_BOOL] = 1;
		types[S7_BYTE] = 8;
		types[S7_CHAR] = 8;
		types[S7_WORD] = 16;
		types[S7_INT] = 16;
		types[S7_DWORD] = 32;
		types[S7_DINT] = 32;
		types[S7_REAL] = 32;
		types[S7_DATE] = 16;
		types[S7_TIMEOFDAY] =  32;
		types[S7_TIME] = 32;
		types[S7_S5TIME] = 16;
		types[S7_DATEANDTIME] = 64;
		types[S7_STRING] = 8;
		types[S7_BLOCK_FB] = 16;
		types[S7_BLOCK_FC] = 16;
		types[S7_BLOCK_DB] = 16;
		types[S7_BLOCK_SDB] = 16;
		types[S7_COUNTER] = 16;
		types[S7_TIMER] = 16;
	
		if (ofS7Type < 1 || ofS7Type > 29){
			mon.log(warn, this, "getS7TypeBitLength",
					"varType invalid: " + ofS7Type);
			return 0;
		}		
		return types[ofS7Type];		
	 } // getS7TypeBitLength
       
    /**
     * Compares two <code>S7Anypointer</code> objects.
     *
     * @param   obj   the <code>S7Anypointer</code> to compare with.
     * @return <code>true</code> if the two Anypointers are identical; 
     *         <code>false</code> otherwise.
     */    
    public boolean equals(Object obj) {
        if (this==obj) {
            return true;
        }
        if (!(obj instanceof S7Anypointer)) {
            return false;
        }

        S7Anypointer pobj = (S7Anypointer)obj;
        if (dataType != pobj.dataType) {
            return false;
        }
        if (repFactor != pobj.repFactor) {
            return false;
        }
        if (memArea != pobj.memArea) {
            return false;
        }
        if (subArea != pobj.subArea) {
            return false;
        }
		if (byteAddress != pobj.byteAddress) {
			return false;
		}
        if (bitAddress != pobj.bitAddress) {
            return false;
        }
        return true;
    }    

    /**
     * Equal pointers give equal hash codes.
     */
    public int hashCode() {
        return dataType + 31 * (repFactor + 31 * (memArea + 31 * (subArea + 31 * (byteAddress + 31 * bitAddress))));
    }

    /**
     * The monitor is not serialized; it is fetched again.
     */
    private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, java.io.IOException {
        in.defaultReadObject();
        mon = CLMonitor.getInstance();
    }
}
