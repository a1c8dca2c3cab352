/*
 * Drives the display beans directly with PropertyChangeEvents, with no variable or CP involved,
 * and checks their fields, their text or the pixels they paint. The send helper delivers an event
 * with a null old value. The state helper wraps a state number in an S7ModuleState. The pixels
 * helper paints a bean at its preferred size into an off-screen RGB image and counts pixels of
 * exactly one colour. The ledColours helper reads the backgrounds that paint sets on the LED
 * panels. Covered: range clamping and the comm-error flag of the instruments, the scale of
 * CLLevel, valve and pipe colours, LED colours per module state, text output with errors, and
 * CLTextIn firing on Enter after serialization too.
 */
package de.allevel.simaticnet.itcp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.allevel.simaticnet.itcp.api.S7ModuleState;
import de.allevel.simaticnet.itcp.applets.CPTestCase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.junit.Test;

public class DisplayBeansTest
{
  private static S7ModuleState state(int value)
  {
    S7ModuleState state = new S7ModuleState();
    state.setState(value);
    return state;
  }

  private void send(PropertyChangeListener bean, String name, Object value)
  {
    // The event goes straight to the bean, so PropertyChangeSupport's rule of skipping equal old
    // and new values does not apply here.
    bean.propertyChange(new PropertyChangeEvent(this, name, null, value));
  }

  @Test
  public void instrumentsShowValuesWithinTheirBounds()
  {
    for (CLValue instrument : new CLValue[] { new CLTacho(), new CLThermo(), new CLLevel() }) {
      instrument.setLowBound(0);
      instrument.setHighBound(200);
      instrument.setUnit("bar");
      // The middle label shows the centre of the 0 to 200 range, which is 100.
      assertEquals("100", instrument.labelM.getText());

      send(instrument, "inValue", new Integer(150));
      assertEquals(150, instrument.curVal, 0);
      // Values are clamped to 10 % of the range beyond the bounds.
      send(instrument, "inValue", new Integer(1000));
      // The range is 200, so 10 % is 20. That limits values to -20 through 220: 1000 becomes 220
      // and -1000 becomes -20.
      assertEquals(220, instrument.curVal, 0);
      send(instrument, "inValue", new Integer(-1000));
      assertEquals(-20, instrument.curVal, 0);
      // Text that is not a number leaves curVal at its last value.
      send(instrument, "inValue", "no number");
      assertEquals(-20, instrument.curVal, 0);

      send(instrument, "getException", new Exception("read failed"));
      assertTrue(instrument.isComError());
      // Any valid inValue after a getException clears the comm error.
      send(instrument, "inValue", new Integer(-20));
      assertFalse(instrument.isComError());
    }
  }

  @Test
  public void levelScalesFromItsBaseSize()
  {
    CLLevel level = new CLLevel();
    assertEquals(new Dimension(112, 136), level.getPreferredSize());
    // Factor 1 gives 56 x 68, so the default 112 x 136 is factor 2.
    level.setScaleF(1);
    assertEquals(new Dimension(56, 68), level.getPreferredSize());
    level.setScaleF(2);
    level.setScaleF(3);
    // Factors 2 and then 3 give 3 x 56 by 3 x 68. The factor replaces the old one rather than
    // multiplying it.
    assertEquals(new Dimension(168, 204), level.getPreferredSize());
  }

  private static int pixels(Component bean, Color color)
  {
    Dimension size = bean.getPreferredSize();
    // Without setSize the bean would paint into a zero-sized area.
    bean.setSize(size);
    BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
    bean.paint(image.getGraphics());
    int count = 0;
    for (int x = 0; x < size.width; x++)
      for (int y = 0; y < size.height; y++)
        if (image.getRGB(x, y) == color.getRGB())
          count++;
    return count;
  }

