package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
    <P> This controllabel base class for value displays like the thermometer
 provides visual fild like
 properties to init and show a value. The value
 can be initialized by method 'setValue'.
 */
public abstract class CLValue
  extends Container
  implements PropertyChangeListener, Serializable
{
  /**
   * Shared state of the value displays: scale bounds, flow limits, current value, the four labels
   * and the communication error flag.
   */
  protected double highBound = 100;
  protected double lowBound  = 0;
  protected double overFlowValue = 100;
  protected double underFlowValue= 0;
  protected double curVal;
  protected double oldVal;
  protected int scaleF       = 1;
  protected ExtLabel labelL  = new ExtLabel();
  protected ExtLabel labelM  = new ExtLabel();
  protected ExtLabel labelH  = new ExtLabel();
  protected ExtLabel labelU  = new ExtLabel();
  protected Font tf;
  protected String unit;
  protected static CLGUIMessage international =
    CLGUIMessage.getInstance();

  // Farbe DOWNPOINT
  protected Color uFColor= new Color(0xFF0000);
  // Farbe UPPOINT
  protected Color oFColor= new Color(0xFF0000);

  protected int xsize;
  protected int ysize;

  // Flag initialisiert auf false
  // zum Steuern des Repaint-Verhaltens
  protected boolean comError = false;

  public CLValue()
  {
    // Sets the label texts from the default bounds: 0, 50 and 100.
    updateLabelText();
  }

  public double getUnderFlowValue()
  {
    return(underFlowValue);
  }

  public double getOverFlowValue()
  {
    return(overFlowValue);
  }

  public String getUnit()
  {
    return(unit);
  }

  public double getLowBound()
  {
    return(lowBound);
  }

  public double getHighBound()
  {
    return(highBound);
  }

  public Color getUnderFlowColor()
  {
    return(uFColor);
  }

  public Color getOverFlowColor()
  {
    return(oFColor);
  }

  public int getScaleF()
  {
    return(scaleF);
  }

  public void propertyChange(PropertyChangeEvent e)
  {
    // Handling von getExceptions
    if (e.getPropertyName().equals("getException"))
    {
      // Ja, es ist ein "getException
      comError = true;

      // Repaint erzwingen
      repaint();
      // Only getException sets the error state. Returning keeps the event's value from being
      // applied.
      return;
    }

    setValue(e.getNewValue());
  }

  public void setUnit(String u)
  {
    unit = u;
    labelU.setText(unit);
  }

  public void setUnderFlowValue(double u)
  {
    underFlowValue = u;
  }

  public void setOverFlowValue(double o)
  {
    overFlowValue = o;
  }

  public void setLowBound(double l)
  {
    lowBound = l;
    // The current value is reset to the new lower bound without a repaint.
    curVal    = lowBound;
    updateLabelText();
  }

  public void setHighBound(double h)
  {
    highBound = h;
    updateLabelText();
  }

  public void setOverFlowColor(Color o)
  {
    oFColor = o;
  }

  public void setUnderFlowColor(Color u)
  {
    uFColor = u;
  }

  // Eine von Defaultkonstellation hinsichtlich scaleF abkoppeln
  public abstract void setScaleF(int sf);

  public void setValue(Object o){
    // Zum spaeteren Vergleich retten
    oldVal = curVal;

    try{
      // Accepts anything whose string form parses as a double. On failure a message is printed and
      // curVal keeps its old value.
      curVal = new Double(o.toString()).doubleValue();
      // Values are clamped to 10 % of the range beyond either bound. Bounds 0..100 give -10..110.
      double overFlow=(highBound-lowBound)*0.1;
      if(curVal > (highBound+overFlow)) curVal=highBound+overFlow;
      if(curVal < (lowBound-overFlow) ) curVal=lowBound-overFlow;
    }
    catch(Exception e){
      System.out.println(CLGUIMessage.getString("CANT_CONVERT"));
      return;
    }

    // Das Flag beachten, anstelle von "if(curVal!=oldVal)...."
    if( (oldVal != curVal) || (comError == true) )
    {
      // Im Flag vermerken, dass derzeit kein Comerror vorliegt
      comError = false;

      // A valid value also repaints when unchanged after an error, so the error text is replaced.
      repaint();
    }
  }


   /**
      @return Wahr, wenn derzeit ein Kommunikationsfehler vorliegt
    */
   public boolean isComError()
   {
      return(comError);
   }


  protected void updateLabelText()
  {
    // Integral values are shown without ".0".
    if(Math.round(lowBound)==lowBound) labelL.setText(String.valueOf((int)lowBound));
    else labelL.setText(String.valueOf(lowBound));

    double range = highBound-lowBound;

    double midVal=range/2+lowBound;
    if(Math.round(midVal)==midVal) labelM.setText(String.valueOf((int)midVal));
    // je nach Wertebereich auf mindestens eine Nachkommastelle runden
    else
    {
      // Decimal places are 3 minus the floor of log10(range), at least 1. Range 100 gives 1 place;
      // range 1.23456 gives 3, so the middle 0.61728 shows as 0.617.
      double mid10=3-Math.floor(Math.log(range)/Math.log(10.0));
      mid10 = Math.pow(10.0,Math.max(1,mid10));
      midVal = Math.floor(midVal*mid10+0.5)/mid10;
      labelM.setText(String.valueOf(midVal));
    }
    if(Math.round(highBound)==highBound) labelH.setText(String.valueOf((int)highBound));
    else labelH.setText(String.valueOf(highBound));
  }

}
