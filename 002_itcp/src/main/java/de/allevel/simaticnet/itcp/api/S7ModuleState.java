package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.net.S7PDU;

import java.util.Hashtable;

/**
 * S7ModuleState holds the state, the identification and the LED states
 * of an S7 module.
 *
 * @see S7DeviceSys
 */

public final class S7ModuleState
{
	/** S7 Modules attributes **/
	private int state;
	/**
	 * Starts as "" so isFault can call startsWith on a fresh object.
	 */
	private String identification;
	private int modeSwitch;
	private int startupSwitch;
	/**
	 * Maps LED type to LED state, both as Integer; filled only by setLedPdu.
	 */
	private Hashtable ledHashtable;

	private CLMonitor mon = CLMonitor.getInstance();

	/** Led states **/
	public static final int LED_OFF         = 0x0000;
	/**
	 * LED states are two-byte values: 0 off, 0x0100 = 256 on, 0x0101 = 257 flashing fast, 0x0102 =
	 * 258 flashing slow.
	 */
	public static final int LED_ON          = 0x0100;
	public static final int LED_FLASH       = 0x0101;
	public static final int LED_FLASH_SLOW  = 0x0102;

	/** S7 LEDs. The values are the first 2 bytes of the data record **/
	public static final int LEDTYPE_UNKOWN  = 0x0;
	/**
	 * LED types are the keys of ledHashtable. 0x0 is also what getLedState returns for an LED that
	 * is not present.
	 */
	public static final int LEDTYPE_SF      = 0x1;
	public static final int LEDTYPE_INTF    = 0x2;
	public static final int LEDTYPE_EXTF    = 0x3;
	public static final int LEDTYPE_RUN     = 0x4;
	public static final int LEDTYPE_STOP    = 0x5;
	public static final int LEDTYPE_FRCE    = 0x6;
	public static final int LEDTYPE_CRST    = 0x7;
	public static final int LEDTYPE_BAF     = 0x8;
	public static final int LEDTYPE_USR     = 0x9;
	public static final int LEDTYPE_USR1    = 0xA;
	public static final int LEDTYPE_BUS1F   = 0xB;
	public static final int LEDTYPE_BUS2F   = 0xC;
	public static final int LEDTYPE_REDF    = 0xD;
	public static final int LEDTYPE_MSTR    = 0xE;
	public static final int LEDTYPE_RACK0   = 0xF;
	public static final int LEDTYPE_RACK1   = 0x10;
	public static final int LEDTYPE_RACK2   = 0x11;
	public static final int LEDTYPE_IFM1F   = 0x12;
	public static final int LEDTYPE_IFM2F   = 0x13;

	/**
	 * State constants. Negative values signal that no state could be read:
	 * STATE_NO_RIGHT (no rights to read the state), STATE_S7NET_ERR
	 * (device unreachable) and STATE_NET_ERR (network error).
	 *
     *@see #setState(int)
	 */
	public static final int STATE_NO_RIGHT    = -3;
	/**
	 * Values 5, 9, 11 and 12 have no constant; stateToString shows them as unknown with the number
	 * appended.
	 */
	public static final int STATE_S7NET_ERR   = -2;
	public static final int STATE_NET_ERR     = -1;
	public static final int STATE_UNKNOWN     =  0;
	public static final int STATE_STOP_UPDATE =  1;
	public static final int STATE_STOP_RESET  =  2;
	public static final int STATE_STOP_SWITCH =  3;
	public static final int STATE_STOP_INTERNAL = 4;
	public static final int STATE_COLDSTART    = 6;
	public static final int STATE_WARMSTART    = 7;
	public static final int STATE_RUN          = 8;
	public static final int STATE_HALT         = 10;
	public static final int STATE_DEFECT       = 13;

	/* Constants querying the modeSwitch */
	private static final int MODE_SWITCH_UNKNOWN  = 0x0;
	private static final int MODE_SWITCH_RUN      = 0x1;
	private static final int MODE_SWITCH_RUN_P    = 0x2;
	private static final int MODE_SWITCH_STOP     = 0x3;
	private static final int MODE_SWITCH_MRES     = 0x4;

	/* Constants querying the startupSwitch */
	private static final int STARTUP_SWITCH_UNKNOWN = 0x0;
	private static final int STARTUP_SWITCH_CRST    = 0x1;
	private static final int STARTUP_SWITCH_WRST    = 0x2;

