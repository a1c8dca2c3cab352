/*
 * Shows a module state as three labeled LEDs, Run, Stop and Err. Each LED is an outer panel
 * holding a 12 by 12 inner panel whose background is the LED color. setState, reached directly or
 * through setValue and propertyChange, reduces the state modulo 16, picks three colors and stores
 * them in colorLED1 to colorLED3; paint then copies those colors into the inner panels. initialize
 * builds all children through lazy getters and must run before setBackground, setFont or the mouse
 * listener methods, which use the child fields directly. Because the children are transient,
 * readObject calls initialize again after deserialization.
 */
package de.allevel.simaticnet.itcp.gui;

import de.allevel.simaticnet.itcp.api.S7ModuleState;

import java.awt.Color;
import java.awt.Font;
import java.awt.Label;

/**
 * A panel to draw an combined three state LED.
 * stated: just set the property "value": the lights changes automaically.
 */

public class CLState3LED extends java.awt.Panel implements java.beans.PropertyChangeListener, java.io.Serializable
{

	/**
	 * Not transient, so it survives serialization and is reapplied to the rebuilt labels.
	 */
	private java.awt.Color background = new Color(0xffffff);
 	private java.awt.Font font = new Font("serif",Font.PLAIN,10);
	/**
	 * Holds the last module state received by propertyChange. setState reads its fault flag, so a
	 * direct setValue or setState call still shows the fault of this stored object.
	 */
	private transient S7ModuleState s7ModuleState;
	private transient int state;
	private static final boolean debug = false;
	private transient java.awt.Label ivjErrLabel = null;
	private transient java.awt.Panel ivjPanel1 = null;
	private transient java.awt.Panel ivjPanel11 = null;
	private transient java.awt.Panel ivjPanel2 = null;
	private transient java.awt.Panel ivjPanel21 = null;
	private transient java.awt.Panel ivjPanel3 = null;
	private transient java.awt.Panel ivjPanel31 = null;
	private transient java.awt.Label ivjRunLabel = null;
	private transient java.awt.Label ivjStopLabel = null;

	/**
	 * Written only by setState and read by paint, in Run, Stop, Err order.
	 */
	private transient java.awt.Color colorLED1;
	private transient java.awt.Color colorLED2;
	private transient java.awt.Color colorLED3;

