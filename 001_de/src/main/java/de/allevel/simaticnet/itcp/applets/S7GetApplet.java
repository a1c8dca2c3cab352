package de.allevel.simaticnet.itcp.applets;

import de.allevel.simaticnet.itcp.api.CLTimer;
import de.allevel.simaticnet.itcp.api.S7Anypointer;
import de.allevel.simaticnet.itcp.api.S7Symboltable;
import de.allevel.simaticnet.itcp.api.S7Variable;
import de.allevel.simaticnet.itcp.err.CLParameterException;
import de.allevel.simaticnet.itcp.gui.CLLevel;
import de.allevel.simaticnet.itcp.gui.CLTacho;
import de.allevel.simaticnet.itcp.gui.CLThermo;
import de.allevel.simaticnet.itcp.net.S7NetAddress;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Der Applet represent ein Anzeigeelement.
 *	Der Applet verbindet eine Steuerbaugruppe S7 und
 *  eine Variable.
 */
public class S7GetApplet extends S7Applet implements PropertyChangeListener
{
    /* Nutzdatenpuffer. */
    private Object value;
    /** Listener fuer Property change events */
    protected PropertyChangeSupport propertyChange;
    /**
     * Applet Breite
     */
    private int width;
    /**
     * Applet Hoehe
     */
	private int height;
    /**
     * Applet Breite (default)
     */
	private int widthDefault;
    /**
     * Applet Hoehe (default)
     */
	private int heightDefault;
    /**
     * Darstellungsweise des Outputs.
     * 1-Text
     * 2-Visualisiert
     */
    private int outputManner;
    /**
     * Aufbau der Darstellung
     */
    private String format;
	/**
	 * Name fuer das Anzeigeinstrument
	 */
	private String displayName;
	/**
	 * Untere Grenze des Wertebereichs
	 */
	private double varMin;  
	/**
	 * Obere Grenze des Wertebereichs
	 */
	private double varMax;
    /**
     * Skalierung des Anzeigeinstruments
     */
    private String dimensionString;
    /**
     * Symbolname fuer Variablen
     */
    private String symbolName;
	/**
	 * Variablentyp.
	 */
	private int varType;
	/**
	 * Nummer des ersten Ablage Bereiches
	 */
	private int varArea;
    /**
     * Nummer des zweiten Ablage Bereiches
     */
    private int varSubArea;
	/**
	 * Anzahl der vom Typ <code>varType</code>
	 */
	private int varCnt;
	/**
	 * Versatz vom Beginn der Ablage.
	 */
	private int varOffset;
	/**
	 * Zusaetzlicher Versatz innerhalb des Bytes.
	 * Wird angewendet wenn der Variablentyp <code>varType</code> 1 (BOOLEAN) ist.
	 */
	private int varBitOffset;
	/**
	 * Variablen Objekt.
	 */
	private S7Variable aS7Variable;
    /**
     * S7Anypointer
     */
    private S7Anypointer aS7Anypointer;
	/**
	 * Zeitgeber zum cyclischen Lesen.
	 */
	private CLTimer timer;
	/**
	 * Cyclische Zeitintervall.
	 */
	private int cycletime;
	/**
	 * Symbol Tabelle fuer Variablen.
	 */
	private S7Symboltable theS7Symboltable;
    /**
     * Label for Text output
     */
	private Label outputLabel;
    /**
     * Anzeigeelement ThermoSiememns
     */
	private CLThermo aCLThermo; 
    /**
     * Anzeigeelement LevelSiemens
     */
	private CLLevel aCLLevel;
    /**
     * Anzeigeelement TachoSiemens
     */
	private CLTacho aCLTacho; 
    /**
     * true if initialisation ok
     */
    protected boolean isInitOK=false;
    /**
     * offScreenImage
     */
    private Image offScreenImage;
    /**
     * offScreenSize
     */
    private Dimension offScreenSize;
    /**
     * offScreenGraphics
     */
    private Graphics offScreenGraphics;

