/*
 * Tests the text form of S7AnypointerEditor. Six comma-separated numbers give an address, text
 * without commas gives a symbol name, and fewer fields are refused. Choosing another type in the
 * editor's Choice must rebuild the address so that it matches what getAsText shows.
 */
package de.allevel.simaticnet.itcp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ItemEvent;

import org.junit.Test;

public class AnypointerEditorTest
{
  @Test
  public void textFormGivesTheAddress()
  {
    S7AnypointerEditor editor = new S7AnypointerEditor();
    // The fields are type, count, area, sub area, byte and bit: type 5 is INT, and area 132 with
    // sub area 7 prints as DB7.
    editor.setAsText("5,1,132,7,10,0");

    S7Anypointer any = (S7Anypointer)editor.getValue();
    assertEquals(S7Anypointer.S7_INT, any.getVarType());
    assertEquals(7, any.getVarSubArea());
    assertEquals("P#DB7.DBX 10.0 INT 1", editor.getAsText());
  }

  /** Chooses the entry of the type list as the user does. */
  private static void chooseType(S7AnypointerEditor editor, int index)
  {
    for (Component c : editor.getComponents())
      if (c instanceof Choice) {
        Choice type = (Choice)c;
        // select fires no ItemEvent, so itemStateChanged is called directly, as the listener would
        // be.
        type.select(index);
        editor.itemStateChanged(new ItemEvent(type, ItemEvent.ITEM_STATE_CHANGED, type.getSelectedItem(), ItemEvent.SELECTED));
        return;
      }
  }

  @Test
  public void anotherTypeGivesTheAddressItShows()
  {
    S7AnypointerEditor editor = new S7AnypointerEditor();
    editor.setAsText("5,5,131,0,10,0");
    // Index 1 is BOOL: the count 5 drops to 1 and the address prints as M 10.0.
    chooseType(editor, 1);
    assertEquals("P#M 10.0 BOOL 1", editor.getAsText());
    assertEquals(1, ((S7Anypointer)editor.getValue()).getRepFactor());

    editor.setAsText("1,1,131,0,10,3");
    // Choosing index 5 must clear bit 3, making the bit address 0.
    chooseType(editor, 5);
    assertEquals(0, ((S7Anypointer)editor.getValue()).getBitAddress());
  }

  @Test
  public void textWithoutCommaIsASymbol()
  {
    S7AnypointerEditor editor = new S7AnypointerEditor();
    editor.setAsText("Speed");

    assertEquals("Speed", editor.getAsText());
    assertEquals("Speed", ((S7Anypointer)editor.getValue()).getSymbolName());
  }

  @Test
  public void incompleteTextIsRefused()
  {
    S7AnypointerEditor editor = new S7AnypointerEditor();
    try {
      editor.setAsText("5,1,132");
      fail("three fields accepted");
    }
    catch (IllegalArgumentException expected) {
    }
  }
}
