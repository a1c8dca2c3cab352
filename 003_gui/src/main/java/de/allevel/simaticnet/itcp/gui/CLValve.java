package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * This class implements a valve.
 * It is implemented as extended container, which can be used to build a user interface with the interface builder.
 */
public class CLValve extends Container implements PropertyChangeListener, Serializable {

    /**
     * for the left triangle of the valve
     */
    private int[] xpointl;
    /**
     * for the right triangle of the valve
     */
    private int[] xpointr;
    /**
     * for both triangles of the valve
     */
    private int[] ypoint;

    /**
     * the variant. It selects which stubs and connections are drawn around the valve.
     * Valid values are from 1 to 9.
     */
    private int variant = 1;

    /**
     * the open or close status of the valve.
     */
    private boolean open = false;

    /**
     * defines the size of the object. Valid values are from 1 to 9
     */
    private int scaleF = 1;

    /**
     * values set by scalefactor
     */
    private int thickness = 2;
    /** values set by scalefactor */
    private int stub = 3;
    /** values set by scalefactor */
    private int arcSize = 4;
    /** values set by scalefactor */
    private int offset = 5;
    /** values set by scalefactor */
    private int scaledSix = 6;
    /** values set by scalefactor */
    private int barLength = 20;
    /** values set by scalefactor */
    private int scaledTwentyOne = 21;
    /** values set by scalefactor */
    private int shortBar = 22;
    /** values set by scalefactor */
    private int scaledTwentyThree = 23;
    /** values set by scalefactor */
    private int scaledTwentyFour = 24;
    /** values set by scalefactor */
    private int valveStart = 27;
    /** values set by scalefactor */
    private int arcBase = 45;
    /** values set by scalefactor */
    private int stubBase = 47;
    /** values set by scalefactor */
    private int scaledBase = 51;

    /** unscaled base length */
    private int xbase = 51;
    /** values set by scalefactor */
    private int xsize = xbase + 4;
    /** values set by scalefactor */
    private int ysize = 6;

    /** the color for the pipes and the open valve */
    private Color BColor = new Color(0x0000ff);
    /** the color for the closed valve */
    private Color FColor = new Color(0xff0000);

    /** determines the orientation: 1 = horizontal, 2 = vertical */
    private int orientation = 1;

    /**
     * this creates the complete valve. It is done statically and scaled then.
     */
    public CLValve() {
        setLayout(null);
        // The point arrays must exist before setScaleF runs, because setScaleF writes the triangle
        // corners into them.
        xpointl = new int[3];
        xpointr = new int[3];
        ypoint = new int[3];
        setScaleF(2);
        // At scale factor 2 this gives a component of 106 by 12 pixels (51 * 2 + 4 wide, 6 * 2
        // high).
        setSize(xsize, ysize);
        // At scale factor 2 the left triangle is x = 44, 50, 44 and the right one is x = 56, 50,
        // 56, with y = 4, 8, 12 for both. The two tips meet at x = 50, the middle of the valve.
        xpointl[0] = scaledTwentyOne + 2;
        xpointl[1] = scaledTwentyFour + 2;
        xpointl[2] = scaledTwentyOne + 2;
        ypoint[0] = thickness;
        ypoint[1] = arcSize;
        ypoint[2] = scaledSix;
        xpointr[0] = valveStart + 2;
        xpointr[1] = scaledTwentyFour + 2;
        xpointr[2] = valveStart + 2;
    }

    /**
     * Return the color for the pipes and the open valve
     * @return the color for the pipes and the open valve
     */
    public Color getBColor() {
        return BColor;
    }

    /**
     * Return the color for the closed valve
     * @return the color for the closed valve
     */
    public Color getFColor() {
        return FColor;
    }

    /**
     * Return the orientation
     * @return the orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Preferred size, which is width = height = xsize - 4
     * @return the calculated preferred size
     */
    public Dimension getPreferredSize() {
        // Square of 51 * scaleF, so the valve fits in either orientation.
        return new Dimension(xsize - 4, xsize - 4);
    }

    /**
     * Minimum size, which depends on the orientation
     * @return the calculated minimum size
     */
    public Dimension getMinimumSize() {
        // Horizontal is 51 * scaleF wide by 6 * scaleF high; vertical swaps the two.
        if (orientation == 1) {
            return new Dimension(xsize - 4, ysize);
        } else {
            return new Dimension(ysize, xsize - 4);
        }
    }