	/**
	 * Applet initialisieren.
	 * Liest die Parameter und richtet Anzeige, Variable und Zeitgeber ein.
	 */
	public void init()
	{
        // The base class init runs first so that international, bgColor, rack, slot, aS7CP and
        // aS7Device are available below.
        super.init();
		//****************** Begin Phase *****************
		/**
		 * return codes von appletParameter();
		 */
		boolean rackOk = false;
		boolean slotOk = false;
		boolean varOk = false;
        // The three flags only become true after appletParameter returns without an exception. Any
        // CLParameterException, including one for FORMAT or a debug-level warning, therefore
        // leaves init in the error branch. The message checks below only choose how the failure is
        // logged.
        isInitOK=false;
        addInfo=new String("S7GETApplet");
        outputLabel=new Label(international.getString("PleaseWait"),Label.CENTER);
        // After the label: a shown applet repaints at once, and paint() places the label.
        setFont(new Font("sansserif",Font.PLAIN,12));
        propertyChange = new PropertyChangeSupport(this);
        symbolName=null;
        widthDefault=35;
        heightDefault=25;
        isEditable=false;

        // Text output is the default. appletParameter switches this to graphic output only when
        // DISPLAY is present.
        outputManner=CLParametering.TEXT_OUTPUT;
		//***************** Parameter Phase **************
		try
		{
			appletParameter();
			rackOk = true;
			slotOk = true;
			varOk = true;
		}
		catch (CLParameterException e)
		{
			// appletParameter stops at the first bad parameter, so exactly one message is handled
			// here. Fields that come later in the parse keep their defaults.
			String message = e.getMessage();
			/**
			 * DEBUGLEVEL Kontrolle
			 */
			if (message.equals("CLPE_DEBUGLEVELNVALID"))
				printError("WARNING",message);
			// Invalid and missing rack or slot are both fatal. The else-if only avoids logging the
			// same message twice.
			if (message.equals("CLPE_RACKINVALID"))
			{
				rackOk = false;
				printError("FATAL",message);
			}
			else if (message.equals("CLPE_RACKMISSING"))
			{
				rackOk = false;
				printError("FATAL",message);
			}
			if (message.equals("CLPE_SLOTINVALID"))
			{
				slotOk = false;
				printError("FATAL",message);
			}
			else if (message.equals("CLPE_SLOTMISSING"))
			{
				slotOk = false;
				printError("FATAL",message);
			}
			if (message.equals("CLPE_CYCLETIMEINVALID"))
			{
				printError("ERROR",message);
			}
			if (message.equals("CLPE_VARTYPEOOR") || message.equals("CLPE_VARTYPEINVALID") || message.equals("CLPE_VARCNTOOR") || message.equals("CLPE_VARCNTINVALID") ||
			    message.equals("CLPE_VARAREAINVALID") || message.equals("CLPE_VARSUBAREAOOR") || message.equals("CLPE_VARSUBAREAINVALID") || message.equals("CLPE_VAROFFSETOOR") ||
			    message.equals("CLPE_VAROFFSETINVALID") || message.equals("CLPE_VARBITOFFSETOOR") || message.equals("CLPE_VARBITOFFSETINVALID"))
			{
				varOk = false;
				printError("FATAL",message);
			}
		}
		// Parameterfehler vor DISPLAY: Textausgabe verwenden
		if (displayName == null)
			displayName = "";
		//****************Anzeige voreinstellen**************
        if (displayName.equalsIgnoreCase("CLThermo"))
        {
            // The instrument's scale ends and its under- and overflow limits all come from the
            // same pair. When DISPLAY was parsed without error, varMin is strictly below varMax.
            aCLThermo=new CLThermo();
			aCLThermo.setLowBound(varMin); 
			aCLThermo.setHighBound(varMax); 
            aCLThermo.setUnderFlowValue(varMin);
            aCLThermo.setOverFlowValue(varMax);
			aCLThermo.setUnit(dimensionString);
			aCLThermo.setBackground(bgColor);
            add(aCLThermo);            
        }
        else if (displayName.equalsIgnoreCase("CLLevel"))
        {
            aCLLevel=new CLLevel();
			aCLLevel.setLowBound(varMin); 
			aCLLevel.setHighBound(varMax); 
            aCLLevel.setUnderFlowValue(varMin);
            aCLLevel.setOverFlowValue(varMax);
			aCLLevel.setUnit(dimensionString);
			aCLLevel.setBackground(bgColor);
            add(aCLLevel);            
        }
        else if (displayName.equalsIgnoreCase("CLTacho"))
        {
            aCLTacho=new CLTacho();
			aCLTacho.setLowBound(varMin); 
			aCLTacho.setHighBound(varMax); 
            aCLTacho.setUnderFlowValue(varMin);
            aCLTacho.setOverFlowValue(varMax);
			aCLTacho.setUnit(dimensionString);
			aCLTacho.setBackground(bgColor);
            add(aCLTacho);            
        }
        else
        {
            // Kein bekanter Anzeigetyp gefunden
            //set text output
            outputLabel.setBounds(0,0,width,height);
            outputLabel.setBackground(bgColor);
            add(outputLabel);
        }
        // Any DISPLAY value other than these three names, including an empty one, falls through to
        // the text label.
        validate();
		//******************* IDLE Phase ******************
		if ((rackOk) && (slotOk) && (varOk))
		{
            // The CP module is always addressed as rack 0, slot 0. Only the device module gets the
            // configured rack and slot.
            isInitOK=true;
            // Modul
            aS7CP.setRack(0);
            aS7CP.setSlot(0);
			String hostName;
			// A non-empty staticHost takes precedence. Otherwise the host the applet was loaded
			// from is used, for example "CP_plc1" for host plc1.
			if (staticHost != null && staticHost.length() > 0)
                hostName = staticHost;
            else
    			hostName = getCodeBase().getHost();
            aS7CP.setHost(hostName);
            aS7CP.setModuleName(new StringBuffer("CP_").append(hostName).toString());
            // Baugruppe
            aS7Device.setRack(rack);
            aS7Device.setSlot(slot);
            aS7Device.setModuleName(new StringBuffer("Dev_").append(rack).append("_").append(slot).toString());
            aS7Device.setS7CP(aS7CP);
            // Adresse
            if (symbolName!=null)
            {
                // If the symbol cannot be resolved, the exception is only reported. Construction
                // continues with whatever aS7Anypointer holds.
                try{
                    aS7Anypointer=new S7Anypointer(symbolName);
                }
                catch(Exception e)
                {
                    printException(international.getString("ERROR"),e);
                }
            }
            else
            {
                // Explicit addressing. On this path appletParameter has already range-checked
                // every field used here.
                aS7Anypointer=new S7Anypointer(varType,varCnt,varArea,varSubArea,varOffset,varBitOffset);
            }
            // Variable
            aS7Variable=new S7Variable();
            // The device must be attached before the anypointer. The name is built from the raw
            // fields, so on the SYMBOL path they stay 0. Example: type 2, count 4, area 5,
            // sub-area 1, offset 10, bit 0 gives "V_2_45_1_10.0".
            aS7Variable.setS7Device(aS7Device);
            aS7Variable.setVariableName(new StringBuffer("V_").append(varType).append("_").append(varCnt).append(varArea).append("_").append(varSubArea).append("_").append(varOffset).append(".").append(varBitOffset).toString());
            aS7Variable.setS7Anypointer(aS7Anypointer);
 			//******************* Timer richten ******************
            timer=new CLTimer();
			// The delay is cycletime, which is 0 when CYCLETIME was not given.
			timer.setDelay(cycletime);
        }  // if ((rackOk) && (slotOk) && (varOk))
		else
		{
			// Only the label reports the error. No timer or variable exists in this state.
			isInitOK=false;
            outputLabel.setText(international.getString("ERROR"));
            validate();
		}        
	}  //public void init()
	
