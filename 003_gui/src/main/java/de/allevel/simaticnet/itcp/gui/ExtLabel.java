package de.allevel.simaticnet.itcp.gui;

import java.awt.Label;
import java.awt.Rectangle;

/**
 * A Label that passes bounds to the superclass only when position or size differs from the current
 * bounds.
 */
public class ExtLabel extends Label {

    /**
     * Construct a Label.
     */
    public ExtLabel() {
    }

    /**
     * Construct a Label with a specified label.
     * @param text is a String.
     */
    public ExtLabel(String text) {
        super(text);
    }

    /**
     * Construct a Label.
     * @param text is a String.
     * @param alignment is an int.
     */
    public ExtLabel(String text, int alignment) {
        super(text, alignment);
    }

    /**
     * Moves and resizes this component, only if the bounds really change.
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setBounds(int x, int y, int width, int height) {

        new Rectangle();


        Rectangle rectOld = getBounds();

        // Calls with identical bounds are dropped, so the superclass sees only real moves or
        // resizes.
        if ((rectOld.x != x) || (rectOld.y != y) || (rectOld.width != width) || (rectOld.height != height)) {
            super.setBounds(x, y, width, height);
        }
    }
}
