/*
 * Draws a pipe segment on an AWT container, filled with one color when its value is true or
 * positive and with another color otherwise. orientation (1 horizontal, 2 vertical) and variant (1
 * to 9) choose which end pieces paint adds around a straight body. scaleF multiplies every pixel
 * size. setScaleF recomputes all the derived sizes, so those fields stay consistent only if the
 * scale is changed through it. propertyChange and setValue feed the filled state, and a repaint is
 * requested only when that state flips.
 */
package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;

/**
 * A pipe widget drawn filled or empty depending on its value.
 */
public class CLPipe extends java.awt.Container implements java.beans.PropertyChangeListener, java.io.Serializable
//-----------------------------------------------------------------------------
{
	private int orientation = 1; // 1 horizontal, 2 vertical 

	private int scaleF = 1;

	/**
	 * Selects the end shapes paint draws, from 1 to 9; setVariant rejects values outside that
	 * range.
	 */
	private int variant = 1;

	/**
	 * Set only by setValue; it decides whether every shape in paint uses FColor or BColor.
	 */
	private boolean full = false;
	// Scale the size by a scale factor
	// e.g. 5 will make the whole size of the widget 5*50(+4) x 5*5(+4)
	private int xbase = 50;
	private int ybase = 5;
	/**
	 * These initializers run in declaration order with scaleF 1, giving 54 by 9. smallSize,
	 * largeSize and mediumSize start at 2, 4 and 3, the same values setScaleF(1) would produce.
	 */
	private int xsize = xbase * scaleF + 4;
	private int ysize = ybase * scaleF + 4;
	private int smallSize = 2;
	private int largeSize = 4;
	private int mediumSize = 3;

	private Color BColor = new Color(255); // color if pipe is empty. Default = 0x0000ff
	private Color FColor = new Color(0xff0000); // color if pipe is filled. Default = 0xff0000

public CLPipe()
//-----------------------------------------------------------------------------
{
	super();
	this.setLayout(null);
	// Must run before setSize so the initial size uses the recomputed xsize and ysize; with scale
	// 2 the component becomes 104 by 14.
	setScaleF(2);
	this.setSize(  xsize, ysize );
}
/**
 * @return java.awt.Color
 */
public Color getBColor()
{
	return BColor;
}
//-----------------------------------------------------------------------------

/**
 * @return java.awt.Color
 */
public Color getFColor()
{
	return FColor;
}
//-----------------------------------------------------------------------------

public int getOrientation() 
{
	return orientation;
}

/**
 * Returns a square of side xsize minus 4 for every orientation, for example 100 by 100 at scale 2.
 */
public java.awt.Dimension getPreferredSize()
{
	if( orientation == 1 ){
		return new java.awt.Dimension(xsize - 4 ,xsize - 4 );
	}

	if( orientation == 2 ){
		return new java.awt.Dimension(xsize - 4,xsize - 4 );
	}

	return new java.awt.Dimension(xsize - 4,xsize - 4 );
}

/**
 * Horizontal gives length by thickness and vertical swaps them, so at scale 2 the result is 100 by
 * 14 or 14 by 100. Any other orientation value gets the vertical shape.
 */
public java.awt.Dimension getMinimumSize()
{
	
	if( orientation == 1 ){
		return new java.awt.Dimension(xsize - 4, ysize );
	}

	if( orientation == 2 ){
		return new java.awt.Dimension(ysize, xsize - 4  );
	}

	return new java.awt.Dimension(ysize, xsize - 4 );

}

public int getScaleF()
{
	return scaleF;
}
//-----------------------------------------------------------------------------

public int getVariant() 
{
	return variant;
}
//-----------------------------------------------------------------------------

public void paint(java.awt.Graphics g)
//-----------------------------------------------------------------------------
{
	//---------------------------------------------------------------------------
	//horizontal orientation
		
	if (orientation == 1)
	{
		//Background
		g.setColor(this.getBackground());
		// Clearing with the container background first erases the shape of an earlier variant or
		// state before the new color is drawn.
		g.fillRect(0, 0, xsize, ysize);
		//Filling
		if (full){    
			g.setColor(FColor);
		}else{
			g.setColor(BColor);
		}
		//Left end bends up
		if (variant==1 || variant==2) {
			g.fillRect(2,0, smallSize,smallSize);
			g.fillArc(2, 0, largeSize,largeSize,180,90);
		}
		//Left end bends down
		if (variant==3 || variant==4) {
			g.fillRect(2,largeSize, smallSize,smallSize);
			g.fillArc(2,smallSize,largeSize,largeSize,90,90);
		}
		//Right end bends up
		if (variant==1 || variant==3) {
			// Right-end pieces start at 47*scaleF, just past the body, which ends at smallSize
			// plus 45*scaleF; at scale 2 the body spans x 4 to 94 and this block covers 94 to 98.
			g.fillRect(47*scaleF, 0, smallSize, smallSize);
			g.fillArc(45*scaleF, 0, largeSize,largeSize,270,90);
		}
		//Right end bends down
		if (variant==2 || variant==4) {
			g.fillRect(47*scaleF, largeSize, smallSize, smallSize);
			g.fillArc(45*scaleF, smallSize, largeSize,largeSize,0,90);
		}
		//Right end straight
		if (variant==6 || variant==7) {
			g.fillRect(47*scaleF, smallSize, smallSize, smallSize);
		}
		//Left end straight
		if (variant==9 || variant==8){
			g.fillRect(2, smallSize, smallSize,smallSize);
		}
		if (variant==6) {
			g.fillRect(2,0, smallSize,smallSize);
			g.fillRect(47*scaleF, smallSize, smallSize, smallSize);
			g.fillArc(2, 0, largeSize,largeSize,180,90);
		}
		if (variant==9) {
			g.fillRect(47*scaleF, largeSize, smallSize, smallSize);
			g.fillRect(2, smallSize, smallSize,smallSize);
			g.fillArc(45*scaleF, smallSize, largeSize,largeSize,0,90);
		}
		if (variant==8) {
			g.fillRect(47*scaleF, 0, smallSize, smallSize);
			g.fillArc(45*scaleF, 0, largeSize,largeSize,270,90);
		}
		if (variant==7) {
			g.fillRect(2,largeSize, smallSize,smallSize);
			g.fillArc(2,smallSize,largeSize,largeSize,90,90);
		}
		//Straight over the whole width
		if (variant==5) {
			// Variant 5 gets no end pieces; at scale 2 this bar runs from x 0 to 98.
			g.fillRect(0, smallSize, 49*scaleF, smallSize);
		}
		// The body is drawn for every variant, on top of whatever end pieces were chosen.
		g.fillRect(smallSize,smallSize, 45 * scaleF,smallSize);
	}

	//vertical orientation
		
	if (orientation == 2)
	{
		//Background
		g.setColor(this.getBackground());
		g.fillRect(0, 0, xsize, ysize);
		//Filling
		if (full){
			g.setColor(FColor);
		}else{
			g.setColor(BColor);
		}
		//Top end bends right
		if (variant==4 || variant==3) {
			g.fillRect(largeSize,0, smallSize,smallSize);
			g.fillArc(smallSize, 0, largeSize,largeSize,90,90);
		}
		//Top end bends left
		if (variant==2 || variant==1) {
			g.fillRect(0,0, smallSize,smallSize);
			g.fillArc(0, 0, largeSize,largeSize,0,90);
		}
		//Bottom end bends right
		if (variant==4 || variant==2) {
			g.fillRect(largeSize, 47*scaleF, smallSize, smallSize);
			g.fillArc(smallSize, 45*scaleF, largeSize,largeSize,180,90);
		}
		//Bottom end bends left
		if (variant==3 || variant==1) {
			g.fillRect(0, 47*scaleF, smallSize, smallSize);
			g.fillArc(0, 45*scaleF, largeSize,largeSize,270,90);
		}
		if (variant==7) {
			g.fillRect(largeSize,0, smallSize,smallSize);
			g.fillArc(smallSize, 0, largeSize,largeSize,90,90);
		}
		if (variant==6) {
			g.fillRect(0,0, smallSize,smallSize);
			g.fillArc(0, 0, largeSize,largeSize,0,90);
		}
		//Bottom end straight
		if (variant==6 || variant==7) {
			g.fillRect(smallSize, 47*scaleF, smallSize, smallSize);
		}
		if (variant==8){
			g.fillRect(0, 47*scaleF, smallSize, smallSize);
			g.fillArc(0, 45*scaleF, largeSize,largeSize,270,90);
		}
		if (variant==9) {
			g.fillRect(largeSize, 47*scaleF, smallSize, smallSize);
			g.fillArc(smallSize, 45*scaleF, largeSize,largeSize,180,90);
		}
		//Top end straight
		if (variant==8 || variant==9) {
			g.fillRect(smallSize, 0, smallSize, smallSize);
		}
		//Straight over the whole height
		if (variant==5) {
			g.fillRect(smallSize,0, smallSize,49 * scaleF);
		}
		g.fillRect(smallSize,smallSize, smallSize,45 * scaleF);
	}
}
//-----------------------------------------------------------------------------

public void propertyChange(java.beans.PropertyChangeEvent evt)
{
	// the new value decides whether the pipe is drawn filled
	setValue(evt.getNewValue());
}
// -----------------------------------------------------------------------------
/**
 * @param newColor java.awt.Color
 */
public void setBColor(Color newColor)
{
	BColor = newColor;
}
//-----------------------------------------------------------------------------
/**
 * @param newColor java.awt.Color
 */
public void setFColor(Color newColor)
{
	FColor = newColor;
}
//-----------------------------------------------------------------------------
public void setOrientation(int newOrientation)
{
	// Values other than 1 and 2 are ignored, leaving the previous orientation.
	if( (newOrientation >= 1) && (newOrientation <=2) )
		orientation = newOrientation;

}
//-----------------------------------------------------------------------------
public void setScaleF(int newScaleF)
{
	// Only 1 to 9 are accepted; any other value leaves every size unchanged. An accepted value
	// rederives all the sizes, so 3 gives 154 by 19 with end blocks of 6 and arcs of 12. The
	// component's bounds are not changed here; setSize has to be called separately.
	if( (newScaleF <10) && (newScaleF >0) ){
			scaleF = newScaleF;
			xsize = xbase * scaleF + 4;
			ysize = ybase * scaleF + 4;
			smallSize = 2 * scaleF;
			largeSize = 4 * scaleF;
			mediumSize = 3 * scaleF;
	}
}
//-----------------------------------------------------------------------------
public void setValue(Object value)
{
	boolean oldfull = full;
	// A Boolean is used directly; anything else is parsed as an integer from its toString, so "3"
	// fills the pipe and "0" or "-5" empties it. A null value or non-integer text throws before
	// full is assigned, the exception is swallowed, and the old state stays.
	try {
		if (value instanceof Boolean){
			full = ((Boolean) value).booleanValue();
		}else{
			full = (new Integer(value.toString())).intValue() > 0;
		}
		// test if an repaint is needed (new state)
		if (oldfull != full) {
			repaint();
		}
	}catch(Exception ex){
	}
}
//-----------------------------------------------------------------------------
public void setVariant(int newVariant)
{
	// Values outside 1 to 9 are ignored.
	if( (newVariant >=1) && (newVariant <=9) )
		variant = newVariant;
}
}
