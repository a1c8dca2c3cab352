package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

/**
 * The Level display class. Implements a graphical representation to display
 * a numeric value.<br>
 * <br>Filling color, Background Color, lower Limit, upper Limit and displayed string behind the value
 * can be changed to define the look of the value
 */
public class CLLevel extends CLValue {
    private Color BColor = new Color(255);
    private Color FColor = new Color(0xFF0000);

    private int size6 = 6;
    private int size42 = 42;
    private int size47 = 47;
    private int size3 = 3;

    public CLLevel() {
        xsize = 56;
        ysize = 68;
        setLayout( null );
        Font L = new Font("sansserif", Font.PLAIN, 12);
        labelH.setFont(L);
        labelH.setText("high");
        labelH.setAlignment(Label.CENTER);
        add(labelH);
        // These bounds are replaced on every paint, where low and mid sit at 47 and 27 instead of
        // 51 and 29.
        labelH.setBounds(39*scaleF, 7*scaleF, 7*scaleF, 3*scaleF);
        labelU.setFont(L);
        labelU.setText("l");
        labelU.setAlignment(Label.CENTER);
        add(labelU);
        labelU.setBounds(39*scaleF, 3*scaleF, 7*scaleF, 3*scaleF);
        labelL.setFont(L);
        labelL.setText("low");
        labelL.setAlignment(Label.CENTER);
        add(labelL);
        labelL.setBounds(39*scaleF, 51*scaleF, 7*scaleF, 3*scaleF);
        labelM.setFont(L);
        labelM.setText("mid");
        labelM.setAlignment(Label.CENTER);
        add(labelM);
        labelM.setBounds(39*scaleF, 29*scaleF, 7*scaleF, 3*scaleF);
        // Turns the 56 by 68 base into 112 by 136.
        setScaleF(2);
        this.setSize( xsize, ysize );
        updateLabelText();
    }
      /**
     * get the Background Color of the field. <br>This Color is shown in the empty space<br>
     * i.e. above the level
     */
    public Color getBColor() {
        return BColor;
    }
    /**
     * get the <b>engineering</b> dimension/unit string
     * @return unit string used
     */
    public String getDimension() {
        return getUnit();
    }

