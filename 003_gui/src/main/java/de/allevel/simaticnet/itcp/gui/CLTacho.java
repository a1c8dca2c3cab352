/*
 * Draws a needle gauge: a frame, an arc of eleven ticks spanning 60 degrees, the low, mid, high
 * and unit labels, and a needle whose angle follows curVal between lowBound and highBound. Every
 * pixel size is a base length multiplied by the scale factor in setScaleF. setScaleF also clears
 * the initialized flag, so the next paint rebuilds the tick coordinates through initSkala before
 * drawing. paint repositions and recolours the labels each time, then draws either a centred error
 * message when isComError reports an error, or the needle with overflow and underflow markers.
 */
package de.allevel.simaticnet.itcp.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.util.Vector;

/**
 * Diese Klasse dient zur Darstellung eines Zählers vom Typ Tacho.
 */
 public class CLTacho extends CLValue 
{
   /** Rückgabe für die Dimension
    */
   public String getDimStr() { return getUnit();}

   /** Setze die Dimension
    */
   public void setDimStr(String dim) { setUnit( dim);}
   
   /** Holen der Zeigerfarbe
    */
   public Color getZColor() { return zColor;}
   
   /** Setzen der neuen Zeigerfarbe
    */
   public void setZColor(Color zColor) { this.zColor = zColor;}   

   
   // konstanten für die Darstellung
   private int     xn         = 46;    // x-Ursprung
   /**
    * The i-prefixed fields hold the pivot, needle length and component size multiplied by the
    * current scale factor; paint draws only with these, while xn, yn and l keep the unscaled base
    * values.
    */
   private int     ixn;
   private int     yn         = 66;
   private int     iyn;
   private int     l          = 45;    // Zeigerlänge
   private int     il;
   /**
    * Cleared by setScaleF so that the next paint rebuilds the tick coordinates for the new factor.
    */
   private boolean inizialized = false;// Schon initialisiert
   private int     ixsize, iysize;     // die zukünftige size
   // Größen für die Darstellung, werden in setScaleF mit scaleF skaliert
   private int     hubSize    = 2;
   /**
    * Each default here is its base length at factor 1; setScaleF recomputes every one as base
    * length times factor.
    */
   private int     scaled1    = 1; 
   private int     frameOffset= 4;
   private int     smallOffset= 5;
   private int     smallSize  = 6;
   private int     labelLX    = 7;
   private int     scaled8    = 8;
   private int     markerOffset=9;
   private int     frameMargin =10;
   private int     fillMargin = 12;
   private int     sideLabelWidth= 14;
   private int     scaled15   =15;
   private int     errorOffsetY = 16;
   private int     scaled18   =18;
   private int     sideLabelY =19;
   private int     centerLabelWidth= 20;
   private int     scaled24   =24;
   private int     scaled31   =31;
   private int     unitLabelY =32;
   private int     midLabelX  =36;
   private int     scaled42   =42;
   private int     scaled58   =58;
   private int     scaled63   =63;
   private int     scaled68   =68;
   private int     highLabelX = 70;
   private int     scaled72   =72;
   private int     scaled73   =73;
   private int     scaled74   =74;
   private int     overflowMarkerX= 78;   
   private Color   zColor     = new Color(0xff0000); 
   private Vector  skalaa;      // Anfangskoordinaten der Skala
   private Vector  skalae;      // Endkoordinaten der Skala


//*****************************************************************************************
// public Methoden
//*****************************************************************************************

   /**
    * Constructor CLTacho 
    */
   public CLTacho()
   {
      // Starts from the unscaled geometry: a 92 by 80 base size with the pivot at (46, 66) and a
      // needle 45 long.
      il = l;
      ixn = xn;
      iyn = yn;
      xsize = 92;
      ysize = 80;
      ixsize = xsize;
      iysize = ysize;
      setLayout( null);
      tf = new Font("sansserif", Font.PLAIN, 12);
      labelL.setText( "low");
      labelL.setAlignment( Label.RIGHT);
      add( labelL);
      labelL.setFont( tf);
      // These bounds use whatever scale factor the base class holds at this point; paint replaces
      // them each time it runs.
      labelL.setBounds( scaleF*8, scaleF*9, scaleF*8, scaleF*5);
      
      labelM.setText( "mid");
      labelM.setAlignment( Label.CENTER);
      add( labelM);
      labelM.setFont( tf);
      labelM.setBounds( scaleF*32, scaleF, scaleF*8, scaleF*5);
      
      labelH.setText( "high");
      labelH.setAlignment( Label.LEFT);
      add( labelH);
      labelH.setFont( tf);
      labelH.setBounds( scaleF*60, scaleF*9, scaleF*8, scaleF*5);
      
      labelU.setText( "???");
      labelU.setAlignment( Label.CENTER);
      add( labelU);
      labelU.setFont( tf);
      labelU.setBounds( scaleF*31, scaleF*24, scaleF*10, scaleF*6);
      // Factor 2 gives a 184 by 160 component, which is the size set on the next line and the size
      // getPreferredSize reports.
      setScaleF( 2);
      setSize( scaleF * xsize, scaleF * ysize);
      
      updateLabelText();
   }

