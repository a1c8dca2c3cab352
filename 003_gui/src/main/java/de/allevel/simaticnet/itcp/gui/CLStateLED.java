package de.allevel.simaticnet.itcp.gui;

import de.allevel.simaticnet.itcp.api.S7ModuleState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * CLStateLED
 *         :Klasse für Beancontrol zur Anzeige der Stati des SPS-Moduls
 * - PropertyChangeListener
 *		implementiert eine Schnittstelle zum Empfang von Events
 *		( Änderungen von Properties )
 *
 *		- propertyChangeFunktion
 */

public class CLStateLED extends Panel implements PropertyChangeListener
   , Serializable {

   /**
    * Replaced by the object carried in a "state" event; setState writes the reduced state into it,
    * so it must exist before the first setState call.
    */
   private transient S7ModuleState   s7ModuleState; // S7-Modul
   private int ledWidth;
   private int ledHeight;
   private String label = "???";
   private Font theFont = new Font("sansserif", Font.PLAIN, 12);
   private Label label1 = new Label();
   private Panel panel1;
   private Panel panel11;
   private Color colorLED;
   private Color background = new Color(16777215);
   private Dimension preferredSize = new Dimension(100, 45);
   /**
    * Cached widths let paint re-lay out the label and LED only when something changed; 0 forces a
    * new layout.
    */
   private transient int oldLabelWidth;
   private transient int oldBeanWidth;
   /**
    * 0 is not among the cases in setState, so an unknown state shows the default grey.
    */
   private static final int STATE_UNKNOWN = 0;
   /** 
    * Constructor CLStateLED 
    */
   public CLStateLED()
   {
      // Any exception while building the components is only printed, so the bean is still created.
      try {
         jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   /**
    * jbInit 
    * initialisiert alle Komponenten und Layout
    * @exception Exception Wird weitergereicht
    */      
   private void jbInit() throws Exception
   {
      ledWidth = 15;
      ledHeight = 15;
      setBackground(background);
      // 12632256 is 0xC0C0C0, the same grey as the default case in setState, so the LED starts
      // grey.
      colorLED = new Color(12632256);
      // With no layout manager, every child is placed only through setBounds.
      setLayout(null);
      add(label1, null);
      // The first getPanel1 call creates panel1 and its inner panel11; later calls return the same
      // panel.
      add(getPanel1(), getPanel1().getName());
      label1.setAlignment(Label.RIGHT);
      label1.setFont(getTheFont());
      label1.setText("???");
      // The label height follows ledHeight so the text lines up with the LED; paint later moves
      // and resizes the label to sit left of the LED.
      label1.setBounds(new Rectangle( 19, 15, 40, ledHeight));
      // Must come before setState, which writes into s7ModuleState.
      s7ModuleState = new S7ModuleState();
      setState( STATE_UNKNOWN);
   }
   
   /**
    * getPanel1 - Methode zum Einsprung in Panel1
    * @return Panel
    */
   private Panel getPanel1()
   {
      if (panel1 == null) {
         try {
            panel1 = new Panel();
            panel1.setName("Panel1");
            panel1.setLayout(null);
            panel1.setBackground(new Color(0));
            // During construction the width is usually 0, so x starts at -30; paint moves the LED
            // 30 px in from the right edge once the width differs from oldBeanWidth.
            panel1.setBounds( getSize().width - 30, 15, ledWidth, ledHeight);
            // The black panel1 with panel11 inset 2 px on each side forms a 2 px frame; with
            // ledWidth 15 the coloured area is 11 x 11.
            getPanel1().add(getPanel11(), getPanel11().getName());
         } catch (Throwable e) {
         }
      }
      return panel1;
   }

   /**
    * getPanel11() - Methode zum Einsprung in Panel11
    *
    * @return Panel
    */
   private Panel getPanel11()
   {
      if (panel11 == null) {
         try {
            panel11 = new Panel();
            panel11.setName("Panel11");
            panel11.setLayout(null);
            panel11.setBackground(new Color(12632256));
            // A width or height below 4 leaves no room for the inner panel.
            panel11.setBounds( 2, 2, ledWidth - 4, ledHeight - 4);
         } catch (Throwable e) {
         }
      }
      return panel11;
   }

   /**
    * setzt das Label
    *
    * @param newTheText Setzt das Textlabel
    */
   public void setLabel(String newTheText)
   {
      this.label = newTheText;
      label1.setText(this.label);
      repaint();
   }

   /**
    *
    * holt sich das Textlabel
    *
    * @return String
    */
   public String getLabel()
   {
      return label;
   }

   /**
    *
    * setzt den Zeichensatz der Beschriftungen
    *
    * @param newTheFont Setzt den Zeichensatz
    */
   public void setFont(Font newTheFont)
   {
      this.theFont = newTheFont;
      label1.setFont(this.theFont);
      repaint();
   }

   /**
    *
    * erfragt den aktuellen Font
    *
    * @return Font
    */
   public Font getFont()
   {
      return theFont;
   }

   /**
    * setTheFont Setzt den Zeichensatz
    * der Beschriftung, nutzt setFont 
    *
    * @param newTheFont neuer Zeichensatz
    */
   public void setTheFont(Font newTheFont)
   {
      setFont( newTheFont);
   }
   
   /**
    * getTheFont Ermittelt den aktuellen Zeichensatz
    *            der Beschriftung
    *
    * @return Font
    */
   public Font getTheFont()
   {
      return getFont();
   }
   
   /**
    * getPreferredSize 
    * @return Dimension
    */
   public Dimension getPreferredSize()
   {
      return( preferredSize);
   }

   /**
    * getMinimumSize 
    * @return Dimension
    */
   public Dimension getMinimumSize()
   {
      return( preferredSize);
   }   

   /**
    * propertyChange - Löst Erhalt von Events der Property-State aus
    * Reagiert auf den PropertyChangeListener für die Property
    * 'state'. 
    *
    * @param evt PropertyChangeEvent
    */
   public void propertyChange(PropertyChangeEvent evt)
   {
      // Only the "state" property is handled; other events are ignored.
      if (evt.getPropertyName().equals( "state")){
         try {
            // A new value of another type throws ClassCastException before the assignment; it is
            // caught, so the previous state object is kept.
            s7ModuleState = (S7ModuleState)evt.getNewValue();
            setState( s7ModuleState.getState());
         }
         catch (Exception e)
         {
         }
      }
   }
 
   /**
    * setLedWidth Setzt die Ledweite 
    *
    * @param newLedWidth
    */
   public void setLedWidth(int newLedWidth)
   {
      this.ledWidth = newLedWidth;
      // The LED stays 30 px in from the right edge, as paint places it.
      getPanel1().setBounds( new Rectangle( getSize().width - 30, 15, ledWidth, ledHeight));

      getPanel11().setBounds( new Rectangle(2, 2, ledWidth - 4,ledHeight - 4));
      repaint();
   }
   /**
    * getLedWidth Erfragt die aktuelle LedWidth
    *
    * @return int
    */
   public int getLedWidth()
   {
      return ledWidth;
   }
   
   /**
    * setLedHeight Setzt die LedHeight
    *
    * @param newLedHeight neue LedHeight(num Pixel)
    */
   public void setLedHeight(int newLedHeight)
   {
      this.ledHeight = newLedHeight;
      getPanel1().setBounds( new Rectangle( getSize().width - 30, 15, ledWidth, ledHeight));

      getPanel11().setBounds( new Rectangle(2, 2, ledWidth - 4,ledHeight - 4));
      
      // Keeps the label height equal to the LED height after a change.
      label1.setBounds( new Rectangle( 19, 15, 40, ledHeight));
      repaint();
   }
   /**
    * getLedHeight 
    *
    * @return int
    */
   public int getLedHeight()
   {
      return ledHeight;
   }

   /**
    * paint 
    *
    * @param g Graphics
    */
   synchronized public void paint(Graphics g) {
      // verschieben der linken Seite der Anzeige, falls sich die
      // Breite der Bean geändert hat
      if(( oldBeanWidth != getSize().width))
      {
         // The LED sits 30 px from the right edge; clearing oldLabelWidth forces the label to be
         // laid out again below.
         panel1.setBounds( getSize().width - 30, 15, ledWidth, ledHeight);
         oldBeanWidth = getSize().width;
         oldLabelWidth = 0;
      }
      panel1.repaint();
      // Compares references; setState always makes a new Color, so the inner panel is recoloured
      // once after each setState.
      if( panel11.getBackground() != colorLED)
      {
         panel11.setBackground( colorLED);
      }
      panel11.repaint();

      FontMetrics fm;
      fm = label1.getFontMetrics(label1.getFont());
      int l_size;
      int l_pos;
      // 2 px added so the text is not clipped at the label border.
      l_size = fm.stringWidth(getLabel())+2;
      // The label must end 10 px left of the LED and its left edge must stay at x 15 or more.
      // Example: bean width 100 gives an LED at x 70 and a maximum of 45; a 60 px text is cut to
      // 45 and placed at 70 - 45 - 10 = 15.
      if( l_size > (panel1.getBounds().x - 10 - 15))
      {
         l_size = panel1.getBounds().x - 10 - 15;
      }
      // setBounds is called from paint only when the width changed, not on every repaint.
      if( l_size != oldLabelWidth)
      {
         label1.setText( label1.getText());
         l_pos = panel1.getBounds().x - l_size - 10;
         label1.setBounds( l_pos, label1.getBounds().y, l_size, label1.getBounds().height);
         oldLabelWidth = l_size;
      }
   }

   /**
    * setValue Setzt einen Status( State) 
    *
    * @param value Wert vom Typ int
    */
   public void setValue( int value)
   {
      setState( value);
   }

   /**
    *
    * setState Setzt Farben passend zu State 
    *
    * @param s zu setzender State 
    */
   public void setState( int s)
   {
      // Keeps the remainder modulo 16; Java keeps the sign, so -1 and -2 stay negative and reach
      // the blue cases. Example: 0x1D gives 13 (red), -18 gives -2 (blue). The reduced value is
      // stored, so getState returns it.
      int val = s % 0x10;
      s7ModuleState.setState( val);
      switch( val)
      {
         case S7ModuleState.STATE_S7NET_ERR:
         case S7ModuleState.STATE_NET_ERR:
            // Color(int) packs red, green and blue as 0xRRGGBB, so 0xff is pure blue.
            colorLED = new Color( 0xff);// blue
            break;
         case S7ModuleState.STATE_STOP_UPDATE:
         case S7ModuleState.STATE_STOP_RESET:
         case S7ModuleState.STATE_STOP_SWITCH:
         case S7ModuleState.STATE_STOP_INTERNAL:
         case S7ModuleState.STATE_HALT:
            colorLED = new Color( 0xffff00);// yellow
            break;
         case S7ModuleState.STATE_COLDSTART:
         case S7ModuleState.STATE_WARMSTART:
         case S7ModuleState.STATE_RUN:
            colorLED = new Color( 0xff00);// green
            break;
         case S7ModuleState.STATE_DEFECT:
            colorLED = new Color( 0xff0000);// red
            break;
         // 0, 5, 9, 11, 12, 14, 15 and -3 to -15 all show grey.
         default:
            colorLED = new Color( 0xc0c0c0);// silber
            break;
      }
      repaint();      
   }
   
   /**
    *
    * getValue liefert den Wert von getState 
    *
    * @return int Wert der zurückgegeben wird
    */
   public int getValue()
   {
      return getState();
   }

   /**
    *
    * getState Erfragt den aktuellen device-status
    *
    * @return int
    */
   public int getState()
   {
      return s7ModuleState.getState();
   }

   /**
    * Clicks on the label or the LED panels go to those child components, so the listener is added
    * to each of them as well as to this panel.
    */
   public void addMouseListener( MouseListener mouseListener)
   {
      super.addMouseListener(mouseListener);
      label1.addMouseListener( mouseListener);
      panel1.addMouseListener( mouseListener);
      panel11.addMouseListener( mouseListener);
   }
   public void removeMouseListener( MouseListener mouseListener)
   {
      super.removeMouseListener(mouseListener);
      label1.removeMouseListener( mouseListener);
      panel1.removeMouseListener( mouseListener);
      panel11.removeMouseListener( mouseListener);
   }
   /**
    * setBackground 
    *
    * @param c      neue Farbe für den Hintergrund
    */   
   public void setBackground( Color c)
   {
      // The field backs getBackground; the label is recoloured too so it matches the panel.
      background = c;
      super.setBackground(background);
      label1.setBackground(background);
      repaint();

   }
   /**
    * getBackground 
    *
    * @return Color Liefert die momentane Hintergrundfarbe
    */      
   public Color getBackground()
   {
      return background;
   }

}
