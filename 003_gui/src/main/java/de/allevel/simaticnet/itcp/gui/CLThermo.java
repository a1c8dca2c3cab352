/*
 * Paints a thermometer for the value held by CLValue: a body rectangle and bulb, eleven tick
 * lines, a column whose height follows curVal between lowBound and highBound, and round markers
 * past the overflow and underflow limits. All geometry lives in pixel fields: initialize sets base
 * values and setScaleF multiplies them by the scale factor, so the constructor calls setScaleF(2)
 * before sizing. The four labels inherited from CLValue are added as children, take their text
 * from updateLabelText and get new bounds on each paint. While isComError is true, the error text
 * replaces the column and markers.
 */
package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

public class CLThermo
  extends CLValue
{
  /**
   * The geometry fields below hold pixels: base values from initialize, multiplied by scaleF in
   * setScaleF.
   */
  private int labelHeight;
  private int unitY;     // Y-Koordinate für Einheit
  private int markerSize;
  private int tubeTop;
  private int stemHeight;
  private int tubeWidth;
  private int bodyWidth;
  private int bulbDiameter;
  private int bulbSize;
  private int bulbX;     // X-Koordinate für Thermometerkugel
  private int bulbFillX; // X-Koordinate für Füllung der Kugel
  private int tubeX;    // X Koordinate für Innenseite der Röhre
  private int fillX;    // X Koordinate für Füllung der Röhre
  private int tickX;    // X-Koordinate für Teilstriche
  private int midY;      // Y-Koordinate für mittleres Label
  private int labelX;   // X-Koordinate für untere, obere und mittlere Labels
  private int markerX;  // X-Koordinate für UF-, OF-Marker
  /**
   * Column height for a value at highBound.
   */
  private int scaleRange;// Laenge der Skala in Pixeln
  private int lowY;
  private int bulbY;
  private int bottomY;
  private int errorY;
  private Color tColor;// Thermofarbe
  private Color color; // Farbe des Koerpers

  public CLThermo()
  {
    // Initialisierung der Werte
    initialize();

    labelH.setFont(tf);
    labelH.setText("high");
    labelH.setAlignment(Label.CENTER);
    add(labelH);
    // scaleF is still the base class value 1 here; paint sets the label bounds again on each call.
    labelH.setBounds(34*scaleF,6*scaleF,8*scaleF,4*scaleF);
    labelU.setFont(tf);
    labelU.setText("°C");
    labelU.setAlignment(Label.CENTER);
    add(labelU);
    labelU.setBounds(7*scaleF,5*scaleF,8*scaleF,20*scaleF);
    labelL.setFont(tf);
    labelL.setText("low");
    labelL.setAlignment(Label.CENTER);
    add(labelL);
    labelL.setBounds(34*scaleF,56*scaleF,8*scaleF,4*scaleF);
    labelM.setFont(tf);
    labelM.setText("mid");
    labelM.setAlignment(Label.CENTER);
    add(labelM);
    labelM.setBounds(34*scaleF,31*scaleF,8*scaleF,4*scaleF);
    // Scales all geometry fields and the label font; the value 2 gives a 100 by 152 pixel bean.
    setScaleF(2);
    setSize(50*scaleF, 76*scaleF);
    // Replaces the placeholder label texts with the low, middle and high bound values.
    updateLabelText();
  }

  public String getDimStr()
  {
     return(getUnit());
  }

  public Color getTColor()
  {
    return(tColor);
  }

  public Dimension getPreferredSize()
  {
    // xsize and ysize stay in base units, so the scaling is applied here.
    return(new Dimension(xsize*scaleF, ysize*scaleF));
  }

  private void initialize()
  {
    xsize          = 50;
    ysize          = 76;
    labelHeight    = 4;
    unitY          = 5;
    markerSize     = 6;
    tubeTop        = 7;
    stemHeight     = 8;
    tubeWidth      = 10;
    bodyWidth      = 12;
    bulbDiameter   = 14;
    bulbSize       = 16;
    bulbX          = 17;
    bulbFillX      = 18;
    tubeX          = 19;
    fillX          = 20;
    tickX          = 32;
    midY           = 31;
    labelX         = 34;
    markerX        = 40;
    scaleRange     = 50;
    lowY           = 56;
    bulbY          = 58;
    bottomY        = 59;
    errorY         = 64;
    tf = new Font("sansserif", Font.PLAIN, 12);
    // Colors are packed RGB values: the column is blue and the body black.
    tColor         = new Color(255);
    color          = new Color(0);
    unit           = "°C";
  }

  public void paint(Graphics g)
  {
    g.setColor(color);
    g.fillRect(tubeX,tubeTop,bodyWidth,bottomY);
    g.fillOval(bulbX,bulbY,bulbSize,bulbSize);
    labelH.setFont(tf);
    labelU.setFont(tf);
    labelL.setFont(tf);
    labelM.setFont(tf);
    labelH.setBackground(getBackground());
    labelU.setBackground(getBackground());
    labelL.setBackground(getBackground());
    labelM.setBackground(getBackground());
    // Each label is as wide as its text in the current font.
    FontMetrics fm = labelH.getFontMetrics(labelH.getFont());
    int w = fm.stringWidth(labelH.getText());
    labelH.setBounds(labelX,markerSize,w,labelHeight);
    fm = labelU.getFontMetrics(labelU.getFont());
    w  = fm.stringWidth(labelU.getText());
    labelU.setBounds(tubeTop,unitY,w,fillX);
    fm = labelL.getFontMetrics(labelL.getFont());
    w  = fm.stringWidth(labelL.getText());
    labelL.setBounds(labelX,lowY,w,labelHeight);
    fm = labelM.getFontMetrics(labelM.getFont());
    w  = fm.stringWidth(labelM.getText());
    labelM.setBounds(labelX,midY,w,labelHeight);
    // Ticks lie every 5 base units from 8 to 58, ten intervals; at scale 2 they run from y 16 to
    // 116.
    for(int i=0;i<11;i++)
      g.drawLine(tickX,(8+i*5)*scaleF,labelX,(8+i*5)*scaleF);
    if( isComError() )
    {
      g.setFont(tf);
      fm = g.getFontMetrics();
      String s = CLGUIMessage.getString("ERROR");
      g.setColor(Color.red);
      g.drawString(s,labelX,errorY);
    }
    else
    {
        // Share of the range times the column length; with bounds 0 and 100, scale 2 (scaleRange
        // 100) and curVal 50, level is 50, so the column runs from y 66 down to the bulb at 116.
        // CLValue limits curVal to 10% beyond the bounds, so level stays between -10 and 110 here.
        int level=(int)Math.round((curVal-lowBound)*scaleRange/(highBound-lowBound));

        // The overflow marker sits at the top and the underflow marker at bottomY; each is filled
        // in its colour and outlined in black.
        if(curVal > overFlowValue)
        {
          g.setColor(oFColor);
          g.fillOval(markerX,0,markerSize,markerSize);
          g.setColor(Color.black);
          g.drawOval(markerX,0,markerSize,markerSize);
        }
        if(curVal < underFlowValue)
        {
          g.setColor(uFColor);
          g.fillOval(markerX,bottomY,markerSize,markerSize);
          g.setColor(Color.black);
          g.drawOval(markerX,bottomY,markerSize,markerSize);
        }


        g.setColor(tColor);
        g.fillRect(fillX,bulbY-level,tubeWidth,level);
        // The stem and bulb fill are drawn for every value, so the bulb shows colour even at the
        // low bound.
        g.fillRect(fillX,bulbY, tubeWidth, stemHeight);
        g.fillOval(bulbFillX,bottomY,bulbDiameter,bulbDiameter);
    }
  }

  public void setDimStr(String sDim)
  {
    setUnit(sDim);
  }

  public void setScaleF(int v)
  {
    // Only 1 to 9 are accepted; other values print a message and leave all geometry unchanged.
    if(v<10 && v>0)
    {
      scaleF       = v;
      labelHeight  = 4  * scaleF;
      unitY        = 5  * scaleF;
      markerSize   = 6  * scaleF;
      tubeTop      = 7  * scaleF;
      stemHeight   = 8  * scaleF;
      tubeWidth    = 10 * scaleF;
      bodyWidth    = 12 * scaleF;
      bulbDiameter = 14 * scaleF;
      bulbSize     = 16 * scaleF;
      bulbX        = 17 * scaleF;
      bulbFillX    = 18 * scaleF;
      tubeX        = 19 * scaleF;
      fillX        = 20 * scaleF;
      tickX        = 32 * scaleF;
      midY         = 31 * scaleF;
      labelX       = 34 * scaleF;
      markerX      = 40 * scaleF;
      scaleRange   = 50 * scaleF;
      lowY         = 56 * scaleF;
      bulbY        = 58 * scaleF;
      bottomY      = 59 * scaleF;
      errorY       = 64 * scaleF;
      // The font size grows with the scale: 7, 10, 12 and 14 points, then bold 16 from scale 5 up.
      switch(scaleF)
      {
        case 1 : tf = new Font("sansserif", Font.PLAIN, 7); break;
        case 2 : tf = new Font("sansserif", Font.PLAIN, 10);break;
        case 3 : tf = new Font("sansserif", Font.PLAIN, 12);break;
        case 4 : tf = new Font("sansserif", Font.PLAIN, 14);break;
        default: tf = new Font("sansserif", Font.BOLD, 16);
      }
    }
    else System.out.println(CLGUIMessage.getString("SCALEFACTOR_OUTOFRANGE"));
  }

  public void setTColor(Color color)
  {
    // No repaint here; the new colour shows at the next paint.
    tColor = color;
  }
}