   /**
    * setScaleF Setzt alle Größen entsprechend des scaleFaktors neu
    *
    * @param sF neuer Skalierungsfaktor (1..9)
    */
   public void setScaleF( int sF)
   {
      // A factor outside 1..9 only prints a message and leaves every size, the font and the
      // initialized flag unchanged.
      if( (sF < 10) && ( sF > 0))
      {
        inizialized = false;
        scaleF = sF;
        switch (scaleF)
        {
            // Factors 1 to 4 pick plain fonts of 7, 10, 12 and 14 points; factors 5 to 9 share one
            // bold 16-point font.
            case 1: tf = new Font("sansserif", Font.PLAIN,  7); break;
            case 2: tf = new Font("sansserif", Font.PLAIN, 10); break;
            case 3: tf = new Font("sansserif", Font.PLAIN, 12); break;
            case 4: tf = new Font("sansserif", Font.PLAIN, 14); break;
            default:tf = new Font("sansserif", Font.BOLD,  16); break;
        }
        hubSize    = 2*scaleF;
        scaled1    = 1 *scaleF;
        frameOffset= 4 *scaleF;
        smallOffset= 5 *scaleF;
        smallSize  = 6 *scaleF;
        labelLX    = 7 *scaleF;
        scaled8    = 8 *scaleF;
        markerOffset=9 *scaleF;
        frameMargin =10*scaleF;
        fillMargin = 12*scaleF;
        sideLabelWidth= 14*scaleF;
        scaled15   =15 *scaleF;
        errorOffsetY = 16*scaleF;
        scaled18   =18 *scaleF;
        sideLabelY =19 *scaleF;
        centerLabelWidth= 20*scaleF;
        scaled24   =24 *scaleF;
        scaled31   =31 *scaleF;
        unitLabelY =32 *scaleF;
        midLabelX  =36 *scaleF;
        scaled42   =42 *scaleF;
        scaled58   =58 *scaleF;
        scaled63   =63 *scaleF;
        scaled68   =68 *scaleF;
        highLabelX = 70*scaleF;
        scaled72   =72 *scaleF;
        scaled73   =73 *scaleF;
        scaled74   =74 *scaleF;
        overflowMarkerX= 78*scaleF;   
        il = l * scaleF;
        ixn = xn * scaleF;
        iyn = yn * scaleF;
        ixsize = xsize * scaleF;
        iysize = ysize * scaleF;
      }
      else
      { // Fehlermeldung bei falschem Faktor
        System.out.println(CLGUIMessage.getString("SCALEFACTOR_OUTOFRANGE"));
      }
   }

   /**
    * getPreferredSize - gibt bevorzugte Bildgröße zurück
    * @return Dimension
    */
   public Dimension getPreferredSize()
   {
      // Computed from the base size, so it follows setScaleF at once, without waiting for a paint.
      return( new Dimension( scaleF * xsize, scaleF * ysize));
   }
   
