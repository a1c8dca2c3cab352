/*
 * Paints a vertical pipe bar in FColor when its state is full and in BColor otherwise. setValue
 * sets that state from a Boolean or from integer text, either directly or through property change
 * events, and repaints only when the state changes.
 */
package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

public class CLVPipe extends Container
  implements PropertyChangeListener, Serializable
{
  // private Attribute
  private int variant  = 1;
  private boolean full = false;
  private int scaleF   = 1;
  private int xsize    = 6;
  private int ysize    = 58;
  private int barWidth = 2;

  private Color BColor = new Color(255);
  private Color FColor = new Color(0xFF0000);

  // Meldungs UMGEBUNG
  private static CLGUIMessage international =
    CLGUIMessage.getInstance();

  public CLVPipe()
  {
    setLayout(null);
    setScaleF(2);
    // setScaleF(2) has already run, so the size is 12 by 116 pixels.
    setSize(xsize, ysize);
  }

  public void setBColor(Color color)
  {
    BColor = color;
  }

  public Color getBColor()
  {
    return BColor;
  }

  public void setFColor(Color color)
  {
    FColor = color;
  }

  public Color getFColor()
  {
    return FColor;
  }

  public void setScaleF(int scaleF)
  {
    // Only the size fields change; nothing is repainted or resized here.
    this.scaleF = scaleF;
    xsize       = 6  * scaleF;
    ysize       = 58 * scaleF;
    barWidth    = 2  * scaleF;
  }

  public int getScaleF()
  {
    return scaleF;
  }

  // Attribute ends

   public Dimension getPreferredSize()
   {
     return new Dimension(xsize,ysize);
   }

  public void propertyChange(PropertyChangeEvent e)
  {
    setValue(e.getNewValue());
  }

  // public methods
  public void paint(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0,0,xsize,ysize);
    if(full)
      g.setColor(FColor);
    else
      g.setColor(BColor);
    // The bar is barWidth wide and starts barWidth from the left, leaving a background margin on
    // each side.
    g.fillRect(barWidth,0,barWidth,ysize);

  }

  public void setValue(Object o)
  {
    boolean old = full;
    try
    {
      if (o instanceof Boolean)
        full = ((Boolean)o).booleanValue();
      else
        full = (new Integer(o.toString()).intValue()>0);
      if(old== full) return;
      repaint();
    }
    catch (Exception exc)
    {
      return;
    }
  }
}