	/**
	 * Creates and initializes a new state object.
	 */
	public S7ModuleState()
	{
		this(STATE_UNKNOWN);
	}

	/**
	 * Creates and initializes a new state object.
	 *
	 * @see #setState
	 */
	protected S7ModuleState(int state)
	{
		// The table and identification are set first, so the getters never return null on a fresh
		// object.
		this.ledHashtable = new Hashtable();
		this.identification = "";

		this.state = state;
		// Nothing is logged here, since the switch setters log only known positions.
		setModeSwitch(MODE_SWITCH_UNKNOWN);
		setStartupSwitch(STARTUP_SWITCH_UNKNOWN);
	}

	/*  getter and setter */
	/**
	 * Sets the state of the S7 Device.
	 *
	 * @param state the state
	 * @see #getState
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Returns the state of the S7 Device. Call setState() to set the state.
	 *
	 * @return The state.
	 * @see #setState
	 */
	public int getState()
	{
		return(this.state);
	}

	/**
	 * Sets the identification of the S7 Module.
	 *
	 * @param identification the identification
	 */
	public void setIdentification(String identification)
	{
		this.identification = identification;
	}

	/**
	 * Returns the MLFB identification from the module or an empty string.
	 *
	 * @return the identification from the S7 module or an empty string.
	 * @see #setIdentification
	 */
	public String getIdentification()
	{
		return(this.identification);
	}

	/**
	 * Sets the mode switch.
	 *
	 * @param modeSwitch -  is an int containing the mode switch value.
	 * @see #getModeSwitch
	 */
	private void setModeSwitch(int modeSwitch)
	{
		this.modeSwitch = modeSwitch;
        if (modeSwitch != MODE_SWITCH_UNKNOWN)
            mon.log(CLMonitor.LOG_LEVEL, this, "setModeSwitch", 
                    "Mode switch: "+ modeSwitchToString(modeSwitch));
	}

	/**
	 * Returns mode switch.
	 *
	 * @return the mode switch value.
	 * @see #setModeSwitch
	 */
	private int getModeSwitch()
	{
		return(this.modeSwitch);
	}

	/**
	 * Sets the startup switch.
	 *
	 * @param startupSwitch -  is an int containing the startup switch value.
	 * @see #getStartupSwitch
	 */
	private void setStartupSwitch(int startupSwitch)
	{
		this.startupSwitch = startupSwitch;
        if (startupSwitch != STARTUP_SWITCH_UNKNOWN)
            mon.log(CLMonitor.LOG_LEVEL, this, "setStartupSwitch", 
                    "Startup switch: "+
                    startupSwitchToString(startupSwitch));
	}

	/**
	 * Returns startup switch.
	 *
	 * @return the startup switch value.
	 * @see #setStartupSwitch
	 */
	private int getStartupSwitch()
	{
		return(this.startupSwitch);
	}

	/**
	 * Reads the SZL data and stores them in the hash table.
	 * Each block maps the LED type (first 2 bytes) to the LED state (next 2 bytes).
	 *
	 * @see #getLedHashtable
	 */
	protected void setLedPdu(S7PDU pdu)
	{
		byte[] value;
		int nr;
		int type;

		// Cleared first so LEDs from an earlier PDU do not survive. An exception later leaves the
		// table partly filled.
		ledHashtable.clear();

		try {
			pdu.rewindSZLBlock();
			while( (value = pdu.getNextSZLBlock()) != null) {
				// Two bytes, high byte first, each made unsigned by adding 256 to negatives. E.g.
				// 0x00 0x01 gives 1 (SF), 0x01 0x00 gives 0x0100 = LED_ON, and byte 0xFF reads as
				// -1 and becomes 255. A block shorter than 4 bytes throws and ends parsing.
				nr   =  (((nr = value[0]) < 0 ? nr + 256 : nr) << 8) +
						 ((nr = value[1]) < 0 ? nr + 256 : nr);
				type =  (((type = value[2]) < 0 ? type + 256 : type) << 8) +
						 (type = ((type = value[3]) < 0 ? type + 256 : type)); 
				
				// A repeated LED type overwrites the earlier entry.
				ledHashtable.put(new Integer(nr), new Integer(type));
			}
		} catch(Exception ex) {
			// incomplete data: keep the LEDs read so far
		}
	}