    /* scaling information */
    /**
     * Return the scale factor, which is a values between one an nine.
     * @return the scale factor
     */
    public int getScaleF() {
        return (scaleF);
    }

    /**
     * Return the variant.
     * @return the variant
     * @see #variant
     */
    public int getVariant() {
        return (variant);
    }

    /**
     * Draw the object. This is done differently for horizontal and vertical orientation.
     * @param g
     */
    public void paint(Graphics g) {

        // orientation horizontal ---------------------------------------------------------------------------------------

        if (orientation == 1) {
            // The whole area is cleared first, so pieces from an earlier variant do not stay
            // visible.
            g.setColor(getBackground());
            g.fillRect(0, 0, xsize, ysize);
            g.setColor(BColor);

            // The right end is an upper bend for variants 1, 3 and 8, a lower bend for 2, 4 and 9,
            // and a straight extension for 5, 6 and 7.
            if ((variant == 1) || (variant == 3)) {
                /* right end, upper stub */
                g.fillRect(stubBase + 2, 0, thickness, stub);
                /* right end, upper bend */
                g.fillArc(arcBase + 2, scaleF, arcSize, arcSize, 270, 90);
            }

            if ((variant == 2) || (variant == 4)) {
                /* right end, lower stub */
                g.fillRect(stubBase + 2, offset, thickness, thickness);
                /* right end, lower bend */
                g.fillArc(arcBase + 2, stub, arcSize, arcSize, 0, 90);
            }
            if (variant == 5)
            /* right end, straight extension */ {
                g.fillRect(valveStart + 2, stub, shortBar, thickness);
            }

            if (variant == 6)
            /* right end, straight extension */ {
                g.fillRect(valveStart + 2, stub, shortBar, thickness);
            }
            if (variant == 7)
            /* right end, straight extension */ {
                g.fillRect(valveStart + 2, stub, shortBar, thickness);
            }

            if (variant == 8) {
                /* right end, upper stub */
                g.fillRect(stubBase + 2, 0, thickness, stub);
                /* right end, upper bend */
                g.fillArc(arcBase + 2, scaleF, arcSize, arcSize, 270, 90);
            }

            if (variant == 9) {
                /* right end, lower stub */
                g.fillRect(stubBase + 2, offset, thickness, thickness);
                /* right end, lower bend */
                g.fillArc(arcBase + 2, stub, arcSize, arcSize, 0, 90);
            }

            // Right half of the pipe, from x = 56 to 96 at scale factor 2. The left half, from x =
            // 6 to 46, is drawn after the left-end pieces.
            g.fillRect(valveStart + 2, stub, barLength, thickness);


            // The left end is an upper bend for variants 1, 2 and 6, a lower bend for 3, 4 and 7,
            // and a straight extension for 5, 8 and 9.
            if ((variant == 1) || (variant == 2)) {
                /* left end, upper stub */
                g.fillRect(2, 0, thickness, stub);
                /* left end, upper bend */
                g.fillArc(2, scaleF, arcSize, arcSize, 180, 90);
            }

            if ((variant == 3) || (variant == 4)) {
                /* left end, lower stub */
                g.fillRect(2, offset, thickness, thickness);
                /* left end, lower bend */
                g.fillArc(2, stub, arcSize, arcSize, 90, 90);
            }

            if (variant == 5)
            /* left end, straight extension */ {
                g.fillRect(0, stub, barLength, thickness);
            }

            if (variant == 6) {
                /* left end, upper stub */
                g.fillRect(2, 0, thickness, stub);
                /* left end, upper bend */
                g.fillArc(2, scaleF, arcSize, arcSize, 180, 90);
            }

            if (variant == 7) {
                /* left end, lower stub */
                g.fillRect(2, offset, thickness, thickness);
                /* left end, lower bend */
                g.fillArc(2, stub, arcSize, arcSize, 90, 90);
            }

            if (variant == 9)
            /* left end, straight extension */ {
                g.fillRect(0, stub, barLength, thickness);
            }

            if (variant == 8)
            /* left end, straight extension */ {
                g.fillRect(0, stub, barLength, thickness);
            }


            /* pipe without stubs, all variants*/
            g.fillRect(thickness + 2, stub, barLength, thickness);

            // The triangles are drawn last so they cover the pipe. A closed valve shows in FColor,
            // while an open one takes the pipe color BColor.
            if (!open) {
                g.setColor(FColor);
                g.fillPolygon(xpointr, ypoint, 3);
                g.fillPolygon(xpointl, ypoint, 3);
            } else {
                g.setColor(BColor);
                g.fillPolygon(xpointr, ypoint, 3);
                g.fillPolygon(xpointl, ypoint, 3);
            }


        }

        // orientation vertical ---------------------------------------------------------------------------------------

        if (orientation == 2) {
            g.setColor(getBackground());
            // turned by a quarter: ysize wide and xsize high
            g.fillRect(0, 0, ysize, xsize);
            g.setColor(BColor);
            // The vertical layout follows the same variant table turned by a quarter. The lower
            // end is a left bend for 1, 3 and 8, a right bend for 2, 4 and 9, and straight for 5,
            // 6 and 7. The upper end is left for 1, 2 and 6, right for 3, 4 and 7, and straight
            // for 5, 8 and 9.
            if ((variant == 1) || (variant == 3)) {
                /* lower end, left stub */
                g.fillRect(0, stubBase + 2, stub, thickness);
                /* lower end, left bend */
                g.fillArc(scaleF, arcBase + 2, arcSize, arcSize, 270, 90);
            }

            if ((variant == 2) || (variant == 4)) {
                /* lower end, right stub */
                g.fillRect(offset, stubBase + 2, thickness, thickness);
                /* lower end, right bend */
                g.fillArc(stub, arcBase + 2, arcSize, arcSize, 180, 90);
            }

             if (variant == 8) /* upper end, straight extension */ {
                 g.fillRect(stub, 0, thickness, barLength);

             }

             if (variant == 9) /* upper end, straight extension */ {
                 g.fillRect(stub, 0, thickness, barLength);

             }

             if (variant == 6) {
                 /* upper end, left stub */
                 g.fillRect(0, 0, stub + 2, thickness);
                 /* upper end, left bend */
                 g.fillArc(scaleF + 1, 0, arcSize - 1, arcSize, 0, 90);
             }

             if (variant == 7) {
                 /* upper end, right stub */
                 g.fillRect(offset, 0, thickness, thickness);
                 /* upper end, right bend */
                 g.fillArc(stub, 0, arcSize, arcSize, 90, 90);
             }

             if (variant == 5) /* lower end, straight extension */ {
                 g.fillRect(stub, valveStart + 2, thickness, shortBar);
             }

             /* lower pipe, all variants */
             g.fillRect(stub, valveStart + 2, thickness, barLength);

             if ((variant == 1) || (variant == 2)) {
                 /* upper end, left stub */
                 g.fillRect(0, 0, stub + 2, thickness);
                 /* upper end, left bend */
                 g.fillArc(scaleF + 1, 0, arcSize - 1, arcSize, 0, 90);
             }

             if ((variant == 3) || (variant == 4)) {
                 /* upper end, right stub */
                 g.fillRect(offset, 0, thickness, thickness);
                 /* upper end, right bend */
                 g.fillArc(stub, 0, arcSize, arcSize, 90, 90);
             }

             if (variant == 8) {
                 g.fillRect(0, stubBase + 2, stub, thickness);
                 /* lower end, left bend */
                 g.fillArc(scaleF, arcBase + 2, arcSize, arcSize, 270, 90);
             }

             if (variant == 9) {
                 /* lower end, right stub */
                 g.fillRect(offset, stubBase + 2, thickness, thickness);
                 /* lower end, right bend */
                 g.fillArc(stub, arcBase + 2, arcSize, arcSize, 180, 90);
             }

             if (variant == 6) /* lower end, straight extension */ {
                 g.fillRect(stub, valveStart + 2, thickness, shortBar);

             }

             if (variant == 7) /* lower end, straight extension */ {
                 g.fillRect(stub, valveStart + 2, thickness, shortBar);

             }

             if (variant == 5) /* upper end, straight extension */ {
                 g.fillRect(stub, 0, thickness, barLength);
             }

             g.fillRect(stub, thickness, thickness, barLength);

             if (!open) {
                 g.setColor(FColor);
                 // The horizontal point tables are reused with x and y swapped, which turns the
                 // triangles upright without separate vertical arrays.
                 g.fillPolygon(ypoint, xpointr, 3);
                 g.fillPolygon(ypoint, xpointl, 3);
                 return;
             }
             g.setColor(BColor);
             g.fillPolygon(ypoint, xpointr, 3);
             g.fillPolygon(ypoint, xpointl, 3);
             return;
        }
    }

