/*
 * Shows an input field between a label and a unit text, with a "Set" button below it. The label
 * and unit are drawn as strings in paint, while the field and button are child components.
 * Pressing the button or Enter in the field stores the field text and reports it to listeners as
 * the property "inValue". adjustLayout computes all positions and the bean's own size from the
 * font metrics, and every setter that changes text, font or field width calls it again.
 */
package de.allevel.simaticnet.itcp.gui;

import java.awt.Button;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Eingabefeld mit Beschriftung, Einheit und Set-Knopf;
 * der übernommene Text wird als Property "inValue" gemeldet.
 */

public class CLTextIn extends Container
   implements Serializable, ActionListener   
{
   private TextField textField1 = new TextField();
   private Button button1 = new Button();
   private String label = new String("?label?");
   private String unit = new String("?dim?");
   /**
    * Stays null until setInFieldColor is called; the field itself starts out white.
    */
   private Color inFieldColor;
   /**
    * Width of the text field in pixels; jbInit sets it to the width of the ten digits in the
    * initial font, and a later font change does not recompute it.
    */
   private int inFieldSize;
   private Font theFont = new Font("sansserif", Font.PLAIN, 12);
   private String inValue = new String("ddd");
   /**
    * Transient, so registered listeners are not serialized with the bean; readObject makes a new
    * one.
    */
   private transient PropertyChangeSupport  propertyChangeListeners = new PropertyChangeSupport( this);
   /**
    * Filled in by adjustLayout: posL and posU are text baselines used by paint, posTF and posBtn
    * are the top-left corners of the field and the button, and dimBean is the resulting bean size.
    */
   private Point posL;
   private Point posTF;
   private Point posU;
   private Point posBtn;
   private Dimension dimBean;

   public CLTextIn()
   {
      try {
         jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void jbInit() throws Exception
   {
      setLayout( null);
      add(textField1, null);
      add(button1, null);
      textField1.setBackground(new Color(16777215));
      textField1.setFont( getTheFont());
      // The bean listens to both its own field and its button; actionPerformed handles both the
      // same way.
      textField1.addActionListener( this);
      button1.setFont( getTheFont());
      button1.setLabel("Set");
      button1.addActionListener( this);
      
      inFieldSize = textField1.getFontMetrics(theFont).stringWidth("0123456789");
      
      // Must run before the bean is painted or sized, because paint and getPreferredSize read the
      // positions and the size it sets.
      adjustLayout();
    }
// Getter und Setter-Methoden der Properties
   public String getLabel()
   {
      return label;
   }

   public void setLabel(String label)
   {
      this.label = label;
      adjustLayout();
   }

   public void setDimension(String dim)
   {
      setUnit( dim);
   }

   public void setUnit(String dim)
   {
      this.unit = dim;
      adjustLayout();
   }

   public String getDimension()
   {
      return getUnit();
   }

   public String getUnit()
   {
      return unit;
   }

   public void setInFieldSize(int inFieldSize)
   {
      this.inFieldSize = inFieldSize;
      adjustLayout();
   }
   public int getInFieldSize()
   {
      return inFieldSize;
   }

   public void setInFieldColor(Color inFieldColor)
   {
      this.inFieldColor = inFieldColor;
      textField1.setBackground( inFieldColor);
   }
   public Color getInFieldColor()
   {
      return inFieldColor;
   }

   public void setFont( Font newTheFont)
   {
      this.theFont = newTheFont;
      textField1.setFont( this.theFont);
      button1.setFont( theFont);
      adjustLayout();
   }
   public Font getFont()
   {
      return theFont;
   }
   public void setTheFont(Font theFont)
   {
      setFont(theFont);
   }
   public Font getTheFont()
   {
      return getFont();
   }

   public void setValue(String inValue)
   {
      this.inValue = inValue;
      // The old value is passed as null, so listeners are notified on every call, even when the
      // text has not changed.
      propertyChangeListeners.firePropertyChange( "inValue", null, inValue);
   }

   public String getValue()
   {
      return inValue;
   }

   synchronized public void addPropertyChangeListener(PropertyChangeListener x)
   {
      propertyChangeListeners.addPropertyChangeListener(x);
   }

   synchronized public void removePropertyChangeListener(PropertyChangeListener x)
   {
      propertyChangeListeners.removePropertyChangeListener(x);
   }

   public Dimension getPreferredSize()
   {
      // Returns a copy, so a caller cannot alter the stored size.
      return( new Dimension( dimBean));
   }

   public Dimension getMinimumSize()
   {
      return( new Dimension( dimBean));
   }   
   public void actionPerformed(ActionEvent e) {
      // Knopf oder Eingabetaste im Textfeld übernimmt den eingegebenen Text
      if( e.getSource() == button1)
         setValue( textField1.getText());
      if( e.getSource() == textField1)
         setValue( textField1.getText());
   }

   public void addMouseListener( MouseListener mouseListener)
   {
      super.addMouseListener(mouseListener);
      textField1.addMouseListener( mouseListener);
   }
   public void removeMouseListener( MouseListener mouseListener)
   {
      super.removeMouseListener(mouseListener);
      textField1.removeMouseListener( mouseListener);
   }

   synchronized public void paint(Graphics g)
   {
      super.paint( g);
      g.setColor( Color.black);
      // Both baselines sit one line height below the field's top edge, so the label and the unit
      // line up with the text inside the field.
      g.drawString( label, posL.x, posL.y);
      g.drawString( unit, posU.x, posU.y);
   }

   public void setLabelAlign( int labelAlign)
   {
   }
   public int getLabelAlign()
   {
      return 0;
   }

   public void setDimAlign( int dimAlign)
   {
   }
   public int getDimAlign()
   {
      return 0;
   }

   protected void adjustLayout()
   {
      // mit den Größen von Font und Field die Positionen und hier auch die Bean-Größe festlegen
      FontMetrics fm = textField1.getFontMetrics(theFont);
      int size1 = fm.stringWidth(label);
      int size2 = inFieldSize;
      int size3 = fm.stringWidth(unit);
      // The button is three times as wide as the word "Set"; field and button share the height
      // tfHt, which is 1.2 line heights plus 4.
      int size4 = 3*textField1.getFontMetrics(theFont).stringWidth("Set");
      int charHt = fm.getHeight();
      int tfHt = (int)(charHt*1.2) + 4;

      // With a line height of 15, a 40 px label and a field width of 70: tfHt = 22, the label
      // baseline is (15, 32), the field starts at (65, 17), the unit baseline is at x = 145, the
      // button sits at (15, 44) and the bean is 71 high.
      posL = new Point( 15, 17+charHt);
      // An empty label or a zero field width drops the 10 px gap, so the next element starts where
      // the missing one would have.
      if( size1 > 0)
         posTF = new Point( posL.x + size1 + 10, 17);
      else
         posTF = new Point( posL.x, 17);

      if( size2 > 0)
         posU = new Point( posTF.x + size2 + 10, 17+charHt);
      else
         posU = new Point( posTF.x, 17+charHt);
      posBtn = new Point( posL.x, posTF.y + tfHt+ 5);

      Rectangle r = new Rectangle();
      r = textField1.getBounds();
      // Bounds are set only when they differ, so repeated layout calls do not reshape the field or
      // the button.
      if( r.x != posTF.x || r.y != posTF.y || r.width != inFieldSize || r.height != tfHt)
         textField1.setBounds( posTF.x, posTF.y, inFieldSize, tfHt);

      r = button1.getBounds();
      if( r.x != posBtn.x || r.y != posBtn.y || r.width != size4 || r.height != tfHt)
         button1.setBounds( posBtn.x, posBtn.y, size4, tfHt);
      
      dimBean = new Dimension( posU.x + size3 + 10, posBtn.y + tfHt + 5);
      setSize( dimBean);
      
      // die übergeordnete Komponente muss neu layouten
      Component parent = getParent();
      // The bean's own size has just changed, so the parent is invalidated and laid out again to
      // take up the new size.
      if( parent != null)
      {
         parent.invalidate();
         parent.doLayout();
      }
   }

   private void readObject(java.io.ObjectInputStream in)
      throws ClassNotFoundException, java.io.IOException
   {
      in.defaultReadObject();
      // The transient support comes back null after deserialization; without a new one, setValue
      // and listener registration would throw.
      propertyChangeListeners = new PropertyChangeSupport( this);
   }
}