	/**
	 * Startet das cyclische Lesen der Variablen.
	 */
	public void start()
	{
		// Wiring happens only when init succeeded. After stop, isInitOK is false, so a later start
		// without a new init only logs INITFALSE.
		super.start();
		//******************* Variablen Anbindung *****************
		if (isInitOK)
		{
            // The chain is: timer, then variable read, then propertyChange on this applet, then a
            // re-fire to the instrument registered below.
            aS7Variable.addPropertyChangeListener(this);
			addMouseListener(this);
            if (displayName.equalsIgnoreCase("CLThermo"))
            {
                addPropertyChangeListener(aCLThermo);
                aCLThermo.addMouseListener(this);
            }
            else if (displayName.equalsIgnoreCase("CLLevel"))
            {
                addPropertyChangeListener(aCLLevel);
                aCLLevel.addMouseListener(this);
            }
            else if (displayName.equalsIgnoreCase("CLTacho"))
            {
                addPropertyChangeListener(aCLTacho);
                aCLTacho.addMouseListener(this);
            }
            else
            {
                //Label
                outputLabel.addMouseListener(this);
            }
            // The timer is started last, so the first read result already finds every listener in
            // place.
            timer.addActionListener(aS7Variable);
            timer.start();
		}
		else
		{
            printError("FATAL","INITFALSE");
		}
	}
	
	/**
	 * Applet stoppen.
	 * Listener werden abgemeldet und Komponenten entfernt.
	 */
	public void stop()
	{
       isInitOK=false;
       // The timer is stopped before its listener is removed, so no further read is triggered
       // during teardown. A failed init created neither timer nor variable.
       if (timer != null)
       {
           timer.stop();
           timer.removeActionListener(aS7Variable);        
           aS7Variable.removePropertyChangeListener(this);
       }
	   removeMouseListener(this);     
       // This removes the instrument or label from the applet. start does not add them again, so a
       // restart needs init.
       removeAll();  
       if (displayName.equalsIgnoreCase("CLThermo"))
       {
           removePropertyChangeListener(aCLThermo);
           aCLThermo.removeMouseListener(this);
       }
       else if (displayName.equalsIgnoreCase("CLLevel"))
       {
           removePropertyChangeListener(aCLLevel);
           aCLLevel.removeMouseListener(this);
       }
       else if (displayName.equalsIgnoreCase("CLTacho"))
       {
           removePropertyChangeListener(aCLTacho);
           aCLTacho.removeMouseListener(this);
       }
       else
       {
           //Label
           outputLabel.removeMouseListener(this);
       }
	   super.stop();
	}

    /**
     * free resources
     */
    protected void freeResources()
    {
        // Drops references only. The instance cannot be started, painted or reparameterised
        // afterwards without a new init.
        propertyChange=null;
        value=null;
        offScreenImage=null;
        offScreenSize=null;
        offScreenGraphics=null;
        format=null;
        symbolName=null;
        displayName=null;
        dimensionString=null;
        aS7Variable=null;
        aS7Anypointer=null;
        theS7Symboltable=null;
        timer=null;
        outputLabel=null;
        aCLThermo=null; 
        aCLLevel=null;
        aCLTacho=null; 
        // The base class is released last, after this class's own references.
        super.freeResources();
    }

	/**
	 * Gibt Informationen zu diesem Applet zurueck.
	 * @return Informationstext zum Applet.
	 */
	public String getAppletInfo() 
	{
	  return international.getString("GetAppInfo");
	}
	
	/**
	 * Gibt alle Parametereintraege zurueck.
	 * Die Methode soll von einem Applet ueberschrieben werden.
	 * @return Feld mit den unterstuetzten Parametern.
	 */
	public String[][] getParameterInfo() 
	{
	  String[][] info = 
	  {
		{"BACKGROUNDCOLOR", "String",international.getString("AppParamBackGrnd")}, //   0
		{"NAME", "String", international.getString("AppParamName")},              //   1
		{"WIDTH", "int",international.getString("AppParamWidth")},                //   2
		{"HEIGHT", "int",international.getString("AppParamHeight") },              //   3
		{"RACK", "byte", international.getString("AppParamRack") },                //   4
		{"SLOT", "byte",international.getString("AppParamSlot")},                  //   5
		{"CYCLETIME", "int",international.getString("AppParamCycletime")},         //   6
		{"FORMAT", "String",international.getString("AppParamFormat")},             //  7
		{"DISPLAY", "String",international.getString("AppParamDsplName")},         //   8
  		{"MINVAL", "int,float",international.getString("AppParamMinVal")},         //  9
  		{"MAXVAL", "int,float",international.getString("AppParamMaxVal")},         // 10
        {"SYMBOL", "String",international.getString("AppParamSymbol")},           //  11
        {"VARTYPE", "int",international.getString("AppParamVarType")},             // 12
		{"VARCNT", "int",international.getString("AppParamVarCnt")},               // 13
		{"VARAREA", "int",international.getString("AppParamVarArea")},             // 14
		{"VARSUBAREA", "int",international.getString("AppParamVarSubArea")},       // 15
		{"VAROFFSET", "int",international.getString("AppParamVarOffset")},         // 16
		{"EDIT", "boolean",international.getString("AppParamEdit")},               // 17
		{"DEBUGLEVEL", "int",international.getString("AppParamDebuglevel")},       // 18
        {"LANGUAGE", "String",international.getString("AppParamLanguage")},         //19
	  };
	  return info;
	  
	}

