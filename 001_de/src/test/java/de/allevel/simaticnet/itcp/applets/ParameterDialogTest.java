/*
 * Drives the CLParametering dialog as a user would. A double click on an applet started with
 * EDIT=1 opens the dialog; the tests then fill its private widgets, found by field name through
 * reflection, and dispatch action, item and window events on them. After OK the applet must use
 * the new cycle time, slot, colour, address, bounds or unit. After Cancel or closing the window it
 * must keep its old settings. The CP's memory is read back to see which address a write reached.
 */
package de.allevel.simaticnet.itcp.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.allevel.simaticnet.itcp.api.CLTimer;
import de.allevel.simaticnet.itcp.api.S7AnypointerEditor;
import de.allevel.simaticnet.itcp.api.S7ModuleState;
import de.allevel.simaticnet.itcp.gui.CLThermo;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import org.junit.Test;

public class ParameterDialogTest extends CPTestCase
{
  /** A widget or value the dialog or applet holds under that name. */
  private static Object widget(Object owner, String name) throws Exception
  {
    // getDeclaredField looks only at the runtime class and not at its superclasses, so the name
    // must be declared in the owner's own class.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  private static void doubleClick(Component c)
  {
    // A click count of 2 at (5,5) makes this a double click. dispatchEvent runs the listeners on
    // the calling thread, so the dialog exists as soon as the call returns.
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
  }

  private static CLParametering open(S7Applet applet)
  {
    doubleClick(applet);
    // dlgParametering is read right after the click, with no wait, because the click was handled
    // on the calling thread.
    return applet.dlgParametering;
  }

  private static void press(Object button)
  {
    Button b = (Button)button;
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
  }

  private static void choose(Object choice, String item)
  {
    Choice c = (Choice)choice;
    c.select(item);
    // Choice.select fires no ItemEvent, so the event is dispatched by hand to reach the dialog's
    // listener.
    c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  private static void type(Object field, String text)
  {
    ((TextField)field).setText(text);
  }

  /** Clicks the address field, enters the address in the editor and presses its Set button. */
  private static void editAddress(CLParametering dialog, String address) throws Exception
  {
    // The double click on the address field brings up the editor. Its text form is type, count,
    // area, sub area, byte, bit, as AnypointerEditorTest shows.
    doubleClick((Component)widget(dialog, "anyTextField"));
    ((S7AnypointerEditor)widget(dialog, "anyEdit")).setAsText(address);
    press(widget(dialog, "setAnyButton"));
  }

  private static int word(byte[] memory, int offset)
  {
    // Big-endian word, cast to short to keep the sign: FF FD gives 0xFFFD, which as a short is -3.
    return (short)(((memory[offset] & 0xFF) << 8) + (memory[offset + 1] & 0xFF));
  }

  @Test
  public void statusDialogSetsCycleTimeSlotAndColour() throws Exception
  {
    S7StatusApplet applet = new S7StatusApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "1000", "EDIT", "1");
    applet.start();
    // Waiting for the first RUN ensures that the later state change comes from the dialog's slot.
    waitFor("RUN", () -> applet.getState().equals("RUN"));

    CLParametering dialog = open(applet);
    // Setting the text raises no event; the dialog reads the field when OK is pressed.
    type(widget(dialog, "cycletimeTextField"), "50");
    choose(widget(dialog, "slotChoser"), "5");
    // colorButton brings up the CLColorEditor; its component 1 is the text field after the label,
    // and setColorButton takes its value.
    press(widget(dialog, "colorButton"));
    CLColorEditor colour = (CLColorEditor)widget(dialog, "colorEdit");
    type(colour.getComponent(1), "#ff0000");
    press(widget(dialog, "setColorButton"));
    press(widget(dialog, "okButton"));

    assertFalse(dialog.isShowing());
    assertEquals(50, ((CLTimer)widget(applet, "timer")).getDelay());
    // #ff0000 decodes to 255, 0, 0, which equals Color.red.
    assertEquals(Color.red, applet.getBackground());
    // Slot 5 holds no module on this CP, so the state turns into the network error, as in
    // StatusAppletTest.
    waitFor("the empty slot", () -> applet.getState().equals(S7ModuleState.stateToString(S7ModuleState.STATE_S7NET_ERR)));
  }

  @Test
  public void cancelAndClosingLeaveTheAppletAsItWas() throws Exception
  {
    S7StatusApplet applet = new S7StatusApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "1000", "EDIT", "1");
    applet.start();

    CLParametering dialog = open(applet);
    type(widget(dialog, "cycletimeTextField"), "50");
    choose(widget(dialog, "slotChoser"), "5");
    // Cancel must drop both the typed cycle time and the chosen slot.
    press(widget(dialog, "cancelButton"));
    assertFalse(dialog.isShowing());

    dialog = open(applet);
    choose(widget(dialog, "slotChoser"), "7");
    // WINDOW_CLOSING must act like Cancel, so slot 7 is dropped as well.
    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    assertFalse(dialog.isShowing());

    assertEquals(1000, ((CLTimer)widget(applet, "timer")).getDelay());
    assertEquals(2, applet.aS7Device.getSlot());
    waitFor("RUN", () -> applet.getState().equals("RUN"));
  }

