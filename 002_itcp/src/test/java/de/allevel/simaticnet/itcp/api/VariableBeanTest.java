/*
 * Runs S7Variable reads and writes against the CP memory that CPTestCase provides through
 * cp.memory(area, db), and checks the results either as converted values or as the raw bytes the
 * CP holds. Before each test a device at rack 0 slot 2 is set up behind a CP on localhost at rack
 * 0 slot 0. The variable helper builds a variable from an S7Anypointer of type, count, area, DB,
 * byte offset and bit, and records the property names it fires. The read helper asks for a read
 * and waits for new data, so getValue returns fresh data and not the previous value. Conversions,
 * a serialized S7Data, a refused address and symbol names are each covered.
 */
package de.allevel.simaticnet.itcp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.allevel.simaticnet.itcp.applets.CPTestCase;
import de.allevel.simaticnet.itcp.gui.CLTextIn;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class VariableBeanTest extends CPTestCase
{
  private S7Device device;
  /**
   * Property names fired by every variable made through variable(). The tests look for a
   * variable's own name after a read and for "getException" after a refusal.
   */
  private final Vector events = new Vector();
  private final PropertyChangeListener recorder = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) { events.addElement(e.getPropertyName()); }
  };

  @Before
  public void createDevice()
  {
    // "everybody" may write absolute addresses here; the password dialog has its own test.
    ((String[])cp.users.elementAt(0))[2] = "FF";
    device = new S7Device("CPU");
    device.setRack(0);
    device.setSlot(2);
    device.setS7CP(new S7CP("localhost", "CP", 0, 0));
  }

  private S7Variable variable(int type, int count, int area, int db, int offset, int bit)
  {
    // Area 0x83 is M and 0x84 is DB, following the area codes the CP memory uses; the DB number is
    // 0 outside area 0x84.
    S7Variable variable = new S7Variable(new S7Anypointer(type, count, area, db, offset, bit));
    variable.setS7Device(device);
    variable.addPropertyChangeListener(recorder);
    return variable;
  }

  private Object read(S7Variable variable)
  {
    variable.processGet();
    // Without this wait, getValue could return null or an older value, because processGet only
    // starts the read.
    variable.waitOnNewData(10000);
    return variable.getValue();
  }

  @Test
  public void readsWritesAndTakesInValues() throws Exception
  {
    byte[] m = cp.memory(0x83, 0);
    m[10] = (byte)0xFF;
    m[11] = (byte)0xFE;
    S7Variable mw10 = variable(S7Anypointer.S7_INT, 1, 0x83, 0, 10, 0);

    // MW10 is read big-endian as a signed 16-bit word: 0xFFFE gives -2.
    assertEquals(new Integer(-2), read(mw10));
    assertTrue(events.contains(mw10.getVariableName()));

    mw10.setValue("300");
    // 300 is 0x012C, so byte 10 must become 1 and byte 11 must become 0x2C, which is 44.
    waitFor("MW10 = 300", () -> m[10] == 1 && m[11] == 44);
    waitFor("the read back", () -> new Integer(300).equals(mw10.getValue()));

    CLTextIn input = new CLTextIn();
    // The variable listens to the input bean, so its inValue event triggers the write. -7 is
    // 0xFFF9 as a 16-bit word.
    input.addPropertyChangeListener(mw10);
    input.setValue("-7");
    waitFor("MW10 = -7", () -> m[10] == (byte)0xFF && m[11] == (byte)0xF9);
  }

  @Test
  public void convertsTheS7Types() throws Exception
  {
    byte[] m = cp.memory(0x83, 0);
    // 0x02 sets only bit 1 of MB0, so M0.1 reads true and M0.2 reads false.
    m[0] = 0x02;
    System.arraycopy(new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFE }, 0, m, 12, 4);
    assertEquals(Boolean.TRUE, read(variable(S7Anypointer.S7_BOOL, 1, 0x83, 0, 0, 1)));
    assertEquals(Boolean.FALSE, read(variable(S7Anypointer.S7_BOOL, 1, 0x83, 0, 0, 2)));
    // 0xFFFFFFFE as an unsigned DWORD is 4294967294, which needs a Long because it is too large
    // for an int.
    assertEquals(new Long(4294967294L), read(variable(S7Anypointer.S7_DWORD, 1, 0x83, 0, 12, 0)));

    byte[] db1 = cp.memory(0x84, 1);
    S7Variable real = variable(S7Anypointer.S7_REAL, 1, 0x84, 1, 4, 0);
    real.setValue("21.5");
    // 21.5f in IEEE 754 is 0x41AC0000, so DB1.DBB4 and DBB5 must hold 0x41 and 0xAC.
    waitFor("DB1.DBD4 written", () -> db1[4] == 0x41 && db1[5] == (byte)0xAC);
    waitFor("the read back", () -> new Float(21.5f).equals(real.getValue()));

    // A count of 6 gives the string a maximum length of 6. The CP bytes start with that maximum,
    // then the current length, then the characters.
    S7Variable string = variable(S7Anypointer.S7_STRING, 6, 0x84, 1, 10, 0);
    // setValue keeps the value at once; the CP's memory shows what was sent.
    string.setValue("abc");
    waitFor("the string", () -> Arrays.equals(new byte[] { 6, 3, 'a', 'b', 'c' }, Arrays.copyOfRange(db1, 10, 15)));
    // Under UTF-8 the second character takes two of the six bytes.
    string.setValue("a\u00fc");
    waitFor("the string of two characters", () -> Arrays.equals(new byte[] { 6, 3, 'a', (byte)0xC3, (byte)0xBC }, Arrays.copyOfRange(db1, 10, 15)));

    S7Variable bit = variable(S7Anypointer.S7_BOOL, 1, 0x83, 0, 0, 7);
    bit.setValue("true");
    // MB0 still holds 0x02 from earlier; setting bit 7 gives 0x82, which shows that the write
    // changes only that bit.
    waitFor("M0.7 set", () -> m[0] == (byte)0x82);
  }

  @Test
  public void loadedDataConverts() throws Exception
  {
    S7Data data = new S7Data();
    data.setS7Anypointer(new S7Anypointer(S7Anypointer.S7_INT, 1, 0x83, 0, 10, 0));
    // The serialized copy must still convert text to an Integer according to its anypointer type
    // S7_INT.
    S7Data copy = (S7Data)serialCopy(data)[0];
    copy.setObject("300");
    assertEquals(new Integer(300), copy.getObject());
  }

  @Test
  public void refusedAddressFiresGetException() throws Exception
  {
    // Byte offset 5000 is expected to lie beyond the memory the CP serves, so the read is refused.
    // The value then stays null.
    S7Variable far = variable(S7Anypointer.S7_WORD, 1, 0x83, 0, 5000, 0);
    far.processGet();
    waitFor("getException", () -> events.contains("getException"));
    assertEquals(null, far.getValue());
  }

  @Test
  public void symbolNamesResolveThroughTheSymbolTable() throws Exception
  {
    byte[] m = cp.memory(0x83, 0);
    m[11] = 42;
    S7Variable speed = variable(S7Anypointer.S7_BYTE, 1, 0x83, 0, 0, 0);
    // The anypointer points at MB0, which holds 0, but the read must return the 42 placed at byte
    // 11. This shows that the symbol "Speed" replaces the pointer's address.
    speed.setSymbolName("Speed");
    assertEquals(new Integer(42), read(speed));

    ByteArrayOutputStream printed = capturePrinted();
    speed.setSymbolName("Nothing");
    speed.processGet();
    // A name missing from the table is reported on the captured output rather than through an
    // exception in this test.
    waitFor("the report", () -> printed.toString().contains("Not in the symbol table \"Nothing\""));
  }
}