	/**
     * Zeichnet das Applet und setzt die Groesse des Labels.
	 * @param g graphics object 
	 */
    public void paint(Graphics g)
    {
        super.paint(g);
        // The label bounds are re-applied on every paint so it keeps covering width by height.
        outputLabel.setBounds(0,0,width,height);
    }

	/**
	 * Applet-Parameter auswerten.
	 * @exception CLParameterException Fehler bei der Bestimmung der Appletparameter.
	 */
	protected void appletParameter() throws CLParameterException
	{
        // Base class parameters (rack, slot, debug level and others) are read and may throw first.
        super.appletParameter();
		//******************* Fuer dieses Applet gueltige Parameter *********
		//******************* WIDTH ***************
		String widthString = getParameter("WIDTH");
		if (widthString != null)
			try{
				// Integer.decode accepts "0x10" or "#10" as 16, and treats a leading zero as
				// octal, so "010" gives 8. A bad WIDTH or HEIGHT only warns and falls back to the
				// default.
				width = Integer.decode(widthString.toLowerCase()).intValue();
			}catch(NumberFormatException e){
				width=widthDefault;
				printError("WARNING","CLPE_WIDTHINVALID");
			}
		else
        {
            width=widthDefault;
        }
		//******************* HEIGHT ***************
		String heightString = getParameter("HEIGHT");
        if (heightString != null)
        {
        	try{
                height = Integer.decode(heightString.toLowerCase()).intValue();
            }catch(NumberFormatException e){
                height=heightDefault;
                printError("WARNING","CLPE_HEIGHTINVALID");
        	}
        }  
        else
        {
            height=heightDefault;
        }          
		//******************* CYCLETIME ***************
		String cycStr = getParameter("CYCLETIME");
        // A CYCLETIME that is present but unparsable is fatal. A missing one only warns and leaves
        // the delay at 0.
        if (cycStr != null)
        {
            try{
    			cycletime = Integer.decode(cycStr.toLowerCase()).intValue();
            }catch(NumberFormatException e){
    			throw new CLParameterException("CLPE_CYCLETIMEINVALID");
    		}
        }
	    else
	    {
	        //Zyklus nicht definiert
	        cycletime=0;
	        printError("WARNING","CLPE_CYCLETIMEMISSING");
	    }
		
		//******************* FORMAT ***************
		String formatStr = getParameter("FORMAT");
		// FORMAT is mandatory. formatOutput needs it for every value received.
		if (formatStr != null)
			format = formatStr;
			else
			{
				throw new CLParameterException ("CLPE_FORMATMISSING");
			}
		//******************* TEMPLATE ***************
		String templateStr=getParameter("TEMPLATE");
		if (templateStr != null)
		{
			// Nicht supporitert 
			printError("WARNING","CLPE_TemplNotSupported");
		}
        //******************DISPLAY********************
        String strDispl=getParameter("DISPLAY");
        if (strDispl!=null)
        {
            displayName=strDispl;
            // The output manner is passed on to the parameter dialog.
            outputManner=CLParametering.GRAPHIC_OUTPUT;
            //*************MINVAL, MAXVAL ***********
			String minValStr = getParameter("MINVAL");
			String maxValStr = getParameter("MAXVAL");
			// With DISPLAY, both MINVAL and MAXVAL must be present and non-empty, otherwise
			// parsing stops here.
			if ((minValStr != null) &&
				(maxValStr != null))
			{
				if (minValStr.length() != 0 && maxValStr.length() != 0)
				{
					// The decimal form is tried first, so "010" gives 10.0 here and not octal 8.
					// Hex like "0x64" fails Double.valueOf and falls back to decode, giving 100.
					try
					{
						// Wert ist Gleitkommazahl
						varMin = Double.valueOf(minValStr).doubleValue();
					}
					catch (NumberFormatException e1)
					{
						try
						{
							varMin = Integer.decode(minValStr.toLowerCase()).intValue();
						} 
						catch (NumberFormatException e2)
						{
							throw new CLParameterException("CLPE_VARMININVALID");
						}
					}
					try
					{
						// Wert ist Gleitkommazahl
						varMax = Double.valueOf(maxValStr).doubleValue();
					}
					catch (NumberFormatException e1)
					{
						try
						{
							// Wert ist ganzzahlig
							varMax = Integer.decode(maxValStr.toLowerCase()).intValue();
						}
						catch (NumberFormatException e2)
						{
							throw new CLParameterException("CLPE_VARMAXINVALID");
						}
					}
 					// Equal bounds are rejected too, so the instrument range is never empty.
 					if (varMax <= varMin) {
						throw new CLParameterException ("CLPE_VARMINgtVARMAX");
					}
				} else {
					throw new CLParameterException ("CLPE_VARMINMAXEMPTY");
				}
			} else { 
				throw new CLParameterException ("CLPE_VARMINMAXMISSING");
            }
        //DIMENSION
        String strDimension=getParameter("DIMENSION");
        if (strDimension!=null)
        {
            // Parameter aktzeptiert
            dimensionString=strDimension;
        }
        else
        {
            dimensionString=new String("");
        }            
        }  //if (strDispl!=null)
        else
        {
            //keine Anzeigeparameter
            displayName="";
            varMin=0d;
            varMax=0d;
            dimensionString="";
        }
        //*********************SYMBOL *******************
        String strSymbol=getParameter("SYMBOL");
        // A symbol replaces the explicit address. VARTYPE through VARBITOFFSET are not read or
        // checked, and their fields stay at 0.
        if (strSymbol!=null)
        {
            // Parameter aktzeptiert
            symbolName=strSymbol;
            return;
            // Alle weitere Parameter werden nicht notwendig
        }  
        /**********VARTYPE***************/
        String vartypeStr=getParameter("VARTYPE");
        if (vartypeStr != null)
		{
            try{
    			// The range exception is thrown inside the try but is not a NumberFormatException,
    			// so it propagates unchanged.
    			varType = Integer.decode(vartypeStr.toLowerCase()).intValue();
			if (varType <= 0)
				throw new CLParameterException("CLPE_VARTYPEOOR");
            }catch(NumberFormatException e){
    			throw new CLParameterException("CLPE_VARTYPEINVALID");
    		}
        }
	    else
	    {
	        //Typ nicht definiert
			throw new CLParameterException("CLPE_VARTYPEMISSING");
        }
		
        //********************** VARCNT *****************
		String varCntStr = getParameter("VARCNT");
		if (varCntStr != null) {
			try {
				varCnt = Integer.decode(varCntStr.toLowerCase()).intValue();
				// Allowed count: 1 to 400 inclusive.
				if (varCnt <= 0 || varCnt > 400)
					throw new CLParameterException("CLPE_VARCNTOOR");
			} catch(NumberFormatException e) {
				throw new CLParameterException("CLPE_VARCNTINVALID");
			}
		}
		else
			throw new CLParameterException("CLPE_VARCNTMISSING");
		
		//******************* VARAREA ***********************
		String varAreaStr = getParameter("VARAREA");
		if (varAreaStr != null) {
			try {
				varArea = Integer.decode(varAreaStr.toLowerCase()).intValue();
			} catch(NumberFormatException e) {
				throw new CLParameterException("CLPE_VARAREAINVALID");
			}
		}
		else
		{
			throw new CLParameterException ("CLPE_VARAREAMISSING");
		}
		
		//******************* VARSUBAREA ***********************
		String varSubAreaStr = getParameter("VARSUBAREA");
		if (varSubAreaStr != null) {
			try {
				varSubArea = Integer.decode(varSubAreaStr.toLowerCase()).intValue();
				// VARAREA takes any integer. Sub-area and offset must not be negative.
				if (varSubArea < 0)
					throw new CLParameterException("CLPE_VARSUBAREAOOR");
			} catch(NumberFormatException e) {
				throw new CLParameterException("CLPE_VARSUBAREAINVALID");
			}
		}
		else
		{
			throw new CLParameterException ("CLPE_VARSUBAREAMISSING");
		}
		
		//******************* VAROFFSET ***********************
		String varOffsetStr = getParameter("VAROFFSET");
		if (varOffsetStr != null) {
			try {
				varOffset = Integer.decode(varOffsetStr.toLowerCase()).intValue();
				if (varOffset < 0)
					throw new CLParameterException("CLPE_VAROFFSETOOR");
			} catch(NumberFormatException e) {
				throw new CLParameterException("CLPE_VAROFFSETINVALID");
			}
		}
		else
		{
			throw new CLParameterException ("CLPE_VAROFFSETMISSING");
		}
		
		//******************* VARBITOFFSET ***********************
		if (varType == S7Anypointer.S7_BOOL) // Wenn Variablentyp: BOOLEAN
		{
			// A bit offset is required and checked, range 0 to 7, only for type 1. For every other
			// type it is forced to 0.
			String varBitOffsetStr = getParameter("VARBITOFFSET");
			if (varBitOffsetStr == null)
				throw new CLParameterException ("CLPE_VARBITOFFSETMISSING"); 
			try
			{
				varBitOffset = Integer.decode(varBitOffsetStr.toLowerCase()).intValue();
				if ((varBitOffset < 0) || (varBitOffset > 7))
					throw new CLParameterException("CLPE_VARBITOFFSETOOR");
			}
			catch (NumberFormatException e)
			{
				throw new CLParameterException("CLPE_VARBITOFFSETINVALID");
			}
		}
		else
		{
			varBitOffset = 0;
		}
	}
	