   /**
    * initSkala Die Anfangs- und Endkoordinaten der Skalierung werden
    * berechnet.
    */
   public void initSkala()
   {
      int m;
      int round;

      // Ticks run from radius 46*scaleF out to 48*scaleF around the pivot, so each is a radial
      // stroke 2*scaleF long.
      m     = 48*scaleF;
      round = 46*scaleF;

      skalaa = new Vector();
      skalae = new Vector();
      Point ped;
      Point pda;
      int   xpos = scaleF * xn;
      int   ypos = scaleF * yn;

      // Eleven ticks in 6 degree steps: w goes from -30 degrees at i = 0 through 0 at i = 5 to +30
      // degrees at i = 10, measured from straight up. With scaleF 2 the pivot is (92, 132) and the
      // middle tick runs from (92, 36) to (92, 40).
      for (int i = 0; i < 11; i++)
      {
         double pi = Math.PI;
         double w = i * pi / 30.0 - pi/6.0;
         pda = new Point();
         pda.x = (int)Math.round( (double)xpos + (double)m     *Math.sin(w));
         // Subtracting the cosine term moves the point above the pivot, since screen y grows
         // downward.
         pda.y = (int)Math.round( (double)ypos - (double)m     *Math.cos(w));
         skalaa.addElement(pda);
         ped = new Point();
         ped.x = (int)Math.round( (double)xpos + (double)round  * Math.sin(w));
         ped.y = (int)Math.round( (double)ypos - (double)round  * Math.cos(w));
         skalae.addElement(ped);
      }
   }
   // ********************* paint - Methode **************************
   /**
    * paint Methode, die die Skala und Werte anzeigt
    *
    * @param g Graphics
    */
   public void paint( Graphics g)
   {
      int i, r;
      double  w;

      // The tick vectors exist only after initSkala, so the first paint, and the first paint after
      // each scale change, build them before the loop below reads them.
      if (!inizialized)
      {
         initSkala();
         inizialized = true;
      }

      // Rahmen
      g.setColor( Color.black);
      // The fill starts 1*scaleF inside the frame on every side, so it never paints over the black
      // outline.
      g.drawRect( frameOffset, frameOffset, ixsize - frameMargin, iysize - frameMargin);
      g.setColor( getBackground());
      g.fillRect( smallOffset, smallOffset, ixsize - fillMargin, iysize - fillMargin);
      // Skala
      g.setColor( getForeground());
      for (i = 0; i < 11; i++)
      {
         Point pa = (Point)skalaa.elementAt(i);
         Point pe = (Point)skalae.elementAt(i);
         // setzen einer Skalengerade
         g.drawLine( pa.x, pa.y, pe.x, pe.y);
      }

      // Label fonts, bounds and backgrounds are set on every paint so the labels follow the
      // current scale factor and background colour.
      labelL.setFont( tf);
      labelL.setBounds( labelLX, sideLabelY, sideLabelWidth, smallOffset);
      labelH.setFont( tf);
      labelH.setBounds( highLabelX, sideLabelY, sideLabelWidth, smallOffset);
      labelM.setFont( tf);
      labelM.setBounds( midLabelX, frameMargin, centerLabelWidth, smallOffset);
      labelU.setFont( tf);
      labelL.setBackground( getBackground());
      labelM.setBackground( getBackground());
      labelH.setBackground( getBackground());
      labelU.setBackground( getBackground());
      // The unit label is as wide as its text but capped at ixsize - 20*scaleF, and it is centred:
      // at factor 2 the cap is 144, and a 40 px text starts at x = 92 - 20 = 72.
      r = labelU.getFontMetrics( labelU.getFont()).stringWidth( labelU.getText());
      if ( r > ixsize - centerLabelWidth )
      {
         r = ixsize - centerLabelWidth;
      }
      int xpos = (ixsize / 2  -  r / 2);
      labelU.setBounds( xpos, unitLabelY, r, smallSize);

      // Zeiger oder Text im Fehlerfall
      if( isComError())
      {   // error
         g.setFont(tf);
         FontMetrics fm = g.getFontMetrics();
         String message = CLGUIMessage.getString( "ERROR");
         // The message is centred horizontally with its baseline 16*scaleF above the bottom edge;
         // neither needle nor markers are drawn in this branch.
         int msgX = (ixsize - fm.stringWidth(message)) / 2;
         int msgY = iysize - errorOffsetY;
         g.setColor(Color.red);
         g.drawString(message, msgX, msgY);
      }
      else 
      {   // anzeigen des Zeigers
         // lowBound maps to -30 degrees, highBound to +30 degrees and their midpoint to 0
         // (straight up), matching the end and middle ticks; values outside the bounds are not
         // clamped, so the needle then points beyond the scale.
         w = (curVal - lowBound) / (highBound - lowBound) * Math.PI / 3.0 - Math.PI / 6.0;
         int     xcoord = (int)Math.round(il * Math.sin(w));
         int     ycoord = (int)Math.round(il * Math.cos(w));
         // und Markierungen für Überschreitungen
         if( curVal > overFlowValue)
         {
            // Overflow shows a filled, black-outlined dot at the top right, at (78*scaleF,
            // 9*scaleF); underflow shows the same dot at the top left, at (9*scaleF, 9*scaleF).
            g.setColor( oFColor);
            g.fillOval( overflowMarkerX, markerOffset, smallSize, smallSize);
            g.setColor( Color.black);
            g.drawOval( overflowMarkerX, markerOffset, smallSize, smallSize);
         }
         if( curVal < underFlowValue)
         {
            g.setColor( uFColor);
            g.fillOval( markerOffset, markerOffset, smallSize, smallSize);
            g.setColor( Color.black);
            g.drawOval( markerOffset, markerOffset, smallSize, smallSize);
         }
         g.setColor(zColor);
         // The needle runs from its tip, il pixels from the pivot (90 at factor 2), back to the
         // pivot; the hub then fills a circle of diameter 2*scaleF centred on the pivot.
         g.drawLine(ixn + xcoord, iyn - ycoord, ixn, iyn);
         // Zeiger Hub
         g.fillOval( ixn-scaleF, iyn-scaleF, hubSize, hubSize);
      }
   }   
}
