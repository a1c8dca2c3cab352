package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.err.S7ConnectionException;
import de.allevel.simaticnet.itcp.net.S7NetAddress;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class manages the symbol table data of a communication processor.
 * Keys are &quot;symbol_rack_slot&quot;, values are the tab separated symbol lines.
 */
public class CPSymbolTable extends Hashtable {

    /**
     * Field indices into a tab-separated symbol line; index 0 is the symbol name.
     */
    private static final int ACCESS_RIGHT = 1;
    private static final int RACK = 2;
    private static final int SLOT = 3;
    private static final int ADDRESS = 4;
    private static final int DATA_TYPE = 5;
    private static final int REP_FACTOR = 6;
    private static final int MEM_AREA = 7;
    private static final int SUB_AREA = 8;
    private static final int BYTE_ADDRESS = 9;
    private static final int BIT_ADDRESS = 10;


    /**
     * Transient, so these are not written when the table is serialized.
     */
    protected transient CLMessage international = CLMessage.getInstance();
    protected transient CLMonitor mon = CLMonitor.getInstance();

    protected int log = 1 ;


    /**
     * Decodes the symbol file string into symbolic entries forming a symbol table.
     *
     * @param symfile specifies the symbol file of symbols to retrieve.
     */
    public void decodeSymbolFile(String symfile) {
        // Both CR and LF are delimiters, and StringTokenizer skips runs of them, so CRLF endings
        // and blank lines give no empty lines.
        StringTokenizer st = new StringTokenizer(symfile, "\n\r");
        String sym = "";
        String symList = "";
        String key = "";
        String accessRight = "";
        String rack = "";
        String slot = "";

        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            StringTokenizer subst = new StringTokenizer(line, "\t");

            // Each line needs at least four tab fields, otherwise NoSuchElementException escapes.
            // Consecutive tabs collapse, so an empty field shifts the later ones.
            sym = subst.nextToken();
            accessRight = subst.nextToken();
            rack = subst.nextToken();
            slot = subst.nextToken();
            // For example, "Motor" on rack 0, slot 2 gives key "Motor_0_2". A later line with the
            // same key replaces the earlier one.
            key = new StringBuffer(sym).append("_").append(rack).append("_").append(slot).toString();
            symList = new StringBuffer(symList).append(key).append(" ").toString();
            // The whole line is stored, and its fields are parsed again on every lookup.
            put(key, line);
        }
    }

    /**
     * Returns a vector of the symbolic names that belongs to a given
     * {@link S7NetAddress}.
     *
     * @param badr the {@link S7NetAddress} of a device.
     * @return a vector containing the symbolic names that belongs to the device &lt;badr&gt;.
     */
    synchronized public Vector getSymbolList(S7NetAddress badr) {
        Vector v = new Vector();
        // Order follows Hashtable enumeration, not file order. A non-numeric rack or slot throws
        // NumberFormatException.
        for (Enumeration e = elements(); e.hasMoreElements();) {
            String entry = (String) e.nextElement();
            StringTokenizer st = new StringTokenizer(entry, "\t");
            String name = st.nextToken();
            // Skips the access right field.
            st.nextToken();
            String rack = st.nextToken();
            String slot = st.nextToken();
            if ((badr.getRack() == new Integer(rack).intValue()) &&
                (badr.getSlot() == new Integer(slot).intValue())) {
                v.addElement(name);
            }
        }
        return v;
    }

    /**
     * Checks if a symbol is available in the symbol table.
     */
    private boolean checkSymbol(String symbol) {
        // The symbol must be in the composite "symbol_rack_slot" form built by decodeSymbolFile.
        return containsKey(symbol);
    }

    /**
     * Returns the field at position &quot;idx&quot; of the symbol entry
     * specified with &quot;key&quot;.
     */
    private String getSymbolEntry(String key, int idx) throws S7ConnectionException {
        String value = null;
        if (containsKey(key)) {
            value = (String) get(key);
            StringTokenizer st = new StringTokenizer(value, "\t\n\r");
            // idx must be below the field count. A line of ten fields has no BIT_ADDRESS, so it
            // raises SYMTAB_INTERNAL_ERROR, which getBitAddress uses to fall back.
            if (idx < st.countTokens()) {
                for (int i = 0; i < idx; i++) {
                    st.nextToken();
                }
            } else {
                throw new S7ConnectionException(CLMessage.getString("SYMTAB_INTERNAL_ERROR"));
            }
            value = st.nextToken();
        } else {
            throw new S7ConnectionException(CLMessage.getString("NOT_IN_SYMTAB"));
        }
        return value;
    }

    /**
     * Returns a formatted S7Anypointer object of a symbol from the symbol table.
     */
    public S7Anypointer getS7Anypointer(String symName, S7NetAddress badr) {
        S7Anypointer anyPointer = null;
        // Built in the same "symbol_rack_slot" form as the keys from decodeSymbolFile.
        String key = new StringBuffer(String.valueOf(symName)).append("_").append(
                badr.getRack()).append("_").append(badr.getSlot()).toString();

        // Returns null when the symbol is not in the table for this rack and slot.
        if (checkSymbol(key)) {
            anyPointer = new S7Anypointer(symName);
            // The data type is set first because the bit address step reads it back.
            anyPointer.setDataType(getDataType(key));
            anyPointer.setRepFactor(getRepFactor(key));
            anyPointer.setMemArea(getMemArea(key));
            anyPointer.setSubArea(getSubArea(key));
            anyPointer.setByteAddress(getByteAddress(key));
            // data type 1: bit access
            if (anyPointer.getDataType() == S7Anypointer.S7_BOOL) {
                anyPointer.setBitAddress(getBitAddress(key));
            }
            anyPointer.setAccessRight(getAccessRight(key));
        }
        return anyPointer;
    }

    /**
     * Returns an eight bit value containing the access rights to the specified
     * symbol &quot;key&quot;.
     *
     * @see S7Anypointer
     */
    private byte getAccessRight(String key) {
        // Returns 0 when the field is missing. Text outside -128..127 or non-numeric throws
        // NumberFormatException, which is not caught.
        byte value = 0;

        try {
            value = Byte.valueOf(getSymbolEntry(key, ACCESS_RIGHT)).byteValue();
        } catch (S7ConnectionException e) {
            mon.log(CLMonitor.ERROR_LEVEL, this, "getAccessRight", String.valueOf(e));
        }
        return value;
    }

    /**
     * Returns as an <code>int</code> the data type
     * whose value is to be read or written.
     *
     * @see S7Anypointer
     */
    private int getDataType(String key) {
        // Like the other getters, this yields 0 and logs at level 3 when the field is missing.
        int value = 0;

        try {
            value = Integer.valueOf(getSymbolEntry(key, DATA_TYPE)).intValue();
        } catch (S7ConnectionException e) {
            mon.log(CLMonitor.ERROR_LEVEL, this, "getDataType", String.valueOf(e));
        }
        return value;
    }

    /**
     * Returns the number of data words or data bytes to be read or write.
     *
     * @see S7Anypointer
     */
    private int getRepFactor(String key) {
        int value = 0;

        try {
            value = Integer.valueOf(getSymbolEntry(key, REP_FACTOR)).intValue();
        } catch (S7ConnectionException e) {
            mon.log(CLMonitor.ERROR_LEVEL, this, "getRepFactor", String.valueOf(e));
        }
        return value;
    }

    /**
     * Returns the memory area whose data are to be read or written.
     *
     * @see S7Anypointer
     */
    private int getMemArea(String key) {
        int value = 0;

        try {
            value = Integer.valueOf(getSymbolEntry(key, MEM_AREA)).intValue();
        } catch (S7ConnectionException e) {
            mon.log(CLMonitor.ERROR_LEVEL, this, "getMemArea", String.valueOf(e));
        }
        return value;
    }

    /**
     * Returns the sub-area in which the requested data are found.
     *
     * @see S7Anypointer
     */
    private int getSubArea(String key) {
        int value = 0;

        try {
            value = Integer.valueOf(getSymbolEntry(key, SUB_AREA)).intValue();
        } catch (S7ConnectionException e) {
            mon.log(CLMonitor.ERROR_LEVEL, this, "getSubArea", String.valueOf(e));
        }
        return value;
    }

    /**
     * Returns the address of the first byte or data word.
     *
     * @see S7Anypointer
     */
    private int getByteAddress(String key) {
        int value = 0;

        try {
            value = Integer.valueOf(getSymbolEntry(key, BYTE_ADDRESS)).intValue();
        } catch (S7ConnectionException e) {
            mon.log(CLMonitor.ERROR_LEVEL, this, "getByteAddress", String.valueOf(e));
        }
        return value;
    }

    /**
     * Returns the bit address of the symbol. If the entry has no bit address
     * field, the part of the address after the dot is used.
     *
     * @see S7Anypointer
     */
    private int getBitAddress(String key) {
        int value = 0;

        try {
            value = Integer.valueOf(getSymbolEntry(key, BIT_ADDRESS)).intValue();
        } catch (S7ConnectionException e) {
            // No BIT_ADDRESS field, so the bit is taken from the ADDRESS text.
            try {
                String address = getSymbolEntry(key, ADDRESS);
                // The search starts at index 2. For "M10.3" the dot is at 3, so the bit is 3.
                // Without a dot the value stays 0.
                int indx = address.indexOf(".", 2);
                if (indx >= 0) {
                    address = address.substring(indx + 1);
                    value = Integer.valueOf(address).intValue();
                }
            } catch (S7ConnectionException ex) {
                mon.log(CLMonitor.ERROR_LEVEL, this, "getBitAddress", String.valueOf(ex));
            }
        }
        return value;
    }
}