	/**
	 * Starting state that initialize applies, which also runs after deserialization.
	 */
	public static final int STATE_UNKNOWN = 0;
/**
 * Construct a panel to draw a state LED.
 */
public CLState3LED()
{
	super();
	initialize();
}
/**
 * Return the ErrLabel property value.
 * @return java.awt.Label
 */
private java.awt.Label getErrLabel() {
	// Each getter builds its component on the first call and returns the same instance afterwards.
	// A Throwable during setup is printed, and the field is returned as far as it got, possibly
	// null.
	if (ivjErrLabel == null) {
		try {
			ivjErrLabel = new java.awt.Label();
			ivjErrLabel.setName("ErrLabel");
			ivjErrLabel.setAlignment(Label.CENTER);
			ivjErrLabel.setText("Err");
			ivjErrLabel.setBounds(46, 2, 20, 10);
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjErrLabel;
}
/**
 * Return the Panel1 property value.
 * @return java.awt.Panel
 */
private java.awt.Panel getPanel1() {
	if (ivjPanel1 == null) {
		try {
			ivjPanel1 = new java.awt.Panel();
			ivjPanel1.setName("Panel1");
			ivjPanel1.setLayout(null);
			ivjPanel1.setBackground(new Color(0x0));
			// Outer panels are 16 by 16 at x 4, 26 and 48. The inner panel sits at 2,2 with size
			// 12, leaving a 2-pixel border on every side.
			ivjPanel1.setBounds(4, 14, 16, 16);
			// The nested getPanel1 call returns the field assigned above rather than building a
			// new panel, so Panel11 is added inside Panel1 exactly once.
			getPanel1().add(getPanel11(), getPanel11().getName());
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjPanel1;
}
/**
 * Return the Panel11 property value.
 * @return java.awt.Panel
 */
private java.awt.Panel getPanel11() {
	if (ivjPanel11 == null) {
		try {
			ivjPanel11 = new java.awt.Panel();
			ivjPanel11.setName("Panel11");
			ivjPanel11.setLayout(null);
			ivjPanel11.setBackground(new Color(0xffffff));
			ivjPanel11.setBounds(2, 2, 12, 12);
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjPanel11;
}
/**
 * Return the Panel2 property value.
 * @return java.awt.Panel
 */
private java.awt.Panel getPanel2() {
	if (ivjPanel2 == null) {
		try {
			ivjPanel2 = new java.awt.Panel();
			ivjPanel2.setName("Panel2");
			ivjPanel2.setLayout(null);
			ivjPanel2.setBackground(new Color(0x0));
			ivjPanel2.setBounds(26, 14, 16, 16);
			getPanel2().add(getPanel21(), getPanel21().getName());
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjPanel2;
}
/**
 * Return the Panel21 property value.
 * @return java.awt.Panel
 */
private java.awt.Panel getPanel21() {
	if (ivjPanel21 == null) {
		try {
			ivjPanel21 = new java.awt.Panel();
			ivjPanel21.setName("Panel21");
			ivjPanel21.setLayout(null);
			ivjPanel21.setBackground(new Color(0xffffff));
			ivjPanel21.setBounds(2, 2, 12, 12);
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjPanel21;
}
/**
 * Return the Panel3 property value.
 * @return java.awt.Panel
 */
private java.awt.Panel getPanel3() {
	if (ivjPanel3 == null) {
		try {
			ivjPanel3 = new java.awt.Panel();
			ivjPanel3.setName("Panel3");
			ivjPanel3.setLayout(null);
			ivjPanel3.setBackground(new Color(0x0));
			ivjPanel3.setBounds(48, 14, 16, 16);
			getPanel3().add(getPanel31(), getPanel31().getName());
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjPanel3;
}
/**
 * Return the Panel31 property value.
 * @return java.awt.Panel
 */
private java.awt.Panel getPanel31() {
	if (ivjPanel31 == null) {
		try {
			ivjPanel31 = new java.awt.Panel();
			ivjPanel31.setName("Panel31");
			ivjPanel31.setLayout(null);
			ivjPanel31.setBackground(new Color(0xffffff));
			ivjPanel31.setBounds(2, 2, 12, 12);
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjPanel31;
}
//-----------------------------------------------------------------------------
public java.awt.Dimension getPreferredSize()
{
	// The LEDs reach x 64 and y 30, so 68 by 32 leaves a small margin; setSize and setBounds
	// always apply this size.
	return new java.awt.Dimension(68,32);
}
/**
 * Return the RunLabel property value.
 * @return java.awt.Label
 */
private java.awt.Label getRunLabel() {
	if (ivjRunLabel == null) {
		try {
			ivjRunLabel = new java.awt.Label();
			ivjRunLabel.setName("RunLabel");
			ivjRunLabel.setAlignment(Label.CENTER);
			ivjRunLabel.setText("Run");
			ivjRunLabel.setBounds(2, 2, 20, 10);
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjRunLabel;
}
/**
 * Returns the value of the LED.
 * @return int
 */
public int getValue()
{
	return getState();
}
//-----------------------------------------------------------------------------
/**
 * Return the state property value.
 * @return int
 */
public int getState() {
	return state;
}
//-----------------------------------------------------------------------------
/**
 * Return the StopLabel property value.
 * @return java.awt.Label
 */
private java.awt.Label getStopLabel() {
	if (ivjStopLabel == null) {
		try {
			ivjStopLabel = new java.awt.Label();
			ivjStopLabel.setName("StopLabel");
			ivjStopLabel.setAlignment(Label.CENTER);
			ivjStopLabel.setText("Stop");
			ivjStopLabel.setBounds(24, 2, 20, 10);
		} catch (java.lang.Throwable ivjExc) {
			System.out.println("CLState3LED, Exception: "+ivjExc);
		}
	}
	return ivjStopLabel;
}
//-----------------------------------------------------------------------------
private void handleException(java.lang.Throwable throwable)
{
	System.out.println("CLState3LED, Exception: "+throwable);
}
/**
 * Initialize the class.
 */
private void initialize()
{
	// Removes any existing children, including ones restored by deserialization, so the freshly
	// built ones are not added beside them.
	super.removeAll();
	// Created before setState so the fault check there has an object to read.
	s7ModuleState = new S7ModuleState();
	// Colors are chosen here before any LED panel exists; paint applies them later.
	setState(STATE_UNKNOWN);
	setName("CLState3LED");
	setLayout(null);
	// The overridden setSize ignores its arguments and applies the preferred 68 by 32.
	setSize(68, 32);
	add(getRunLabel(), getRunLabel().getName());
	add(getStopLabel(), getStopLabel().getName());
	add(getErrLabel(), getErrLabel().getName());
	add(getPanel1(), getPanel1().getName());
	add(getPanel2(), getPanel2().getName());
	add(getPanel3(), getPanel3().getName());

	// Must come after the labels are added, because the overridden setBackground and setFont also
	// set them.
	setBackground(background);
	setFont(font);

	super.setSize(0,0);
	validate();
	repaint();
}

public void propertyChange(java.beans.PropertyChangeEvent evt)
{
	// Only the "state" property is handled, and its new value must be an S7ModuleState. A wrong
	// type throws before the field changes and is ignored. A null value is stored, then getState
	// throws; s7ModuleState stays null, so later setState calls skip the fault override.
	if (evt.getPropertyName().equals("state")){
		try {
			s7ModuleState = (S7ModuleState)evt.getNewValue();
			setState(s7ModuleState.getState());
		}catch(Exception ex){
		}
	}
}

//-----------------------------------------------------------------------------
public synchronized void paint(java.awt.Graphics g)
{
	// Draws nothing itself; it recolors the inner panels and asks each one to repaint, which
	// requires initialize to have created them.
	ivjPanel11.setBackground(colorLED1);
	ivjPanel21.setBackground(colorLED2);
	ivjPanel31.setBackground(colorLED3);

	ivjPanel11.repaint();
	ivjPanel21.repaint();
	ivjPanel31.repaint();
}

//-----------------------------------------------------------------------------

/**
 * Sets the value of the LED.
 * @param newValue int
 */
public void setValue(int newValue)
{
	setState(newValue);
}
//-----------------------------------------------------------------------------
/**
 * Set the state property value and Recalc the colors and redraw the LED.
 * @param newState int
 */
public void setState(int newState) {
	// Only the remainder modulo 16 selects the colors, so 18 becomes 2. A negative value keeps a
	// negative remainder such as -1 and falls to the default case unless a constant matches it.
	state = newState % 16;
	// colorLED1 = Run, colorLED2 = Stop, colorLED3 = Err
	switch (state){
	case S7ModuleState.STATE_STOP_UPDATE:
	case S7ModuleState.STATE_STOP_RESET:
	case S7ModuleState.STATE_HALT:
		colorLED1 = new Color(0x808080);
		colorLED2 = new Color(0xffff00);
		colorLED3 = new Color(0x808080);
		break;
	case S7ModuleState.STATE_NET_ERR:
		colorLED1 = new Color(0xffffff);
		colorLED2 = new Color(0xffffff);
		colorLED3 = new Color(0xff);
		break;
	case S7ModuleState.STATE_COLDSTART:
	case S7ModuleState.STATE_WARMSTART:
		colorLED1 = new Color(0xff00);
		colorLED2 = new Color(0x808080);
		colorLED3 = new Color(0x808080);
		break;
	case S7ModuleState.STATE_RUN:
		colorLED1 = new Color(0xff00);
		colorLED2 = new Color(0xffffff);
		colorLED3 = new Color(0xffffff);
		break;
	case S7ModuleState.STATE_S7NET_ERR:
		colorLED1 = new Color(0x808080);
		colorLED2 = new Color(0x808080);
		colorLED3 = new Color(0xff);
		break;
	case S7ModuleState.STATE_STOP_SWITCH:
	case S7ModuleState.STATE_STOP_INTERNAL:
		colorLED1 = new Color(0xffffff);
		colorLED2 = new Color(0xffff00);
		colorLED3 = new Color(0xffffff);
		break;
	case S7ModuleState.STATE_DEFECT:
		colorLED1 = new Color(0x808080);
		colorLED2 = new Color(0x808080);
		colorLED3 = new Color(0xff0000);
		break;
	default: // everthing else
		colorLED1 = new Color(0x808080);
		colorLED2 = new Color(0x808080);
		colorLED3 = new Color(0x808080);
	}

	// The fault flag replaces only the Err color, whichever case was chosen above.
	if ((s7ModuleState != null) && s7ModuleState.isFault()) {
		colorLED3 = new Color(0xff0000);
	}

	repaint();
}
//-----------------------------------------------------------------------------
/**
 * Sets the background of the panel and its labels.
 * @param newColor java.awt.Color
 */
public void setBackground(java.awt.Color newColor)
{
	// Requires initialize to have created the labels, since they are used without a null check.
	background = newColor;
	super.setBackground(background);
	ivjRunLabel.setBackground(background);
	ivjStopLabel.setBackground(background);
	ivjErrLabel.setBackground(background);
}
/**
 * Return the background property value.
 * @return java.awt.Color
 */
public java.awt.Color getBackground() {
	return background;
}
/**
 * Sets the font of the panel and its labels.
 * @param newFont java.awt.Font
 */
public void setFont(java.awt.Font newFont)
{
	font = newFont;
	super.setFont(font);
	ivjRunLabel.setFont(font);
	ivjStopLabel.setFont(font);
	ivjErrLabel.setFont(font);
}
/**
 * Return the font property value.
 * @return java.awt.Font
 */
public java.awt.Font getFont() {
	return font;
}
/**
 * Set the size property value.
 * It is always the prefered size.
 * @param width int
 * @param height int
 */
public void setSize(int width, int height) {
	// The arguments are ignored, and the size is always the preferred 68 by 32.
	java.awt.Dimension dim = getPreferredSize();
	super.setSize(dim.width, dim.height);
	repaint();
}
/**
 * Set the bounds property value.
 * It is always the prefered size.
 * @param x int
 * @param y int
 * @param width int
 * @param height int
 */
public void setBounds(int x, int y, int width, int height) {
	java.awt.Dimension dim = getPreferredSize();
	// The position is kept, but width and height are replaced by the preferred size.
	super.setBounds(x, y, dim.width, dim.height);
	repaint();
}
public void addMouseListener(java.awt.event.MouseListener listener)
{
	// Registers the listener on the panel and on all nine children, so a click on a label or LED
	// reaches it as well; removeMouseListener undoes each registration in turn.
	super.addMouseListener(listener);
	ivjPanel1.addMouseListener(listener);
	ivjPanel11.addMouseListener(listener);
	ivjPanel2.addMouseListener(listener);
	ivjPanel21.addMouseListener(listener);
	ivjPanel3.addMouseListener(listener);
	ivjPanel31.addMouseListener(listener);
	ivjRunLabel.addMouseListener(listener);
	ivjStopLabel.addMouseListener(listener);
	ivjErrLabel.addMouseListener(listener);
}
public void removeMouseListener(java.awt.event.MouseListener listener)
{
	super.removeMouseListener(listener);
	ivjPanel1.removeMouseListener(listener);
	ivjPanel11.removeMouseListener(listener);
	ivjPanel2.removeMouseListener(listener);
	ivjPanel21.removeMouseListener(listener);
	ivjPanel3.removeMouseListener(listener);
	ivjPanel31.removeMouseListener(listener);
	ivjRunLabel.removeMouseListener(listener);
	ivjStopLabel.removeMouseListener(listener);
	ivjErrLabel.removeMouseListener(listener);
}
private void readObject(java.io.ObjectInputStream in)
	 throws java.lang.ClassNotFoundException, java.io.IOException
{
	// Restores non-transient fields such as background and font. initialize then rebuilds the
	// children and resets the state to STATE_UNKNOWN.
	in.defaultReadObject();
	initialize();
}
}
