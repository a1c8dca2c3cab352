package de.allevel.simaticnet.itcp.applets;

import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.ResourceBundle;

/**
 * Editor panel for one colour, shown by CLParametering. The colour is edited as text in the form
 * BACKGROUNDCOLOR takes, e.g. "#ff0000" for red.
 */
public class CLColorEditor extends Panel
{
  private TextField colorTextField;
  private Color color;

  public CLColorEditor(ResourceBundle international)
  {
    add(new Label(international.getString("ColorButtonLabel"), Label.LEFT));
    colorTextField = new TextField(8);
    add(colorTextField);
  }

  /**
   * Takes the colour to edit; null (an applet without BACKGROUNDCOLOR) shows an empty field.
   */
  public void setValue(Object value)
  {
    color = (Color)value;
    colorTextField.setText(color == null ? "" :
      "#" + Integer.toHexString(0x1000000 | (color.getRGB() & 0xFFFFFF)).substring(1));
  }

  /**
   * Returns the colour in the text field. Text that is no colour keeps the colour last set.
   */
  public Object getValue()
  {
    try
    {
      color = Color.decode(colorTextField.getText().trim().toLowerCase());
    }
    catch (NumberFormatException nfe)
    {
    }
    return color;
  }
}