   /**
    * This method is used for notification of set property changes.
    * @param evt
    */
    public void propertyChange(PropertyChangeEvent evt) {

        // The property name is not checked, so the new value of any property the valve listens to
        // becomes its open state.
        Object newValue = evt.getNewValue();
        setValue(newValue);
    }

    /**
     * This method is used to define the color of the pipes and the open valve.
     * @param acolor
     */
    public void setBColor(Color acolor) {
        BColor = acolor;
    }

    /**
     * This method is used to define the color of the closed valve.
     * @param acolor
     */
    public void setFColor(Color acolor) {
        FColor = acolor;
    }

    /**
     * This method is used to define the orientation of the object, 1 = horizontal, 2 = vertical.
     * @param aorientation
     */
    public void setOrientation(int aorientation) {
        // Values other than 1 or 2 are ignored and keep the current orientation. No repaint is
        // requested.
        if ((aorientation >= 1) && (aorientation <= 2)) {
            orientation = aorientation;
        } else {
            return;
        }
    }

    /**
     * This method sets the scaling factor. variable scaleF is valid values between one and nine.
     * @param ascaleF
     */
    public void setScaleF(int ascaleF) {
        // A factor outside 1 to 9 is ignored, and every derived value keeps its old setting.
        if ((ascaleF < 10) && (ascaleF > 0)) {
            scaleF = ascaleF;
        } else {
            return;
        }
        // Each value is its unscaled base times scaleF, so at factor 3 thickness is 6, stub is 9
        // and barLength is 60.
        thickness = 2 * scaleF;
        stub = 3 * scaleF;
        arcSize = 4 * scaleF;
        offset = 5 * scaleF;
        scaledSix = 6 * scaleF;
        barLength = 20 * scaleF;
        scaledTwentyOne = 21 * scaleF;
        shortBar = 22 * scaleF;
        scaledTwentyThree = 23 * scaleF;
        scaledTwentyFour = 24 * scaleF;
        valveStart = 27 * scaleF;
        arcBase = 45 * scaleF;
        stubBase = 47 * scaleF;
        scaledBase = 51 * scaleF;
        // The 4 extra pixels give the 2 pixel offset used in every horizontal x coordinate.
        xsize = 51 * scaleF + 4;
        ysize = 6 * scaleF;
        // These triangle corners must be recomputed here, otherwise the valve keeps its old size
        // while the pipes change. Only the fields change; the component size and display are left
        // as they are.
        xpointl[0] = scaledTwentyOne + 2;
        xpointl[1] = scaledTwentyFour + 2;
        xpointl[2] = scaledTwentyOne + 2;
        ypoint[0] = thickness;
        ypoint[1] = arcSize;
        ypoint[2] = scaledSix;
        xpointr[0] = valveStart + 2;
        xpointr[1] = scaledTwentyFour + 2;
        xpointr[2] = valveStart + 2;
    }

    /**
     * This method is used to set the status value, which is true or false.
     * @param val
     */
    public void setValue(Object val) {
        boolean oldOpen = open;
        try {
            // A Boolean is taken as it is.
            if (val instanceof Boolean) {
                boolean valTmp = ((Boolean) val).booleanValue();
                open = valTmp;
            } else {
                // Any other value is read as integer text: above 0 means open, 0 or below means
                // closed.
                int ival = new Integer(val.toString()).intValue();
                if (ival > 0) {
                    open = true;
                } else {
                    open = false;
                }
            }
            // Repaint happens only when the state actually changes.
            if (oldOpen == open) {
                return;
            }
            repaint();
        } catch (Exception e) {
            // A null value or text that is not an integer ends up here, and the state stays as it
            // was.
            return;
        }
    }

    /**
     * This method is used to define the style of the object.
     * @param avariant
     */
    public void setVariant(int avariant) {
        // Values outside 1 to 9 are ignored. No repaint is requested.
        if ((avariant < 1) || (avariant > 9)) {
            return;
        }
        variant = avariant;
    }
}
