/*
 * Tests how S7PutApplet writes values. The choice lists the SYMBOLn entries followed by the
 * VARNAME entry, and Enter in the text field or the Set button writes the number to the chosen
 * address of the CP. Each result is read back from the CP's memory as a signed big-endian word.
 * The @Before starts one applet with two symbols and one absolute entry, which the first two tests
 * share.
 */
package de.allevel.simaticnet.itcp.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;

public class PutAppletTest extends CPTestCase
{
  private S7PutApplet applet = new S7PutApplet();

  @Before
  public void startApplet()
  {
    // "everybody" may write absolute addresses here; the password dialog has its own test.
    ((String[])cp.users.elementAt(0))[2] = "FF";
    // SYMBOLNUM 2 lists Speed and Limit; VARNAME with its address adds a third entry for area
    // 0x84, sub area 1, offset 2.
    host = new AppletHost(applet, "HOST", "localhost", "RACK", "0", "SLOT", "2",
      "SYMBOLNUM", "2", "SYMBOL1", "Speed", "SYMFORMAT1", "W", "SYMBOL2", "Limit", "SYMFORMAT2", "W",
      "VARNAME", "DB1.DBW2", "VARFORMAT", "I", "VARTYPE", "5", "VARAREA", "0x84", "VARSUBAREA", "1", "VAROFFSET", "2");
    applet.start();
  }

  private Choice choser() { return (Choice)applet.getComponent(0); }

  private void choose(String entry)
  {
    choser().select(entry);
    choser().dispatchEvent(new ItemEvent(choser(), ItemEvent.ITEM_STATE_CHANGED, entry, ItemEvent.SELECTED));
  }

  /** Types the text and presses Enter in the field, or the Set button. */
  private void type(String text, boolean enter)
  {
    TextField field = (TextField)applet.getComponent(1);
    field.setText(text);
    // Component 2 is the Set button. Both sources get the same ActionEvent, so either path can be
    // tested with this one helper.
    Component source = enter ? field : (Button)applet.getComponent(2);
    source.dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, text));
  }

  private int word(int area, int db, int offset)
  {
    byte[] memory = cp.memory(area, db);
    // Casting to short keeps the sign, so FF FB reads back as -5 rather than 65531.
    return (short)(((memory[offset] & 0xFF) << 8) + (memory[offset + 1] & 0xFF));
  }

  @Test
  public void writesTheChosenEntry() throws Exception
  {
    // Three entries: the two symbols first, with the absolute entry last at index 2.
    assertEquals(3, choser().getItemCount());
    assertEquals("Speed", choser().getItem(0));
    assertEquals("DB1.DBW2", choser().getItem(2));

    // Nothing has been chosen yet, so the first entry, Speed, is written; it is the word at offset
    // 10 of area 0x83.
    type("1234", true);
    waitFor("MW10 written", () -> word(0x83, 0, 10) == 1234);

    choose("DB1.DBW2");
    type("-5", false);
    waitFor("DB1.DBW2 written", () -> word(0x84, 1, 2) == -5);

    // A symbol chosen in between must not take over the entry's address.
    choose("Speed");
    choose("DB1.DBW2");
    type("7", true);
    waitFor("DB1.DBW2 written again", () -> word(0x84, 1, 2) == 7);
    // The word under Speed must be untouched by the later writes to the absolute entry.
    assertEquals(1234, word(0x83, 0, 10));
  }

  @Test
  public void refusesTextThatIsNoNumberAndReadOnlySymbols() throws Exception
  {
    ByteArrayOutputStream printed = capturePrinted();
    choose("DB1.DBW2");
    // 12a is no integer, so the applet prints an error and writes nothing.
    type("12a", true);
    // Limit's word, checked at offset 20 below, must stay 0 after this write.
    choose("Limit");
    type("5", true);
    // Requests are served in order: once this one is written, the two before are done.
    choose("Speed");
    type("99", true);
    waitFor("MW10 written", () -> word(0x83, 0, 10) == 99);

    assertTrue(printed.toString().contains("Error: S7PUTApplet \"null\": Integer expected"));
    assertEquals(0, word(0x84, 1, 2));
    assertEquals(0, word(0x83, 0, 20));
  }

  @Test
  public void noEntryFailsTheInit()
  {
    ByteArrayOutputStream printed = capturePrinted();
    S7PutApplet empty = new S7PutApplet();
    // The host is closed at once, since its constructor has already run init. It is not stored in
    // host, so tearDown does not close it a second time.
    new AppletHost(empty, "HOST", "localhost", "RACK", "0", "SLOT", "2").close();
    empty.start();

    assertTrue(printed.toString(), printed.toString().contains("Initialisation failed"));
  }
}