	/**
	 * Returns whether the module signals a fault.
	 *
	 * @return true, if one of the fault LEDs (SF, INTF, EXTF, BAF, BUS1F, BUS2F,
	 *         REDF, IFM1F, IFM2F) is not off, or if a module with identification
	 *         "6GK7 443" or "6GK7 343" is in STATE_STOP_INTERNAL.
	 */
	public boolean isFault()
	{
		// LEDTYPE_UNKOWN is 0, the same value as LED_OFF, so any listed LED that is present and
		// not off counts as a fault.
		if(getLedState(LEDTYPE_SF) != LEDTYPE_UNKOWN)
			return true;

		if(getLedState(LEDTYPE_INTF) != LEDTYPE_UNKOWN)
			return true;

		if(getLedState(LEDTYPE_EXTF) != LEDTYPE_UNKOWN)
			return true;

		if(getLedState(LEDTYPE_BAF) != LEDTYPE_UNKOWN)
			return true;

		if(getLedState(LEDTYPE_BUS1F) != LEDTYPE_UNKOWN)
			return true;

		if(getLedState(LEDTYPE_BUS2F) != LEDTYPE_UNKOWN)
			return true;

		if(getLedState(LEDTYPE_REDF)  != LEDTYPE_UNKOWN)
			return true;

		if(getLedState(LEDTYPE_IFM1F) != LEDTYPE_UNKOWN)
			return true;

		if(getLedState(LEDTYPE_IFM2F) != LEDTYPE_UNKOWN)
			return true;

		// Apart from the LEDs, modules with these two identification prefixes also count as faulty
		// in STATE_STOP_INTERNAL.
		if (	(identification.startsWith("6GK7 443")) ||
				(identification.startsWith("6GK7 343")) )
		{
			if (state == STATE_STOP_INTERNAL) return(true);
		}

		return(false);
	}

	/**
	 * Returns the led state.
	 *
	 * @return The LED state (LED_OFF, LED_ON, LED_FLASH, LED_FLASH_SLOW),
	 *         or 0 if the LED is not known.
	 * @see #setLedPdu
	 * @see #getLedHashtable
	 */
	public int getLedState(int ledType)
	{
		Integer value = (Integer)ledHashtable.get(new Integer(ledType));
		// A missing LED returns 0, which equals LED_OFF, so "not reported" and "off" look the same
		// to callers.
		if( value == null) {
    		return(LEDTYPE_UNKOWN);
		}
		else {
			return(value.intValue());
		}
	}

	/**
	 * Returns the LED hash table.
	 *
	 * @return The LED hash table.
	 * @see #setLedPdu
	 * @see #getLedState
	 */
	public Hashtable getLedHashtable()
	{
		// Returns the live table, not a copy; changes made by a caller affect getLedState and
		// isFault.
		return(ledHashtable);
	}

	/**
	 * Converts the state value to a string.
	 *
	 * @return the converted state.
	 * @see #STATE_NO_RIGHT
	 * @see #STATE_S7NET_ERR
	 * @see #STATE_NET_ERR
	 * @see #STATE_UNKNOWN
	 * @see #STATE_STOP_RESET
	 * @see #STATE_STOP_UPDATE
	 * @see #STATE_STOP_SWITCH
	 * @see #STATE_STOP_INTERNAL
	 * @see #STATE_COLDSTART
	 * @see #STATE_WARMSTART
	 * @see #STATE_RUN
	 * @see #STATE_HALT
	 * @see #STATE_DEFECT
	 */
	public static String stateToString(int state)
	{
		CLMessage.getInstance();
        // Negative states map to service or network messages, the others to state names.
        switch (state) {
            case STATE_NO_RIGHT:  return(new StringBuffer(CLMessage.getString("NO_RIGHTS_FOR_SERVICE"))
				.append(" ").append(CLMessage.getString("SERVICE_READ_STATUS")).toString());

			case STATE_S7NET_ERR: return(CLMessage.getString("NET_S7DEVICE_UNREACHABLE"));
			case STATE_NET_ERR:   return(CLMessage.getString("NET_EXCEPTION"));

			case STATE_UNKNOWN:          return(CLMessage.getString("STATE_UNKNOWN"));
            case STATE_STOP_UPDATE:      return(CLMessage.getString("STATE_STOP_UPDATE"));
            case STATE_STOP_RESET:       return(CLMessage.getString("STATE_STOP_RESET"));
            case STATE_STOP_SWITCH:      return(CLMessage.getString("STATE_STOP_SWITCH"));
            case STATE_STOP_INTERNAL:    return(CLMessage.getString("STATE_STOP_INTERNAL"));
            case STATE_COLDSTART:        return(CLMessage.getString("STATE_COLDSTART"));
            case STATE_WARMSTART:        return(CLMessage.getString("STATE_WARMSTART"));
            case STATE_RUN:              return(CLMessage.getString("STATE_RUN"));
            case STATE_HALT:             return(CLMessage.getString("STATE_HALT"));
            case STATE_DEFECT:           return(CLMessage.getString("STATE_DEFECT"));
            default: 
                // Unlisted values give the unknown text followed by the number; e.g. 5 gives the
                // STATE_UNKNOWN text followed by "5".
                return(CLMessage.getString("STATE_UNKNOWN")+state);
        }
    }

