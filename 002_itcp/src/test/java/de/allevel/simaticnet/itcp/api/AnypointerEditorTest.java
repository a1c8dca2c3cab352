package de.allevel.simaticnet.itcp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AnypointerEditorTest
{
  @Test
  public void textFormGivesTheAddress()
  {
    S7AnypointerEditor editor = new S7AnypointerEditor();
    editor.setAsText("5,1,132,7,10,0");

    S7Anypointer any = (S7Anypointer)editor.getValue();
    assertEquals(S7Anypointer.S7_INT, any.getVarType());
    assertEquals(7, any.getVarSubArea());
    assertEquals("P#DB7.DBX 10.0 INT 1", editor.getAsText());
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