	//************************Interne Methoden***************************
	/**
	 * Registrierung eines Listeners fuer Property change events.
	 * @param propertyChangeListener Das Listener-Objekt zur Registrierung.
	 */
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) 
	{
		// These listeners are the instruments registered in start. They receive the re-fired
		// variable events.
		propertyChange.addPropertyChangeListener(propertyChangeListener);
	}
	
	/**
	 * Entfernt ein registriertes Listener-Objekt fuer Property change events.
	 * @param propertyChangeListener Das zu entfernende Listener-Objekt.
	 */
	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) 
	{
		propertyChange.removePropertyChangeListener(propertyChangeListener);
	}
	
	/**
	 * Listener, das vom <code>propertyChange</code> Event aufgerufen wird.
	 * @param evt Das Property change event Objekt.
	 */
	public void propertyChange(PropertyChangeEvent evt)
    {
		// Only events from our own variable are handled. Others are ignored.
		if (evt.getSource() == aS7Variable)
		{
			try
			{
				if (evt.getPropertyName().equals("getException"))
				{
					// Read errors are forwarded to the instruments as well. Only the text label is
					// set to ERROR, and value then holds the error's new value.
					value = evt.getNewValue();
					propertyChange.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
					outputLabel.setText(international.getString("ERROR"));
				}
				else
				{
					value = evt.getNewValue();
					propertyChange.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
					// The label text is rebuilt from the raw bytes on every update. If formatting
					// fails, the exception is reported below and the label keeps its previous
					// text.
					outputLabel.setText(formatOutput(format,aS7Variable.getDataObjectAsByteArray()));
				}
				return;
			}
			catch (Exception e)
			{
				printException(international.getString("ERROR"),e);
			}
		}
	} //public void propertyChange(PropertyChangeEvent evt)
    
    /**
	 * Setzt die Applet-Parameter.
	 *
	 * @param param Parameter Vector
     *
	 */
	public void setParameter(Vector param) 
	{
		// Positional layout: 0 Integer cycle time, 1 String format, 2 Color, 3 S7NetAddress, 4
		// S7Anypointer, 5 and 6 Double min and max, 7 String unit. It needs the timer and variable
		// built by a successful init. displayName is not changed, so the instrument type stays
		// fixed.
		cycletime=((Integer)param.elementAt(0)).intValue();
		format=(String)param.elementAt(1);
        bgColor=(Color)param.elementAt(2);
        

        //********************Variablenanbindung starten**************
		//******************* Timer richten ******************
        timer.setDelay(cycletime);
        //********************Anzeige vorbereiten*****************'
        //Applet Hintergrund
        setBackground(bgColor);
        // Baugruppe
        S7NetAddress aS7NetAddress=((S7NetAddress)param.elementAt(3));
        aS7Device.setS7NetAddress(aS7NetAddress);
        // rack and slot are copied back so the next dialog and the module name reflect the new
        // address.
        rack=aS7NetAddress.getRack();
        slot=aS7NetAddress.getSlot();
        //Adresse
        aS7Anypointer=((S7Anypointer)param.elementAt(4));
        aS7Variable.setS7Anypointer(aS7Anypointer);
        // symbolName follows the new anypointer. It is null when that anypointer was not built
        // from a symbol.
        symbolName=aS7Anypointer.getSymbolName();
        //Anzeigeelement
        varMin=((Double)param.elementAt(5)).doubleValue();
        varMax=((Double)param.elementAt(6)).doubleValue();
        dimensionString=(String)param.elementAt(7);
        if (displayName.equalsIgnoreCase("CLThermo"))
        {
            // Thermometer Instrument 
    		aCLThermo.setLowBound(varMin); 
    		aCLThermo.setHighBound(varMax); 
            aCLThermo.setUnderFlowValue(varMin);
            aCLThermo.setOverFlowValue(varMax);
            aCLThermo.setBackground(bgColor);
    		aCLThermo.setUnit(dimensionString);
            aCLThermo.repaint();
        }
        else if (displayName.equalsIgnoreCase("CLLevel"))
        {
            aCLLevel.setLowBound(varMin); 
            aCLLevel.setHighBound(varMax); 
            aCLLevel.setUnderFlowValue(varMin);
            aCLLevel.setOverFlowValue(varMax);
            aCLLevel.setBackground(bgColor);
            aCLLevel.setUnit(dimensionString);
            aCLLevel.repaint();
        }
        else if (displayName.equalsIgnoreCase("CLTacho"))
        {
            // Tacho Instrument 
            aCLTacho.setLowBound(varMin); 
            aCLTacho.setHighBound(varMax); 
            aCLTacho.setUnderFlowValue(varMin);
            aCLTacho.setOverFlowValue(varMax);
            aCLTacho.setBackground(bgColor);
            aCLTacho.setUnit(dimensionString);
            aCLTacho.repaint();
        }
        else
        {
            //Label
            outputLabel.setBackground(bgColor);
         }
	}
	/**
	 * Maustaste wurde betaetigt.
	 * Der optische Parametrierassistent wird geoeffnet, wenn sich der Applet im
	 * Parametriermodus befindet und innerhalb der Objektflaeche doppelt
	 * geklickt wird.
	 *
	 * @param event Mausereignis MouseEvent.
	 */
	public void mouseClicked(MouseEvent event)
	{
		// The dialog opens only in edit mode and only on a double click.
		if((isEditable) && (event.getClickCount()>1))
		{
			// Any earlier dialog and its frame are disposed first, so at most one is open.
			if (frameParametering != null)
			{
				dlgParametering.dispose();
				frameParametering.dispose();
			}
			// Aktuelle Parameter fuer den Parametrierdialog
            Vector param = new Vector();
			// Positional list: 0 name, 1 cycle time, 2 format, 3 colour, 4 address, 5 anypointer,
			// 6 outputManner, 7 display name, 8 and 9 min and max, 10 unit. Readers depend on this
			// order.
			param.addElement(name);																//  Appletname
			param.addElement(new Integer(cycletime));													//  Zeitzikle
			param.addElement(format);																			//  Format-Anweisungen
			param.addElement(bgColor);									                        //  Hintergrundfarbe
			param.addElement(aS7Device.getS7NetAddress());//  Baugruppenadresse
			param.addElement(aS7Anypointer);                                          //  S7Anypointer
            param.addElement(new Integer(outputManner));                              //  OutputManner
            param.addElement(displayName);                                            //  Anzeigeelement
            param.addElement(new Double(varMin));                                     //  MIN-Wert   
            param.addElement(new Double(varMax));                                     //  MAX-Wert 
            param.addElement(dimensionString);                     			                // Skalierung 
  
            //Frame abgleichen
            frameParametering=new Frame(international.getString("HeaderApplet"));
            dlgParametering=new CLParametering(frameParametering,CLParametering.S7GETAPPLET,this,param);
		    dlgParametering.setInternationalization(international);
            dlgParametering.show();
        }
	}

	 /** 
	 * Formatiert den Puffer nach einem Vorgabeformat.
	 * Folgende Symbole sind zulaessig:
	 * <ul>
	 * <li>\B    BYTE vorzeichenlos dezimal.</li>
	 * <li>\C    BYTE vorzeichenbehaftet dezimal.</li>
	 * <li>\H    BYTE hexadezimal (zweistellig).</li>
	 * <li>\O    BYTE oktal.</li>
	 * <li>\S    BYTE binaer (8 Stellen).</li>
	 * <li>\I    2 BYTE vorzeichenbehaftet dezimal.</li>
	 * <li>\W    2 BYTE vorzeichenlos dezimal.</li>
	 * <li>\L    4 BYTE vorzeichenbehaftet dezimal.</li>
	 * <li>\D    4 BYTE vorzeichenlos dezimal.</li>
	 * <li>\F    4 BYTE als IEEE Gleitkommazahl.</li>
	 * <li>\Z    BYTE als ASCII Zeichen.</li>
	 * <li>\G    ueberspringt ein BYTE.</li>
	 * <li>\X(bit,wahr,falsch) Text je nach Bit, danach naechstes BYTE.</li>
	 * <li>\Y(bit,wahr,falsch) Text je nach Bit, ohne weiterzuschalten.</li>
	 * <li>\\    ASCII Zeichen \</li>
	 * </ul>
	 * <br>Bit0 bedeutet Low Bit.
	 * Eine Zeichenfolge der Laenge 0 wird erzeugt, wenn
	 * die Laenge des Puffers 0 Bytes ist.
	 * @param format Formatstring in der o.g. Syntax.
	 * @param data Byte Array.
	 * @return Formatierte Puffer als Zeichenfolge.
	 */
	private final String formatOutput(final String format, final byte[] data) 
	throws CLParameterException
	{		
		/**
		 * String representation des Puffers
		 * return code
		 */
		String strData = new String();
		// Anzahl der Zeichen im Puffer
		short szData = blength(data);
		/**
		 * Curent offset aktuell bearbeiteten Zeichens
		 */
		int bOffset = 0; 

		// No data gives an empty string, even when the format holds literal text.
		if (szData == 0)
			return new String("");
		// A code is interpreted only while unread bytes remain. Once the data is used up, the rest
		// of the format, including sequences like "\B", is copied literally.
		for (int i=0;i < format.length(); i++) 
			// Parse format string.
			if (format.charAt(i) == '\\'
				&& i+1 < format.length() 
				&& bOffset < szData) 
			{
				// i is advanced onto the code letter, so the loop's i++ moves past it.
				switch (format.charAt(++i)) 
				{
					// (\O)ctal (1 Byte)
					case 'O' :
						// toShort makes the byte unsigned first. For example, byte -1 is printed
						// as 377.
						strData = strData.concat(Integer.toOctalString(toShort(data[bOffset++])));
						break;
					// (\S) Binaer (1 Byte)
					case 'S' :
						{
							// The value is left-padded and cut to the last 8 digits. For example,
							// 5 gives "00000101".
							String binary = new StringBuffer("00000000").append(Integer.toBinaryString(toShort(data[bOffset++]))).toString();
							strData = strData.concat(binary.substring(binary.length() - 8));
						}
						break;
					// (\B) Unsigned (1 Byte)
					case 'B' :
						strData = strData.concat(String.valueOf(toShort(data[bOffset++])));
						break;
					// (\C) Signed (1 Byte)
					case 'C' :
						strData = strData.concat(String.valueOf(data[bOffset++]));
						break;
					// (\H)ex (1 Byte)
					case 'H' :
						// A zero is prepended below 16, so 10 prints as "0a" and 255 as "ff".
						if (toShort(data[bOffset]) < 16)
							strData = strData.concat(String.valueOf('0'));
						strData = strData.concat(Integer.toHexString(toShort(data[bOffset++])));
						break;
					// (\I) Signed (2 Byte)
					case 'I' :
						// Big-endian. The cast to short restores the sign, so FF FE gives -2. The
						// length check stops a read past the end.
						if (bOffset + 1 < szData) 
						{
							strData = strData.concat(String.valueOf(
							  (short)((short)(toShort(data[bOffset++]) << 8) | toShort(data[bOffset++]))));
						} 
						else
							throw new CLParameterException(international.getString("CLPE_StringToShort16i"));
						break;
					// (\W) Unsigned (2 Byte)
					case 'W' :
						if (bOffset + 1 < szData) 
						{
							// Same byte order without a sign, so FF FE gives 65534.
							strData = strData.concat(String.valueOf(
							  toShort(data[bOffset++]) << 8 | toShort(data[bOffset++])));
						} 
						else
							throw new CLParameterException(international.getString("CLPE_StringToShort16i"));
						break;
					// (\L) Signed (4 Byte)
					case 'L' :
						// The int shift wraps into the sign bit, so FF FF FF FE gives -2.
						if (bOffset + 3 < szData) 
						{
							strData = strData.concat(String.valueOf(
							  toShort(data[bOffset++]) << 24
							| toShort(data[bOffset++]) << 16
							| toShort(data[bOffset++]) << 8
							| toShort(data[bOffset++]))); 
						} 
						else
							throw new CLParameterException(international.getString("CLPE_StringToShort32i"));
						break;
					// (\F)loat (4 Byte) (value of Float.intBitsToFloat())
					case 'F' :
						// The bytes form IEEE 754 bits, big-endian. For example, 3F 80 00 00 gives
						// 1.0.
						if (bOffset + 3 < szData)
						{
							strData = strData.concat(String.valueOf(
							  Float.intBitsToFloat(
							  toShort(data[bOffset++]) << 24
							| toShort(data[bOffset++]) << 16
							| toShort(data[bOffset++]) << 8
							| toShort(data[bOffset++])))); 
						} 
						else
							throw new CLParameterException(international.getString("CLPE_StringToShort32f"));
						break;
					// (\D) Unsigned (4 Byte)
					case 'D' :
						// Long arithmetic keeps the result unsigned, so FF FF FF FE gives
						// 4294967294.
						if (bOffset + 3 < szData)
						{
							strData = strData.concat(String.valueOf(
							  ((long)toShort(data[bOffset++]) << 24)
							| ((long)toShort(data[bOffset++]) << 16)
							| ((long)toShort(data[bOffset++]) << 8)
      		 		 		| ((long)toShort(data[bOffset++])))); 
						}
						else
							throw new CLParameterException(international.getString("CLPE_StringToShort32i"));
						break;
					// (\G), ueberspringt ein Byte
					case 'G':
						// Only the byte pointer moves, so this code adds no text.
						bOffset++;
						break;
					// Text je nach Bit
					case 'X':
					case 'Y':
						// Syntax: \X(1,JA,NEIN) oder \Y(0,UNWAHR,WAHR)
						StringTokenizer st = new StringTokenizer(format.substring(i+2), ",)");
						// Tokens end at ',' or ')', so neither character can appear in the texts.
						// A non-numeric bit number throws NumberFormatException out of this
						// method.
						String string;
						byte Bitnr;
						string = st.nextToken();					// Bitnummer
						Bitnr = Byte.valueOf(string.trim()).byteValue();
						if (Bitnr < 0 || Bitnr > 7)
							throw new CLParameterException(international.getString("CLPE_StringToShort32i"));
						String strj = st.nextToken();				// Text fuer gesetztes Bit
						String strn = st.nextToken();				// Text fuer nicht gesetztes Bit
						if (strj.length() == 0 || strn.length() == 0)
							throw new CLParameterException(international.getString("CLPE_StringToShort16i"));
						// Bit 0 is the least significant bit.
						if ((data[bOffset] & (1<<Bitnr)) != 0)
							strData = strData.concat(strj);
						else
							strData = strData.concat(strn);
						// X consumes the byte. Y leaves it for the next code, so several bits of
						// one byte can be shown.
						if (format.charAt(i) == 'X')
							bOffset++;							// naechstes Byte
						// This skips '(' plus the three tokens and their two commas, landing on
						// ')'. The loop increment then steps past it. For "\X(1,JA,NEIN)", i moves
						// by 1+2+4+4 = 11.
						i = i + string.length() + strj.length() + strn.length() + 4;
						break;
					//ASCII Zeichen
					case 'Z':
						if (data[bOffset] < 32 || data[bOffset] >= 256) 
							strData = strData.concat(String.valueOf(' ')); 
						else
							strData = strData.concat(String.valueOf((char)data[bOffset]));
						bOffset++;
						break;
					// An escaped backslash consumes no data.
					case '\\':
						strData = strData.concat(String.valueOf('\\'));
						break;
					// The message includes the format index of the unknown code.
					default :
						throw new CLParameterException(
						    international.getString(
						    new StringBuffer("CLPE_FORMATINVALID (").append(i).append(" )").toString()));
				}
			} 
			else
			{
				// Plain characters are copied unchanged.
				strData = strData.concat(String.valueOf(format.charAt(i)));
			}
		return strData;
	}
	
	/**
	 * Berechnet die Laenge des Puffers.
	 * @param data Nutzdatenpuffer.
	 * @return Laenge des Puffers.
	 */
	private final short blength(byte[] data) 
	{
		// A null buffer counts as length 0, so formatOutput returns "".
		if (data == null)
			return 0;
		else
			return (short)data.length;
	}
	
	/**
	 * Wandelt ein Byte vorzeichenlos in einen short um.
      * @param b Byte das gewandelt wird.
      * @return Das umgewandelte Byte.
      */
     private final short toShort(byte b)
     {
         // Reads a byte as unsigned. For example, -1 gives 255 and -128 gives 128.
         short value = (short)b;
         if (b < 0)
         {
             value = (short)(b+256);
         }
         return value;
     }
     
    /**
     * <code>update</code> fuer Applet neu definieren (Doppelpufferung).
     * @param screen Grafischer Kontext des Applets.
     */
     public final synchronized void update(Graphics screen) 
     {
         // Double buffering: the frame is painted off screen and then copied in one step, and the
         // default clear of update is skipped.
         Dimension d = getSize();
         // The buffer is recreated only on the first call or after a size change.
         if((offScreenImage==null) || (d.width!=offScreenSize.width) || (d.height!=offScreenSize.height))
         {
             offScreenImage=createImage(d.width,d.height);
             offScreenSize=d;
             offScreenGraphics=offScreenImage.getGraphics();
         }
         // Clearing is needed because the buffer is reused and would keep the previous frame.
         offScreenGraphics.clearRect(0,0,d.width,d.height);
         paint(offScreenGraphics);
         screen.drawImage(offScreenImage,0,0,null);
     }

	 /**
	 * Gibt den aktuellen (zuletzt gelesenen) Wert einer Variablen zurueck
	 *
	 * @return Aktuellen Wert einer Variablen
	 */
	public Object getValue()
	{
		// This is the last value from the variable. After a read error it holds the error event's
		// value instead.
		return value;
	}
     
}