	/**
	 * Converts the mode switch value to a string.
	 *
	 * @return the converted mode switch.
	 */
	private static String modeSwitchToString(int modeSwitch)
	{
        switch (modeSwitch) {
            case MODE_SWITCH_UNKNOWN:             return("?"); 
            case MODE_SWITCH_RUN:                 return("RUN"); 
            case MODE_SWITCH_RUN_P:               return("RUN_P"); 
            case MODE_SWITCH_STOP:                return("STOP"); 
            case MODE_SWITCH_MRES:                return("MRES"); 
            default: 
                // E.g. 7 gives "unknown7".
                return("unknown" + modeSwitch);
        }
    }

	/**
	 * Converts the startup switch value to a string.
	 *
	 * @return the converted startup switch.
	 */
	private static String startupSwitchToString(int startupSwitch)
	{
        switch (startupSwitch) {
            case STARTUP_SWITCH_UNKNOWN:             return("?"); 
            case STARTUP_SWITCH_CRST:                return("CRST"); 
            case STARTUP_SWITCH_WRST:                return("WRST"); 
            default: 
                return("unknown" + startupSwitch);
        }
    }

	/**
	 * Converts the led type and led value to a easy readable string.
	 *
	 * @return the converted <code>ledtype: ledState</code> combination.
	 */
	public static String ledToString(int ledType, int ledState)
	{
		return(ledTypeToString(ledType) + ": " + ledStateToString(ledState));
	}

	/**
	 * Converts the led type to a string.
	 *
	 * @return the converted ledType.
	 */
	public static String ledTypeToString(int ledType)
	{
        switch (ledType) {
            case LEDTYPE_SF:    return("SF");
            case LEDTYPE_INTF:  return("INTF");
            case LEDTYPE_EXTF:  return("EXTF");
            case LEDTYPE_RUN:   return("RUN");
            case LEDTYPE_STOP:  return("STOP");
            case LEDTYPE_FRCE:  return("FRCE");
            case LEDTYPE_CRST:  return("CRST");
            case LEDTYPE_BAF:   return("BAF");
            case LEDTYPE_USR:   return("USR");
            case LEDTYPE_USR1:  return("USR1");
            case LEDTYPE_BUS1F: return("BUS1F");
            case LEDTYPE_BUS2F: return("BUS2F");
            case LEDTYPE_REDF:  return("REDF");
            case LEDTYPE_MSTR:  return("MSTR");
            case LEDTYPE_RACK0: return("RACK0");
            case LEDTYPE_RACK1: return("RACK1");
            case LEDTYPE_RACK2: return("RACK2");
            case LEDTYPE_IFM1F: return("IFM1F");
            case LEDTYPE_IFM2F: return("IFM2F");
        }
        // Unlisted types, including 0, give "LED" plus the decimal number; e.g. 0x14 gives
        // "LED20".
        return("LED" + ledType);
    }

	/**
	 * Converts the led state to a string.
	 *
	 * @return the converted ledState.
	 */
	public static String ledStateToString(int ledState)
	{
        switch (ledState) {
            case LED_OFF:         return("OFF");
            case LED_ON:          return("ON");
            case LED_FLASH:       return("FLASH (2Hz)");
            case LED_FLASH_SLOW:  return("FLASH (0.5Hz)");
        } 
        // Only the four exact values are named; e.g. 0x0103 gives "state unkown259".
        return("state unkown" + ledState);
    }

    /**
     * Returns an string representation of this object. 
     */
    public String toString()
    {
    	return(new StringBuffer("S7ModuleState[state=\"")
                .append(stateToString(state)).append("\",ident=")
                .append(identification).append("]").toString());
    }

}
