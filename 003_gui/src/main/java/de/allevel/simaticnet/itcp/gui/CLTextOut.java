/*
 * Shows a read-only text field between a label and a unit, with label and unit drawn by paint
 * rather than as child components. The constructor runs jbInit, which adds and styles the field,
 * sets its default width and then calls adjustLayout. Every setter that changes the label, unit,
 * font or field width calls adjustLayout again, which recomputes posL, posTF, posU and dimBean for
 * paint and the size getters. As a property change listener it shows each event's new value, or
 * the ERROR message text for exception events.
 */
package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

public class CLTextOut
  extends Container
  implements PropertyChangeListener, Serializable
{
  //################################# private Attribute #####################################

  private int outFieldSize;
  private String label      = new String("?label?");
  private String unit       = new String("?dim?");
  private Color  outFieldColor = new Color(255,255,255);
  private Font theFont      = new Font("sansserif", Font.PLAIN, 12);
  private String outValue;
  private TextField textField1 = new TextField();
  private static CLGUIMessage international =
      CLGUIMessage.getInstance();

  /**
   * Filled by adjustLayout: posL and posU are the baselines where label and unit are drawn, posTF
   * is the top-left corner of the text field.
   */
  private Point         posL;
  private Point         posTF;
  private Point         posU;
  /**
   * Total size computed by adjustLayout; getPreferredSize and getMinimumSize hand out copies of
   * it.
   */
  private Dimension     dimBean;

  //############################### K o n s t r u k t o r ##################################

  public CLTextOut()
  {
   try
   {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    setLayout(null);
    // The layout is null, so the field is placed only by the setBounds call in adjustLayout.
    add(textField1,null);
    textField1.setFont(theFont);
    textField1.setEditable(false);
    textField1.setBackground(outFieldColor);
    // The default field width is the pixel width of ten digits in the start font; it must be set
    // before adjustLayout, which uses it, and later font changes keep this width.
    outFieldSize = textField1.getFontMetrics(theFont).stringWidth("0123456789");
    adjustLayout();
  }

  //############################## Properties ###############################################

/*******************************************************************************************

   Property:  labelAlign
   dimAlign

********************************************************************************************/
public void setLabelAlign(int nAlignLabel)
{
}

public int getLabelAlign()
{
  return 0;
}

//------------------------------------------------------------------------------------------

public void setDimAlign(int nAlignDim)
{
}

public int getDimAlign()
{
  return 0;
}

/*******************************************************************************************

   Property:  label

********************************************************************************************/
public void setLabel(String label)
{
  this.label = label;
  // The label width moves the field and the unit to the right, so the layout is rebuilt.
  adjustLayout();
}

public String getLabel()
{
  return(this.label);
}

/*******************************************************************************************

   Property:  dimension
   unit

********************************************************************************************/
public String getDimension(){
  return(getUnit());
}

public String getUnit(){
  return(this.unit);
}



/*******************************************************************************************

   Property:  outFieldColor

********************************************************************************************/
public void setOutFieldColor(Color outFieldColor)
{
  this.outFieldColor = outFieldColor;
  textField1.setBackground(outFieldColor);
}

public Color getOutFieldColor()
{
  return(this.outFieldColor);
}

/*******************************************************************************************

   Property:  outFieldSize

********************************************************************************************/
public void setOutFieldSize(int outFieldSize)
{
  this.outFieldSize = outFieldSize;
  // Width in pixels; a value of 0 or less also drops the 10-pixel gap before the unit in
  // adjustLayout.
  adjustLayout();
}

public int getOutFieldSize()
{
  return(this.outFieldSize);
}

/*******************************************************************************************

   Property:  theFont

********************************************************************************************/


public void setFont(Font font){
  // Overrides Container.setFont so the font is kept in theFont, applied to the field and used for
  // the metrics in adjustLayout.
  this.theFont = font;
  textField1.setFont(theFont);
  adjustLayout();
}
public Font getFont(){
  return(this.theFont);
}

public void setTheFont(Font font){ setFont(font); }

public Font getTheFont(){ return(getFont()); }


/*******************************************************************************************

   Property:  value


********************************************************************************************/
public String getValue()
{
  return(this.outValue);
}

public void setValue(String outValue)
{
 // outValue holds exactly the text shown, so after an error event getValue returns the error text.
 this.outValue = outValue;
 textField1.setText(outValue);
}

//---------------------------- Events ----------------------------------------------------------
public Dimension getPreferredSize()
{
  return new Dimension(dimBean);
}

public Dimension getMinimumSize()
{
  return new Dimension(dimBean);
}

public void propertyChange(PropertyChangeEvent e)
    {
      if (    (e.getPropertyName().equals("getException"))
           || (e.getPropertyName().equals("putException")) )
      {
        // Both exception events replace the shown value with the ERROR message text.
        setValue(CLGUIMessage.getString("ERROR"));
        return;
      }

      // Es gibt zur Zeit keine Exception, dann einfach Wert übernehmen

      try
      {
        // A value that cannot be shown, such as a null value, shows the error text, as an
        // exception event does.
        setValue(e.getNewValue().toString());
      }
      catch (Exception ex)
      {
        setValue(CLGUIMessage.getString("ERROR"));
      }
    }

 //################################ methods #################################################

/**
 * set the unit for the textbean
 */

public void setDimension(String sDim)
  {
    setUnit(sDim);
  }


public void setUnit(String sDim)
  {
    this.unit = sDim;

    adjustLayout();
  }
  public void addMouseListener(MouseListener l)
  {
    super.addMouseListener(l);
    // Registered on the field too, so clicks over the field as well as on the container reach the
    // listener.
    textField1.addMouseListener(l);
  }
  public void removeMouseListener(MouseListener l)
  {
    super.removeMouseListener(l);
    textField1.removeMouseListener(l);
  }

 /**
  * Draws label and unit in black at the baselines from the last adjustLayout; the text field draws
  * itself.
  */
 public synchronized void paint(Graphics g)
 {
  super.paint(g);
  g.setColor( Color.black);

  g.drawString(label, posL.x, posL.y);

  g.drawString(unit, posU.x, posU.y);

}

//################################### private #######################

protected void adjustLayout()
  {
    // Die Fontmetriken ermitteln

    FontMetrics fontMetric = textField1.getFontMetrics(theFont);

    int LabelLaenge = fontMetric.stringWidth(label);
    int OutSize     = outFieldSize;
    int DimLaenge   = fontMetric.stringWidth(unit);
    int Hoehe       = fontMetric.getHeight();


    // Field height is 1.2 times the font height plus 4; a font height of 15 gives (int)18.0 + 4 =
    // 22 pixels.
    int HTF = (int)(Hoehe*1.2)+4; // Hoehe für das Zahlenfeld

    // Margin of 17 pixels above the field; the total height in dimBean adds it again below.
    int posBase = 17;

    // The label starts 15 pixels from the left; its baseline and the unit's lie one font height
    // below the top margin.
    posL  = new Point(  15,         posBase+Hoehe);


/*************************************************************************************
 *
 * Bean als Gesamtes
 *
 ************************************************************************************/

   // Das Label beachten
   if (LabelLaenge > 0)
     LabelLaenge = 10 + LabelLaenge;

   // in X Richtung beachten...

   posTF = new Point( (posL.x+LabelLaenge), posBase);

   // Dann das Outfield Beachten
   if (OutSize > 0)
     OutSize = 10+OutSize;

   // Example with label width 40, field width 80, unit width 20 and font height 15: the label
   // takes 50, so posTF is (65,17); the field takes 90, so posU is (155,32); dimBean below becomes
   // 185 by 34+22=56.
   posU = new Point( (posTF.x+OutSize), (posBase+Hoehe) );

   Rectangle rect = new Rectangle();

   rect = textField1.getBounds();
   // setBounds is only called when the field's bounds differ, so an unchanged layout sets nothing
   // on the field.
   if (    (rect.x != posTF.x)
         ||(rect.y != posTF.y)
         ||(rect.width != outFieldSize)
         ||(rect.height != HTF)
      )
        textField1.setBounds(posTF.x, posTF.y, outFieldSize, HTF);

    // The width ends 10 pixels after the unit text; the height is the field plus the margin above
    // and below.
    dimBean = new Dimension( (posU.x + DimLaenge + 10), (((posBase*2) + HTF)  ) );

     // The size is set directly so the bean has it even in a parent with no layout manager.
     setSize(dimBean);

     // Das Layout muss ausserhalb des Beans erzeugt werden, sonst Bean Beschneidung
     //wenn Parent Null Layout verwendet

     Component parent = getParent();

     // Without a parent, as during construction, only the bean's own size is updated.
     if(parent != null)
     {
       // Die neuen Groessen in den Parent übertragen
       parent.invalidate();
       // invalidate marks the parent for layout and doLayout lays it out at once with the new
       // size.
       parent.doLayout();
     }

     }
   }
