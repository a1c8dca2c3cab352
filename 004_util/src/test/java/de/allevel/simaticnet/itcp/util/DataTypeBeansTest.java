/*
 * Checks the util converter beans that turn raw S7 values into IEC text and fire the result. The
 * convert helper empties the list of fired values, hands the bean an inValue event and returns the
 * value fired last. ConvertNumberSystem is fed through a real PropertyChangeSupport, in the way a
 * variable would feed it, and its BCD helpers are called directly.
 */
package de.allevel.simaticnet.itcp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.allevel.simaticnet.itcp.applets.CPTestCase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import org.junit.Test;

public class DataTypeBeansTest
{
  private final Vector fired = new Vector();
  private final PropertyChangeListener recorder = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) { fired.addElement(e.getNewValue()); }
  };

  /** Hands the value to the bean as a variable's event would and returns what the bean fired last. */
  private Object convert(PropertyChangeListener bean, Object value)
  {
    fired.removeAllElements();
    bean.propertyChange(new PropertyChangeEvent(this, "inValue", null, value));
    // Vector.lastElement throws NoSuchElementException when the bean fired nothing, so a silent
    // bean fails the test with that exception.
    return fired.lastElement();
  }

  @Test
  public void s7ValuesBecomeIecText() throws Exception
  {
    DATE date = new DATE();
    date.addPropertyChangeListener(recorder);
    // DATE counts days from 1990-01-01. 1990 to 2000 is 3652 days with two leap days, plus 31 for
    // January and 28 more, which gives 3711 for 2000-02-29.
    assertEquals("D#1990-01-01", convert(date, new Integer(0)));
    assertEquals("D#2000-02-29", convert(date, new Integer(3711)));
    assertEquals("ERROR", convert(date, new Integer(65379)));
    // The loaded copy gets the recorder again before use and must convert in the same way.
    DATE loaded = (DATE)CPTestCase.serialCopy(date)[0];
    loaded.addPropertyChangeListener(recorder);
    assertEquals("D#2000-02-29", convert(loaded, new Integer(3711)));

    TIME time = new TIME();
    time.addPropertyChangeListener(recorder);
    // 90061001 ms = 86400000 (1 d) + 3600000 (1 h) + 60000 (1 m) + 1000 (1 s) + 1 ms. A negative
    // time gets its sign in front.
    assertEquals("T#1d1h1m1s1ms", convert(time, new Long(90061001)));
    assertEquals("T#-1s500ms", convert(time, new Long(-1500)));

    TIMEofDAY tod = new TIMEofDAY();
    tod.addPropertyChangeListener(recorder);
    // 3723004 = 3600000 + 120000 + 3000 + 4, giving 01:02:03.004. A full day of 86400000 ms is
    // rejected.
    assertEquals("TOD#01:02:03.004", convert(tod, new Long(3723004)));
    assertEquals("ERROR", convert(tod, new Long(86400000)));

    DATEandTIME dt = new DATEandTIME();
    dt.addPropertyChangeListener(recorder);
    // The BCD bytes give year 05, month 03, day 07, 08:04:09, and 012 ms from the first three
    // digits of 01 20. Only the milliseconds keep their leading zeros.
    assertEquals("DT#05-3-7-8:4:9.012",
      convert(dt, new byte[] { 0x05, 0x03, 0x07, 0x08, 0x04, 0x09, 0x01, 0x20 }));
    // Month 02 with day 31 is not a valid date.
    assertEquals("ERROR", convert(dt, new byte[] { 0x05, 0x02, 0x31, 0, 0, 0, 0, 0 }));

    S5TIME s5time = new S5TIME();
    s5time.addPropertyChangeListener(recorder);
    // The high nibble is the time base and the other three nibbles are BCD digits. Base 0 with 123
    // gives 1230 ms. Base 3 with 999 gives 999 x 10 s = 9990 s, which is 2 h 46 m 30 s.
    assertEquals("S5T#1s230ms", convert(s5time, new byte[] { 0x01, 0x23 }));
    assertEquals("S5T#2h46m30s", convert(s5time, new byte[] { 0x39, (byte)0x99 }));

    TIMER timer = new TIMER();
    timer.addPropertyChangeListener(recorder);
    // TIMER reads the same format: base 2 with 300 gives 300 s, which is 5 m. An array of one byte
    // is rejected.
    assertEquals("S5T#5m0ms", convert(timer, new byte[] { 0x23, 0x00 }));
    assertEquals("ERROR", convert(timer, new byte[] { 0x23 }));

    COUNTER counter = new COUNTER();
    counter.addPropertyChangeListener(recorder);
    // A counter shows three BCD digits. An array of three bytes is rejected.
    assertEquals("C#042", convert(counter, new byte[] { 0x00, 0x42 }));
    assertEquals("ERROR", convert(counter, new byte[] { 0, 0, 0 }));
  }

  @Test
  public void numberSystemsAndBcd()
  {
    ConvertNumberSystem converter = new ConvertNumberSystem();
    converter.addPropertyChangeListener(recorder);
    // The old value is always null, so firePropertyChange never skips an event as unchanged.
    PropertyChangeSupport variable = new PropertyChangeSupport(this);
    variable.addPropertyChangeListener(converter);

    // The default system gives hex ("ff" for 255); 1 gives octal (8 becomes "10") and 2 gives
    // binary (5 becomes "101").
    variable.firePropertyChange("inValue", null, new Integer(255));
    assertEquals("ff", fired.lastElement());
    converter.setNumberSystem(1);
    variable.firePropertyChange("inValue", null, new Integer(8));
    assertEquals("10", fired.lastElement());
    converter.setNumberSystem(2);
    variable.firePropertyChange("inValue", null, new Integer(5));
    assertEquals("101", fired.lastElement());

    assertEquals(1234, converter.bcd2dec(0x1234));
    assertEquals(0x1234, converter.dec2bcd(1234));
    try {
      // The nibble A is no decimal digit, so bcd2dec must throw NumberFormatException.
      converter.bcd2dec(0x1A);
      fail("0x1A taken as BCD");
    }
    catch (NumberFormatException expected) {
    }
  }
}
