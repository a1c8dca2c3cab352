package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * The HardWare Pipe class. Implements a graphical "Pipe" like symbol for
 * HW-End components. 
 * It can be used
 * by a designer to build its own graphical representations for a software
 * component without the need to display all symbols of a S7 with HW on the canvas.
 */

public class CLHPipe extends Container implements PropertyChangeListener, Serializable {
    private int variant = 1;
    private boolean full = false;
    private int scaleF = 1;
    private int xbase = 50;
    /**
     * Uses the initial scaleF of 1, giving 54. The constructor rescales this.
     */
    private int xsize = xbase*scaleF + 4;
    private int ysize = 6;
    private int size2 = 2;
    private int size4 = 4;

    /**
     * Color(int) takes packed RGB, so 255 is pure blue and 0xFF0000 is pure red.
     */
    private Color BColor = new Color(255);
    private Color FColor = new Color(0xFF0000);

    private static CLGUIMessage international = CLGUIMessage.getInstance();

    /**
     * Construct "little pipe" instance
     * <br>Default can be overwritten
     * <ul><li>size
     * <li>colors
     * </ul>
     */
    public CLHPipe() {
        setLayout(null);
        // Must run before setSize so the component gets the scaled size: 50*2+4 = 104 by 12.
        setScaleF(2);
        setSize(xsize, ysize);
    }

    /**
     * set the color used to draw the pipe while it is empty
     * @param colour  Color used for the empty pipe
     */
    public void setBColor(Color colour){this.BColor = colour;}

    public Color getBColor(){return this.BColor;}
    /**
     * set the color used to draw the pipe while it is full
     * @param colour  Color used for the full pipe
     */
    public void setFColor(Color colour){this.FColor = colour;}

    public Color getFColor(){return this.FColor;}
    /**
     * set the pipe variant, i.e. the direction of its bent ends
     * @param arg  type: 1..4
     */
    public void setVariant(int arg){this.variant= arg;}

    public int getVariant(){return this.variant;}
    /** set the pipe size factor
     * @param arg  scale factor used for all pipe dimensions
     */
    public void setScaleF(int arg){
        // Only the drawing dimensions change; the component bounds stay as they are until setSize
        // is called. Scale 3 gives 154 by 18, with size2 6 and size4 12.
        this.scaleF = arg;
        this.xsize = this.xbase*this.scaleF + 4;
        this.ysize = 6*this.scaleF;
        this.size2 = 2*this.scaleF;
        this.size4 = 4*this.scaleF;
    }

    public int getScaleF(){return scaleF;}
    /**
     * get bean dimensions
     * @return Bean's dimensions
     */
    public Dimension getPreferredSize() {
        return new Dimension(this.xsize, this.ysize);
    }

    /**
     * bean is monitoring the value of another S7 component.
     * This method gets the new value and activates the display if it has actually changed.
     * @param evt  event handed over by the S7 component monitored
     */
    public void propertyChange(PropertyChangeEvent evt) {
        setValue(evt.getNewValue());
    }

    /** paint the component, is called by <i>java</i> .
     * @param g graphical context to use
     */
    public void paint(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, this.xsize, this.ysize);
        if (full){g.setColor(FColor);} else {g.setColor(BColor);}
        // Variants 1 and 2 bend the left end upward, 3 and 4 downward. 1 and 3 bend the right end
        // upward, 2 and 4 downward. Any other value draws only the straight bar.
        if (variant == 1 || variant == 2) {
            g.fillRect(2, 0, size2, size2);
            g.fillArc(2, 0, size4, size4, 180, 90);
        }
        if (variant == 3 || variant == 4) {
            g.fillRect(2, size4, size2, size2);
            g.fillArc(2, size2, size4, size4, 90, 90);
        }
        if (variant == 1 || variant == 3) {
            // The right end starts at 47*scaleF, which is 94 at scale 2.
            g.fillRect((45+2)*scaleF, 0, size2, size2);
            g.fillArc((45*scaleF), 0, size4, size4, 270, 90);
        }
        if (variant == 2 || variant == 4) {
            g.fillRect((45+2)*scaleF, size4, size2, size2);
            g.fillArc((45*scaleF), size2, size4, size4, 0, 90);
        }
        g.fillRect(size2, size2, 45*scaleF, size2);
    }

    /**
     * Set the "little pipes" value.
     * @param val the actual new value to be displayed. Accepted as:
     * <br><b>Integer:</b>   all numbers greater than zero are displayed as "full"
     * <br><b>Boolean: </b>  true: full, false: empty
     */
    public void setValue(Object val) {
        try {
            boolean saveFull = this.full;
            if (val instanceof Boolean) {
	        this.full  = ((Boolean) val).booleanValue();
            } else {
 	        // Any non-Boolean is parsed from its toString as an int. A null or non-numeric value
 	        // throws, the throw is swallowed, and the state stays as it was.
 	        this.full = ((new Integer(val.toString())).intValue() > 0);
            }
            // Repaints only on an actual change between empty and full.
            if (saveFull == this.full) return;
            repaint();
        } catch (Exception e) {}
    }

}