  @Test
  public void identDialogSetsTheSlot() throws Exception
  {
    S7IdentApplet applet = new S7IdentApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "5", "EDIT", "1");
    applet.start();
    TextField shown = (TextField)applet.getComponent(0);
    // Slot 5 answers with an empty ident, so the field is empty before the dialog moves the applet
    // to slot 2.
    waitFor("the empty slot's answer", () -> shown.getText().isEmpty());

    CLParametering dialog = open(applet);
    choose(widget(dialog, "slotChoser"), "2");
    press(widget(dialog, "okButton"));

    waitFor("the identification", () -> applet.getIdent().equals(cp.settings.getProperty("order")));
    assertEquals(applet.getIdent(), shown.getText());
  }

  @Test
  public void getDialogSetsAddressBoundsAndUnit() throws Exception
  {
    // Only the low byte of the word at offset 12 is set, so that word is 77; the word at offset 10
    // stays 0, which is the first value waited for.
    cp.memory(0x83, 0)[13] = 77;
    S7GetApplet applet = new S7GetApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "CYCLETIME", "100", "EDIT", "1",
      "FORMAT", "\\W", "DISPLAY", "CLThermo", "MINVAL", "0", "MAXVAL", "100", "DIMENSION", "C",
      "VARTYPE", "4", "VARCNT", "1", "VARAREA", "0x83", "VARSUBAREA", "0", "VAROFFSET", "10");
    applet.start();
    waitFor("the first value", () -> new Integer(0).equals(applet.getValue()));

    CLParametering dialog = open(applet);
    // Type 4, one element, area 131 (0x83), sub area 0: the same area as VARAREA, but the word at
    // offset 12 instead of 10.
    editAddress(dialog, "4,1,131,0,12,0");
    type(widget(dialog, "outGraphicMaxTextField"), "500");
    type(widget(dialog, "dimensionStringTextField"), "K");
    press(widget(dialog, "okButton"));

    CLThermo thermo = (CLThermo)applet.getComponent(0);
    // The third argument is the delta for comparing doubles.
    assertEquals(500, thermo.getHighBound(), 0);
    assertEquals("K", thermo.getUnit());
    waitFor("MW12", () -> new Integer(77).equals(applet.getValue()));
  }

  @Test
  public void dialogWithoutAppletTypeShowsEmpty()
  {
    Frame frame = new Frame();
    // Built with nothing but a frame, the dialog must still show, holding no components.
    CLParametering dialog = new CLParametering(frame);
    dialog.show();
    assertEquals(0, dialog.getComponentCount());
    frame.dispose();
  }

  @Test
  public void putDialogAddsAUserDefinedEntry() throws Exception
  {
    ((String[])cp.users.elementAt(0))[2] = "FF";
    // The everybody rights were set to FF just above, so no password dialog comes up for the
    // writes below.
    S7PutApplet applet = new S7PutApplet();
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2", "EDIT", "1",
      "SYMBOL", "Speed", "SYMFORMAT", "W");
    applet.start();
    Choice choser = (Choice)applet.getComponent(0);
    TextField field = (TextField)applet.getComponent(1);
    byte[] m = cp.memory(0x83, 0);

    CLParametering dialog = open(applet);
    // Type 5 is INT, as AnypointerEditorTest shows, so the entry writes a 16-bit word at offset
    // 12.
    editAddress(dialog, "5,1,131,0,12,0");
    type(widget(dialog, "formatTextField"), "I");
    press(widget(dialog, "okButton"));
    // After OK on an address, the choice moves to the User defined entry that the dialog adds.
    assertEquals("User defined", choser.getSelectedItem());
    type(field, "-3");
    field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "-3"));
    waitFor("MW12", () -> word(m, 12) == -3);

    // The entry keeps the address of the latest OK.
    dialog = open(applet);
    editAddress(dialog, "5,1,131,0,16,0");
    press(widget(dialog, "okButton"));
    // Choosing Speed and then going back must not reset the entry to its first address.
    choose(choser, "Speed");
    choose(choser, "User defined");
    type(field, "9");
    field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "9"));
    waitFor("MW16", () -> word(m, 16) == 9);
    // The word at offset 12 keeps -3, so the second OK moved the entry to offset 16 instead of
    // writing both words.
    assertEquals(-3, word(m, 12));
  }
}