    /**
     * get the Fill Color of the field. <br>This Color is shown in the filled space
     * i.e. below<br>
     * the level
     */
    public Color getFColor() {
        return FColor;
    }
    /**
     * get bean dimensions
     * @return Bean's dimensions
     */
    public Dimension getPreferredSize() {
        return new Dimension( xsize, ysize );
    }
    /** paint the component, is called by <i>java</i> .
     * @param g    graphical context to use
     */
    public void paint( Graphics g) {
        g.setColor(BColor);
        g.fillRect(4*scaleF, 8*scaleF, 32*scaleF, 40*scaleF);
        g.fillArc(4*scaleF, 4*scaleF, 32*scaleF, 8*scaleF, 0, 180);
        g.fillArc(4*scaleF, 44*scaleF, 32*scaleF, 8*scaleF, 0, -180);
        g.setColor(Color.black);
        g.fillRect(19*scaleF, 8*scaleF-1, 2*scaleF, 40*scaleF+2);
        // Fonts are reapplied on each paint so a changed scale factor takes effect on the labels.
        labelL.setFont(tf);
        labelM.setFont(tf);
        labelH.setFont(tf);
        labelU.setFont(tf);
        labelL.setBackground(getBackground());
        labelM.setBackground(getBackground());
        labelH.setBackground(getBackground());
        labelU.setBackground(getBackground());

        FontMetrics LHM = labelH.getFontMetrics(labelH.getFont());
        int labelW = LHM.stringWidth (labelH.getText());
        labelH.setBounds(39*scaleF, 7*scaleF, labelW, 3*scaleF);
        LHM = labelU.getFontMetrics(labelU.getFont());
        labelW = LHM.stringWidth (labelU.getText());
        labelU.setBounds(39*scaleF, 3*scaleF, labelW, 3*scaleF);
        LHM = labelL.getFontMetrics(labelL.getFont());
        labelW = LHM.stringWidth (labelL.getText());
        labelL.setBounds(39*scaleF, 47*scaleF, labelW, 3*scaleF);
        LHM = labelM.getFontMetrics(labelM.getFont());
        labelW = LHM.stringWidth (labelM.getText());
        labelM.setBounds(39*scaleF, 27*scaleF, labelW, 3*scaleF);

        g.setColor(BColor);
        g.fillRect(19*scaleF, 52*scaleF, 2*scaleF, 6*scaleF);
        g.fillRect(19*scaleF, 0, 2*scaleF, 4*scaleF);
        // The 11 ticks, 4 units apart from 8 to 48, mark tenths of the 40-unit bar range.
        for (int j = 0; j < 11; j++) {
            g.drawLine(37*scaleF, (8+4*j) * scaleF, 38*scaleF, (8+4*j) * scaleF);
        }
        // On a communication error only the ERROR text is shown; the level and the overflow dots
        // are skipped.
        if (isComError()) {
            g.setFont(tf);
            g.getFontMetrics();
            String errString = CLGUIMessage.getString("ERROR");
            g.setColor(Color.red);
            g.drawString(errString, 39*scaleF, 54*scaleF);
            return;
        }
        // The bar height is measured in the tank's 40 units. curVal at highBound gives 40 and at
        // lowBound gives 0. Values outside the bounds give heights outside 0..40.
        int height = (int)((curVal - lowBound) / (highBound - lowBound) * 40.0 + 0.5);
        if (curVal > overFlowValue){
            g.setColor(oFColor);
            // Uses the size fields rescaled by setScaleF, so the dot follows the scale factor.
            g.fillOval(size47, size3, size6, size6);
            g.setColor(Color.black);
            g.drawOval(size47, size3, size6, size6);
        }
        if (curVal < underFlowValue){
            g.setColor(uFColor);
            g.fillOval(size47, size47, size6, size6);
            g.setColor(Color.black);
            g.drawOval(size47, size47, size6, size6);
        }
        g.setColor(FColor);
        // The bar bottom is fixed at 48*scaleF. It is inset by one pixel and one pixel narrower,
        // which leaves a black edge of the stem visible.
        g.fillRect(1+scaleF*19, scaleF*(48-height), 2*scaleF -1, scaleF*height);
    }
    /**
     * set the Background Color of the field <br>This Color is shown
     * i.e. in the empty space<br>
     * @param colour  Display colour
     */
    public void setBColor( Color colour ) {
        this.BColor = colour;
    }
    /**
     * set the <b>engineering</b> dimension/ unit string.<br>
     * @param dim string used as unit. Examples could be
     * <br>= "m" (Meters)
     * = "inch" (Inch)
     * = "bar" (Bar)
     * = "m3/h" (MetersCube per Hour)
     * = "m3/h&#32;&#32;&#32;&#32;"&nbsp; (for alignment 4 spaces between MetersCube and per Hour)
     */
    public void setDimension(String dim) {
        setUnit(dim);
    }

    /**
     * set the Fill Color of the field. This Color is shown in the filled space
     * i.e. below<br>
     * the level
     * Note: The Background_Color and the Fill_Color can be set to the same colour
     * to produce a solid color on the bar
     * @param colour Display colour
     */
    public void setFColor( Color colour ) {
        this.FColor = colour;
    }
    /**
     * set this bean size.<br>
     * Factors outside 1..9 are rejected with a message.
     * @param size Factor used for scaling
     */
    public void setScaleF(int size){
        if (size < 10 && size > 0){
            this.scaleF = size;
            // Scales the 56 by 68 base, e.g. scale 3 gives 168 by 204.
            this.xsize = 56           *scaleF;
            this.ysize = 68           *scaleF;

            // Factors 5 to 9 all use bold 14.
            switch (scaleF) {
                case 1:
                    tf = new Font("sansserif", Font.PLAIN, 7);
                    break;
                case 2:
                    tf = new Font("sansserif", Font.PLAIN, 8);
                    break;
                case 3:
                    tf = new Font("sansserif", Font.PLAIN, 10);
                    break;
                case 4:
                    tf = new Font("sansserif", Font.PLAIN, 12);
                    break;
                default:
                    tf = new Font("sansserif", Font.BOLD, 14);
                    break;
            }
            this.size6 = 6*scaleF;
            this.size42 = 42*scaleF;
            this.size47 = 47*scaleF;
            this.size3 = 3*scaleF;
        } else {
            // An out-of-range factor leaves every size and the font unchanged.
            System.out.println(CLGUIMessage.getString("SCALEFACTOR_OUTOFRANGE"));
        }
    }
}
