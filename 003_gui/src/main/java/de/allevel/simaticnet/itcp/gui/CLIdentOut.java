package de.allevel.simaticnet.itcp.gui;

import de.allevel.simaticnet.itcp.api.S7ModuleState;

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

/**
 * The IdentOut class. Implements a graphical representation to display
 * a string value.
 * <br>This class is used as identification display
 * <br>HMIs take this info usually from the
 * "identification" property.
 * <br>The label is displayed in front of the output field.
 *
 */

public class CLIdentOut extends Container implements PropertyChangeListener, Serializable {
    private String label = new String("?label?");
    private Color outFieldColor = new Color(255, 255, 255);
    private int outFieldSize;
    private Font theFont = new Font("sansserif", Font.PLAIN, 12);
    private String outValue;

    private TextField textField1 = new TextField();
    private static CLGUIMessage international = CLGUIMessage.getInstance();
    private Point posL;    // Anchorpoint of Label
    private Point posTF;   // Anchorpoint of Result field
    
    private Dimension dimBean;

    /**
     * initialize the bean<br>
     * Default can be overwritten
     * <ul><li>size
     * <li>colors and fonts used
     * </ul>
     */
    public CLIdentOut() {
        // Setup failures are only printed; the bean is still constructed.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        this.setLayout(null);
        this.add(textField1, null);
        textField1.setFont(this.theFont);
        textField1.setEditable(false);
        textField1.setBackground(this.outFieldColor);

        // The default field width fits this sample text in the initial font. It must be set before
        // adjustLayout, which sizes the field from it.
        outFieldSize = textField1.getFontMetrics(this.theFont).stringWidth("6ES7 416-2XK02-0AB0 22");
        adjustLayout();
    }
    /**
     * set the labelstring of the bean i.e. the string shown
     * <b>in front</b> of the value
     * @param arg  the engineering name of the value
     */
    public void setLabel(String arg) {
        this.label =  arg;
        adjustLayout();
    }
    public String getLabel(){return this.label;}
    /**
     * set the color of the outputfield
     * @param colour  outputfield color
     */
    public void setOutFieldColor(Color colour){
        this.outFieldColor = colour;
        textField1.setBackground(this.outFieldColor);
        this.repaint();
    }
    public Color getOutFieldColor(){return this.outFieldColor;}
    /**
     * set the size in pixels of the outputfield
     * @param size  of the outputfield
     */
    public void setOutFieldSize(int size){
        this.outFieldSize = size;
        adjustLayout();
    }
    public int getOutFieldSize(){return this.outFieldSize;}
    /** set the bean font
     * @param TF font
     */
        public void setFont(Font TF){
        this.theFont = TF;
        textField1.setFont(this.theFont);
        adjustLayout();
    }
    public Font getFont(){return this.theFont;}
    /**
     * set the bean font
     * @param TF font
     */
    public void setTheFont(Font TF){ setFont( TF );	}
    public Font getTheFont(){ return getFont(); }

    /**
     * get bean dimensions
     * @return Bean's dimensions
     */
    public Dimension getPreferredSize() {
        // Returns a copy so callers cannot alter the stored size.
        return new Dimension(dimBean);
    }
    /**
     * get bean minimal dimensions
     * @return Bean's minimal dimensions
     */
    public Dimension getMinimumSize() {
        return new Dimension(dimBean);
    }
    /**
     * bean is monitoring the value of another S7 component.
     * This method gets the new value and activates the display if it has actually changed.
     * @param evt  event handed over by the S7 component monitored
     */
    public void propertyChange( PropertyChangeEvent evt) {
        // Only a negative module state replaces the text with ERROR; other states leave it as it
        // is. A wrong value type or null is ignored.
        if (evt.getPropertyName().equals("state")) {
            try {
                S7ModuleState newState = (S7ModuleState)evt.getNewValue();
                if (newState.getState() < 0) {
                    setValue(CLGUIMessage.getString("ERROR"));
                }
            } catch (Exception e ) {
            }
        }
        // A null new value throws on toString and is ignored, keeping the previous text.
        if (evt.getPropertyName().equals("identification")) {
            try {
                setValue(evt.getNewValue().toString());
                return;
            } catch (Exception e) {
                return;
            }
        }
    }
    /**
     * Set the actual text to be displayed
     * @param val the actual new texts to be displayed
     */
    public void setValue(String val) {
          this.outValue = val;
          textField1.setText(this.outValue);
    }
    /**
     * get the actual text displayed
     * @return the actual new texts displayed
     */
    public String getValue() {
          return this.outValue;
    }
    /**
     * add a mouselistener to this component
     */
    public void addMouseListener(MouseListener aListener) {
        super.addMouseListener(aListener);
        // Also registered on the text field, which covers most of the bean and gets its own mouse
        // events.
        textField1.addMouseListener(aListener);
    }
    /**
     * remove a mouselistener from this component
     */
    public void removeMouseListener(MouseListener aListener) {
        super.removeMouseListener(aListener);
        textField1.removeMouseListener(aListener);
    }
    /** paint the component, is called by <i>java</i> .
     * @param g graphical context to use
     */
    public synchronized void paint( Graphics g) {
        super.paint(g);
        g.setColor(Color.black);
        // posL is always set, because the constructor runs adjustLayout before any paint.
        g.drawString(label, posL.x, posL.y);
    }
    /** do nothing, does not make any sense
     * @param align alignment desired
     */
    public void setLabelAlign(int align) {}
    /** do nothing, does not make any sense
     * @return allways zero
     */
    public int getLabelAlign() {return 0;}
    /** internal function to handle layout caculations for the bean
     */
    protected void adjustLayout() {
        // Example: with font height 15 and label width 40, the field height is (int)(1.2*15)+4 =
        // 22. The label baseline is 17+15 = 32, the field x is 15+40+10 = 65, and the bean is
        // 75+outFieldSize by 56.
        int Delta, PosTFW, PosTFH, PosLX, PosLY;
        int offset = 17;

        new Rectangle();
        FontMetrics theFontMetrics = textField1.getFontMetrics(theFont);
        PosTFH = (int)(1.2 * theFontMetrics.getHeight()) + 4;
        PosLX = 15;
        PosLY = offset + theFontMetrics.getHeight();
        Delta = theFontMetrics.stringWidth(label);
        // The 10-pixel gap is added only for a non-empty label; otherwise the field starts at x
        // 15.
        if (Delta > 0){PosTFW = PosLX + Delta + 10;}else{PosTFW = PosLX + Delta;}
        posL = new Point(PosLX, PosLY);
        posTF = new Point(PosTFW, offset);

        Rectangle r = textField1.getBounds();
        // Bounds are set only when they differ, so unchanged layouts do not reshape the field.
        if (r.x != posTF.x || r.y != posTF.y || r.width != outFieldSize || r.height != PosTFH) {
            textField1.setBounds(posTF.x, posTF.y, outFieldSize, PosTFH);
        }

        dimBean = new Dimension(PosTFW + outFieldSize + 10, 2*offset + PosTFH);
        setSize(dimBean);

        // The parent is invalidated and laid out again so it picks up the new bean size.
        Component pr = this.getParent();
        if (pr != null) {
            pr.invalidate();
            pr.doLayout();
        }
    }
}