  @Test
  public void valveAndPipesFollowTheValue()
  {
    Color red = new Color(0xff0000);
    CLValve valve = new CLValve();
    send(valve, "inValue", "0");
    // "0" paints the valve with red pixels. After "1" no red pixel may remain.
    int closed = pixels(valve, red);
    send(valve, "inValue", "1");
    assertTrue(closed > 0);
    assertEquals(0, pixels(valve, red));

    Component[] pipes = { new CLPipe(), new CLHPipe(), new CLVPipe() };
    for (Component pipe : pipes) {
      // A pipe accepts Boolean TRUE as well as the text "0" and turns red only for the true value.
      send((PropertyChangeListener)pipe, "inValue", Boolean.TRUE);
      assertTrue(pixels(pipe, red) > 0);
      send((PropertyChangeListener)pipe, "inValue", "0");
      assertEquals(0, pixels(pipe, red));
      // Text that is not a number keeps the last state.
      send((PropertyChangeListener)pipe, "inValue", "open");
      assertEquals(0, pixels(pipe, red));
    }
  }

  /** The colours of the inner LED panels, as paint() sets them. */
  private static Vector ledColours(CLState3LED led)
  {
    // The colours are set inside paint, so the LED must be painted once, here onto a throwaway 1 x
    // 1 image, before they are read.
    led.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
    Vector colours = new Vector();
    for (Component c : led.getComponents())
      if (c instanceof Panel)
        colours.addElement(((Container)c).getComponent(0).getBackground());
    return colours;
  }

  @Test
  public void ledsFollowTheModuleState()
  {
    // Pure green 0x00FF00 and pure blue 0x0000FF, written as ints.
    Color green = new Color(0xff00), yellow = new Color(0xffff00), blue = new Color(0xff);

    CLState3LED led3 = new CLState3LED();
    send(led3, "state", state(S7ModuleState.STATE_RUN));
    assertEquals(S7ModuleState.STATE_RUN, led3.getState());
    // RUN lights the first LED green, a stop by the switch lights the second yellow, and an S7NET
    // error lights the third blue.
    assertEquals(green, ledColours(led3).elementAt(0));
    send(led3, "state", state(S7ModuleState.STATE_STOP_SWITCH));
    assertEquals(yellow, ledColours(led3).elementAt(1));
    send(led3, "state", state(S7ModuleState.STATE_S7NET_ERR));
    assertEquals(blue, ledColours(led3).elementAt(2));

    CLStateLED led = new CLStateLED();
    send(led, "state", state(S7ModuleState.STATE_STOP_INTERNAL));
    assertEquals(S7ModuleState.STATE_STOP_INTERNAL, led.getState());
  }

  @Test
  public void textBeansShowValuesAndErrors()
  {
    CLIdentOut ident = new CLIdentOut();
    send(ident, "identification", "6ES7 315-2AG10-0AB0");
    assertEquals("6ES7 315-2AG10-0AB0", ident.getValue());
    send(ident, "state", state(S7ModuleState.STATE_RUN));
    // A RUN state keeps the identification text; only the NET_ERR state replaces it with "ERROR".
    assertEquals("6ES7 315-2AG10-0AB0", ident.getValue());
    send(ident, "state", state(S7ModuleState.STATE_NET_ERR));
    assertEquals("ERROR", ident.getValue());

    CLTextOut out = new CLTextOut();
    send(out, "inValue", new Integer(42));
    assertEquals("42", out.getValue());
    send(out, "getException", new Exception("read failed"));
    // A getException event replaces the shown value with "ERROR".
    assertEquals("ERROR", out.getValue());
  }

  @Test
  public void textInFiresWhatIsTypedOnEnter() throws Exception
  {
    // A new bean and one saved and loaded as a bean builder does.
    for (Object bean : new Object[] { new CLTextIn(), CPTestCase.serialCopy(new CLTextIn())[0] }) {
      CLTextIn in = (CLTextIn)bean;
      final Vector fired = new Vector();
      in.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) { fired.addElement(e.getPropertyName() + "=" + e.getNewValue()); }
      });
      TextField field = null;
      // Finds the bean's TextField among its children; the last one found is used.
      for (Component c : in.getComponents())
        if (c instanceof TextField)
          field = (TextField)c;
      field.setText("123");
      // An ACTION_PERFORMED event acts like Enter. Exactly one inValue event carrying the typed
      // text must follow.
      field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "123"));

      assertEquals("[inValue=123]", fired.toString());
    }
  }
}
