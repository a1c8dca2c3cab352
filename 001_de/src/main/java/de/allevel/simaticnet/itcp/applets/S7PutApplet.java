/*
 * Implements an applet that writes a value typed by the user into a PLC variable. init reads the
 * HTML parameters through appletParameter into parallel lists of symbols and of addressed
 * variables. It then configures the CP, the device and the S7Variable, fills a Choice with every
 * entry name and builds the input row. Selecting an entry runs itemStateChanged, which points the
 * S7Variable at that entry's anypointer and sets the current format. Pressing Set or Enter runs
 * formatInput on the text and fires an "inValue" property change, which reaches the S7Variable
 * because start registers it as a listener; setParameter takes a settings vector and selects it as
 * a USER_DEFINED entry.
 */
package de.allevel.simaticnet.itcp.applets;

import de.allevel.simaticnet.itcp.api.S7Anypointer;
import de.allevel.simaticnet.itcp.api.S7Symboltable;
import de.allevel.simaticnet.itcp.api.S7Variable;
import de.allevel.simaticnet.itcp.err.CLParameterException;
import de.allevel.simaticnet.itcp.net.S7NetAddress;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Applet with a Choice of write targets, a text field and a Set button; it is its own action and
 * item listener, and init must run before start because start sizes and wires the components and
 * the S7Variable that init creates.
 */
public class S7PutApplet extends S7Applet implements ActionListener, ItemListener
{
	//===================|
	//    Variables    |
	//===================|

       private Object  value;

	//feuert das PropertyChangeEvent um andere Clients ueber Aenderungen zu unterrichten.
	private PropertyChangeSupport propertyChangeListeners;

	//Default - Darstellung des Applets
	private int width;
	/**
	 * Together with width, the pixel size read from WIDTH and HEIGHT; a missing or unparsable
	 * value falls back to widthDefault and heightDefault, which init sets to 420 and 50.
	 */
	private int height;
	private int widthDefault;
	private int heightDefault;

	/**
	 * Format string of the selected entry; its first character chooses the parsing branch in
	 * formatInput, and a null or blank format makes formatInput reject every input.
	 */
	private String format;

	// Parameter fuer Symbole
    private int symbolNum;
    /**
     * Name of the selected symbol, and during parsing the name of the symbol being read;
     * itemStateChanged empties it while a raw variable is selected.
     */
    private String symbolName;
    private String symbolFormat;

	// Parameter fuer Variablen
    private int varNum;
    /**
     * Scratch fields for the variable currently being parsed; appletParameter overwrites them for
     * each entry and copies them into a new S7Anypointer, so after parsing they hold the last
     * entry's values.
     */
    private String varName;
    private String varFormat;
    private int varType;
    private int varCnt;
    private int varArea;
    private int varSubArea;
    private int varOffset;
    private int varBitOffset;

    /**
     * Variable that receives the written value; created in init only when all parameters were
     * accepted, and re-pointed at the selected entry's anypointer on every selection.
     */
    private S7Variable aS7Variable;
    /**
     * Address of the currently selected entry; mouseClicked also hands it to the parametering
     * dialog.
     */
    private S7Anypointer aS7Anypointer;
    private S7Symboltable theS7Symboltable;

	// Hilfsvariablen fuer businput, setzen des inputfield auf 'USER_DEFINED'
	private S7Anypointer userDefinedS7Anypointer;//nur fuer Variablen, die via parametering eingetragen werden
	/**
	 * Together with userDefinedS7Anypointer, the values stored by the last setParameter call;
	 * selecting USER_DEFINED restores both.
	 */
	private String userDefinedFormat;//dito

	/**
	 * Lists symbols first, then variables, in parameter order; setParameter may insert
	 * USER_DEFINED in front, which shifts every later entry down by one.
	 */
	private Choice choser;

	private TextField inField;							// field for numerical businput
	/**
	 * Column count of inField, fixed at 30 characters.
	 */
	private int inFieldSize;
	private Button setButton;	
	
	/**
	 * Built only to fill the Choice; the name lists below stay the source for lookups.
	 */
	private Vector allInputList;						// Alle symbole, auswahlliste, mehrfache Verwendung von Symbolen wird nicht ausgefiltert !

	/**
	 * symbolNameList and symbolFormatList are parallel: index i of one belongs to index i of the
	 * other, and itemStateChanged relies on that through indexOf.
	 */
	private Vector symbolNameList;						// Symbole
	private Vector symbolFormatList;
	/**
	 * The three variable lists are parallel in the same way, holding name, anypointer and format
	 * for each variable entry.
	 */
	private Vector varNameList;							// Variablen
	private Vector varANYPList;
	private Vector varFormatList;

	/**
	 * Its keys are the accepted format strings; a parameter passes only if its trimmed text equals
	 * a key, so "W" is accepted but "W16" is not, and both letter cases are entered because the
	 * lookup is case-sensitive.
	 */
	private Hashtable putFormatTable;
	
	/**
	 * True only after all parameters were accepted and at least one Choice entry exists; start
	 * checks it and stop clears it.
	 */
	protected boolean isInitOK = false;

    /*===================*
     * Methods           *
     *===================*/

    //------------------------------------------------------------------------
    /**
     * Liest die Applet-Parameter aus, konfiguriert bei fehlerfreien Parametern
     * CP, Device und S7Variable und baut anschliessend die Oberflaeche mit
     * Auswahlliste, Eingabefeld und Set-Button auf.
     */
    public void init()
    {
        super.init();
        setFont( new Font("sansserif", Font.PLAIN, 12) );

		isInitOK = false;

		boolean rackOk = false;
		boolean slotOk = false;
		boolean ParamsOk = false;

        addInfo = "S7PUTApplet";

        isEditable = false;

		// The lists must exist before appletParameter runs, because it appends every parsed entry
		// to them.
		symbolNameList		= new Vector();
		symbolFormatList	= new Vector();
		varNameList			= new Vector();
		varANYPList			= new Vector();
		varFormatList		= new Vector();

        //1.) Instanziieren ...
		propertyChangeListeners = new PropertyChangeSupport(this);

		symbolName = null;

		widthDefault  = 420;
        heightDefault = 50;

		// Filled before appletParameter, which checks each symbol and variable format against
		// these keys.
		putFormatTable = new Hashtable();
		putFormatTable.put("S", new Integer(1));		// bitstring	1 bit
		putFormatTable.put("s", new Integer(1));		// bitstring	1 bit
		putFormatTable.put("O", new Integer(1));		// byte		8 bit
		putFormatTable.put("o", new Integer(1));
		putFormatTable.put("H", new Integer(1));		// byte		8 bit
		putFormatTable.put("h", new Integer(1));
		putFormatTable.put("B", new Integer(1));		// byte		8 bit
		putFormatTable.put("b", new Integer(1));
		putFormatTable.put("C", new Integer(1));		// byte		8 bit
		putFormatTable.put("c", new Integer(1));
		putFormatTable.put("W", new Integer(2));		// word		16 bit
		putFormatTable.put("w", new Integer(2));
		putFormatTable.put("I", new Integer(2));		// word		16 bit
		putFormatTable.put("i", new Integer(2));
		putFormatTable.put("D", new Integer(4));		// dword	32 bit
		putFormatTable.put("d", new Integer(4));
		putFormatTable.put("L", new Integer(4));		// dword	32 bit
		putFormatTable.put("l", new Integer(4));
		putFormatTable.put("F", new Integer(4));		// dword	32 bit (float)
		putFormatTable.put("f", new Integer(4));
		putFormatTable.put("Z", new Integer(0));		// variable
		putFormatTable.put("z", new Integer(0));

	    try
	    {
	        //2.) Parameter auslesen ...
            appletParameter();
		    // The three flags become true only when appletParameter returns normally; it throws at
		    // the first bad parameter, so any exception leaves all three false and the checks
		    // below only decide which message is printed.
		    rackOk = true;
			slotOk = true;
		    ParamsOk = true;
	    }
	    catch(CLParameterException e)
	    {
	       	// Messages of numbered entries carry a suffix such as "CLPE_VARTYPEOOR (VARTYPE2)", so
	       	// the long check below compares with startsWith, while rack and slot messages are
	       	// compared with equals.
	       	String strMessage = e.getMessage();

            // A bad debug level is reported with WARNING severity rather than FATAL.
            if(strMessage.equals("CLPE_DEBUGLEVELNVALID"))
            {
               	printError("WARNING", strMessage);
            }

           	if(strMessage.equals("CLPE_RACKINVALID"))
			{
				rackOk = false;
            	printError("FATAL", strMessage);
			}
           	else if(strMessage.equals("CLPE_RACKMISSING"))
			{
				rackOk = false;
				printError("FATAL", strMessage);
			}

           	if(strMessage.equals("CLPE_SLOTINVALID"))
			{
				slotOk = false;
            	printError("FATAL", strMessage);
			}
           	else if(strMessage.equals("CLPE_SLOTMISSING"))
			{
				slotOk = false;
				printError("FATAL", strMessage);
			}

          	if( (strMessage.startsWith("CLPE_SYMBNUMINVALID"))  ||
                (strMessage.startsWith("CLPE_SYMFORMMISSING"))  ||
				(strMessage.startsWith("CLPE_SYMBOLMISSING"))  ||
         		(strMessage.startsWith("CLPE_VARNUMINVALID"))  ||
				(strMessage.startsWith("CLPE_VARNAMEMISSING")) ||
				(strMessage.startsWith("CLPE_VARFORMMISSING")) ||
	   			(strMessage.startsWith("CLPE_VARTYPEOOR"))     ||
         		(strMessage.startsWith("CLPE_VARTYPEINVALID")) ||
         		(strMessage.startsWith("CLPE_VARTYPEMISSING")) ||
            	(strMessage.startsWith("CLPE_VARAREAINVALID")) ||
		 		(strMessage.startsWith("CLPE_VARAREAMISSING")) ||
	   			(strMessage.startsWith("CLPE_VARSUBAREAOOR"))  ||
	   			(strMessage.startsWith("CLPE_VARSUBAREAINVALID")) ||
		 		(strMessage.startsWith("CLPE_VARSUBAREAMISSING")) ||
		 		(strMessage.startsWith("CLPE_VAROFFSETOOR"))   ||
	   			(strMessage.startsWith("CLPE_VAROFFSETINVALID")) ||
         		(strMessage.startsWith("CLPE_VAROFFSETMISSING")) ||
	   			(strMessage.startsWith("CLPE_VARBITOFFSETOOR")) ||
         		(strMessage.startsWith("CLPE_VARBITOFFSETINVALID"))	||
		 		(strMessage.startsWith("CLPE_VARBITOFFSETMISSING"))	||
	     		(strMessage.startsWith("CLPE_VARFORMINVALID")) 
             )
          	{
				ParamsOk = false;
            	printError("FATAL", strMessage);
          	}
	    }

		// Nur bei fehlerfreien Parametern werden CP, Device und Variable konfiguriert;
		// die entsprechende Fehlermeldung wurde bereits vorher ausgegeben.
        if(rackOk && slotOk && ParamsOk)
        {
			// Wiring order: the CP gets host and module name, the device gets rack, slot and that
			// CP, and the variable gets the device.
			isInitOK = true;

			// The CP itself is addressed at rack 0, slot 0; the rack and slot values held by the
			// applet go to the device below.
			aS7CP.setRack(0);
            aS7CP.setSlot(0);

            // staticHost is used when it is non-null and non-empty; otherwise the host part of the
            // code base URL is taken.
            String strHostADDR;
            if(staticHost != null  &&  staticHost.length() > 0)
				strHostADDR = staticHost;
		    else
				strHostADDR = getCodeBase().getHost();
            aS7CP.setHost(strHostADDR);
            // Module and variable names are the applet name with a prefix, e.g. name "Tank" gives
            // "CP_Tank", "Dev_Tank" and "V_Tank".
            aS7CP.setModuleName(new StringBuffer("CP_").append(name).toString());

            aS7Device.setRack(rack);
			aS7Device.setSlot(slot);

			aS7Device.setModuleName(new StringBuffer("Dev_").append(name).toString());
            aS7Device.setS7CP(aS7CP);
			
            aS7Variable = new S7Variable();
			aS7Variable.setS7Device(aS7Device);
            aS7Variable.setVariableName(new StringBuffer("V_").append(name).toString());
        }
        else
        {
			isInitOK = false;
        }

		// aufbauen des Choice-Fensters
		String aChoiceStr;
		// Symbols are copied in before variables, which fixes the Choice order and so which entry
		// is selected first.
		allInputList = new Vector();		
		
		Enumeration elements;
		elements = symbolNameList.elements();
		while (elements.hasMoreElements())
		{
			allInputList.addElement(elements.nextElement());
		}
		elements = varNameList.elements();
		while (elements.hasMoreElements())
		{
			allInputList.addElement(elements.nextElement());
		}

		choser = new Choice();
		for (int tmpcnt =0;tmpcnt < allInputList.size();tmpcnt++)
		{
			aChoiceStr = (String)allInputList.elementAt(tmpcnt);
			choser.addItem(aChoiceStr);				// fuellen mit definierten Variablen, egal ob via auswahl oder user gew.
		}
		choser.addItemListener(this);
		// Without entries there is nothing to write; then, as after a parameter error, nothing is
		// selected and start reports INITFALSE.
		if (choser.getItemCount() == 0)
			isInitOK = false;
		if (isInitOK)
		{
			// Choice.select fires no ItemEvent, so an event is built and passed to
			// itemStateChanged by hand to load the first entry's anypointer and format; only its
			// source is checked there, and isInitOK guarantees aS7Variable exists.
			choser.select(0);							// selektiert das erste element
			ItemEvent aItemEvent;
			aItemEvent =  new ItemEvent(choser,ItemEvent.ITEM_STATE_CHANGED,choser.getSelectedObjects()[0],ItemEvent.ITEM_STATE_CHANGED);
			itemStateChanged(aItemEvent);
		}
		
		// Aufbauen der Oberflaeche
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
	    
	   	// numerical Input field aufbau
	   	inFieldSize = 30;
	   	inField = new TextField(inFieldSize);
	   	inField.setEditable(true);
	   	
	   	setButton = new Button(international.getString("SetButton"));
	   	// The button's listener is added here in init; Enter in inField is wired only in start.
	   	setButton.addActionListener(this);

		inField.setBounds (choser.getBounds().x, inField.getBounds().y, choser.getBounds().width, inField.getBounds().height);
	   	setButton.setBounds(choser.getBounds().x, setButton.getBounds().y, choser.getBounds().width, setButton.getBounds().height);

		this.setLayout(gridbag);
		c.insets = new Insets(5,5,5,5);
		// choser and inField share one row, and setButton with gridwidth REMAINDER ends it;
		// inField has no horizontal inset, so it sits directly beside the Choice.
		gridbag.setConstraints(choser,c);
		this.add(choser);
		c.insets = new Insets(5,0,5,0);

	   	gridbag.setConstraints(inField, c);
	   	this.add(inField);

		c.insets = new Insets(5,5,5,5);
	   	c.gridwidth = GridBagConstraints.REMAINDER;
	   	gridbag.setConstraints(setButton, c);
	   	this.add(setButton);

	   	choser.setVisible(true);
	   	inField.setVisible(true);
		setButton.setVisible(true);

	   	this.setVisible(true);
	   	// validate lays out the components so that start can copy the Choice's height.
	   	this.validate(); 
    }

    //------------------------------------------------------------------------
    /**
     * Bei erfolgreichem Init Groessen anpassen und als Listener anmelden,
     * sonst Fehlermeldung ausgeben.
     */
    public void start()
    {
		super.start();

		// Only a complete init leads to sizing and listener registration; otherwise a FATAL
		// INITFALSE message is printed and no write can reach the PLC variable.
		if(isInitOK == true)
		{
			// Field and button take the Choice's height so the row lines up; their widths stay as
			// laid out.
			inField.setSize(inField.getSize().width,choser.getSize().height);
			setButton.setSize(setButton.getSize().width,choser.getSize().height);
			inField.addActionListener(this);
		    // Registering aS7Variable here is what lets the "inValue" events from actionPerformed
		    // reach the PLC variable.
		    addPropertyChangeListener(aS7Variable);
		    // Mouse events feed mouseClicked, which opens the parametering dialog on a double
		    // click.
		    addMouseListener(this);
		}
		else
		{
			printError("FATAL", "INITFALSE");
		}
    }

    //------------------------------------------------------------------------
    /**
     *  1. Entfernen aller Komponenten
     *  2. Abmelden als Listener
     */
    public void stop()
    {
        // Components are removed from the applet first; the fields still reference them, so the
        // listener removals below still work.
        removeAll();

		// Cleared so that a later start without a new init takes the INITFALSE branch.
		isInitOK = false;

		inField.removeActionListener(this);

        removePropertyChangeListener(aS7Variable);
		removeMouseListener(this);

		super.stop();
    }

    //------------------------------------------------------------------------
    /**
     * Freigeben aller vom Applet belegten Ressourcen.
     */
    protected void freeResources()
    {
       	// Drops the references held by this class, then lets the superclass release its own; init
       	// creates the lists, table and components anew.
       	propertyChangeListeners      = null;
        value                       = null;
           format						= null;
	    symbolName					= null;
	    symbolFormat				= null;
	    varName						= null;
		varFormat					= null;
	    aS7Variable					= null;
		aS7Anypointer				= null;
       	theS7Symboltable             = null;
	    userDefinedS7Anypointer		= null;
	    userDefinedFormat			= null;
	    choser						= null;
	    inField				        = null;
		setButton			        = null;
	    allInputList	            = null;
	    symbolNameList	            = null;
	    symbolFormatList	        = null;
	    varNameList					= null;
	    varANYPList					= null;
        varFormatList               = null;
		putFormatTable				= null;
	    
	   super.freeResources();
    }

    //------------------------------------------------------------------------
    /**
     * Return the plain about information about S7PutApplet class related
     * elements
     */
    public String getAppletInfo()
    {
        // The text comes from the international lookup under the key PutAppInfo, in the configured
        // language.
        return international.getString("PutAppInfo");
    }

    //------------------------------------------------------------------------
    /**
     * Return the parameter list for this S7PutApplet
     */
    public String[][] getParameterInfo()
    {
        // Each row is parameter name, type and a localized description, the shape the Applet
        // contract for getParameterInfo expects.
        return new String[][]
			{
						
				{"BACKGROUNDCOLOR",	"String",	international.getString("AppParamBackGrnd")},
				{"NAME",			"String",	international.getString("AppParamName")},
				{"WIDTH",			"int",		international.getString("AppParamWidth")},
				{"HEIGHT",			"int",		international.getString("AppParamHeight")},
				{"RACK",			"byte",		international.getString("AppParamRack")},
				{"SLOT",			"byte",		international.getString("AppParamSlot")},
				{"FORMAT",			"String",	international.getString("AppParamFormat")},
				{"SYMBOL",			"String",	international.getString("AppParamSymbol")},
				{"VARTYPE",			"int",		international.getString("AppParamVarType")},
				{"VARCNT",			"int",		international.getString("AppParamVarCnt")},
				{"VARAREA",			"int",		international.getString("AppParamVarArea")},
				{"VARSUBAREA",		"int",		international.getString("AppParamVarSubArea")},
				{"VAROFFSET",		"int",		international.getString("AppParamVarOffset")},
				{"EDIT",			"boolean",	international.getString("AppParamEdit")},
				{"DEBUGLEVEL",		"int",		international.getString("AppParamDebuglevel")},


				{"LANGUAGE",	"String",	international.getString("AppParamLanguage")},


			};
    }

    //------------------------------------------------------------------------
    /**
     * Daten aus den HTML-Parametern auslesen.
     * Wertebereichsueberschreitungen bei Parametern des numerischen Datentyps sind
     * gesondert zu beruecksichtigen.
     */

	private String getHTMLParameter(String anActParamName, String anAltParamName)
	{
		String actParam;

	    // Lets a single entry be given either unnumbered or with suffix 1, e.g. VARNAME or
	    // VARNAME1; when both are present the first name wins, and null comes back only if neither
	    // exists.
	    actParam = getParameter(anActParamName);
	    if(actParam == null)			// falls nicht existent, dann nachsehen ob alter Parameter
	    {
	    	actParam = getParameter(anAltParamName);
	    }	
		return actParam;
	}


    /**
     * Reads size, symbol and variable parameters into the lists; it throws CLParameterException
     * with a CLPE_ code at the first missing or invalid entry parameter, leaving entries read
     * before it in the lists, while an unknown format only warns and is stored as "".
     */
    protected void appletParameter() throws CLParameterException
    {
		// Beginn StandardParameter
        super.appletParameter();
		// Ende StandardParameter
		
        String paramValue;

		paramValue = getParameter("WIDTH");
        if(paramValue != null)
        {
            try
            {
                // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1a4"
                // gives 420 and "010" gives 8, not 10.
                width = Integer.decode(paramValue.toLowerCase()).intValue();
            }
            catch(NumberFormatException e)
            {
                // An unparsable size only warns and uses the default, unlike the entry parameters
                // below, which throw.
                width = widthDefault;
        	    printError("WARNING", "CLPE_WIDTHINVALID");
            }
        }
        else
	    {
			width = widthDefault;
	    }

       	paramValue = getParameter("HEIGHT");
        if(paramValue != null)
        {
            try
            {
                height = Integer.decode(paramValue.toLowerCase()).intValue();
            }
            catch(NumberFormatException e)
            {
                height = heightDefault;
        	    printError("WARNING", "CLPE_HEIGHTINVALID");
            }
        }
        else
	    {
			height = heightDefault;
	    }


 // eintragen der Symbole zur weiteren Verwendung
		paramValue = getParameter("SYMBOLNUM");

        if(paramValue != null)
		{
            try
			{
                // SYMBOLNUM selects numbered mode; an unparsable count throws CLPE_SYMBNUMINVALID
                // before any symbol is read.
                symbolNum = Integer.decode(paramValue.toLowerCase()).intValue();
            }
            catch (NumberFormatException e)
            {
                throw new  CLParameterException("CLPE_SYMBNUMINVALID");
            }
       }
       else
       {
       		// Without SYMBOLNUM at most one symbol is read, from SYMBOL or SYMBOL1 with SYMFORMAT
       		// or SYMFORMAT1.
       		symbolNum = 0;
       		
       		symbolName 		= getHTMLParameter ("SYMBOL","SYMBOL1");
            paramValue = getHTMLParameter ("SYMFORMAT","SYMFORMAT1");

	        if(paramValue != null)
	        {
	            if (putFormatTable.containsKey(paramValue.trim()))
	        	{
        			symbolFormat = paramValue.trim();
					format = symbolFormat;
	        	}
    			else
	        	{
	        		// An unknown format is kept as "" so the entry still appears in the Choice;
	        		// formatInput then rejects every input for it.
	        		symbolFormat = "";
         			printError("WARNING", "CLPE_SYMFORMINVALID");
        		}

		    }
			
			
			   
			// With no SYMFORMAT, symbolFormat keeps its earlier value, null in a new applet, and
			// then the symbol is skipped without any message.
			if (symbolName!= null && symbolFormat !=null) 
			{
				symbolNameList.addElement(symbolName);
				symbolFormatList.addElement(symbolFormat);
 			}
       }
       
       // A SYMBOLNUM of 0 or less reads no symbols at all, not even SYMBOL1; SYMBOLNUM=3 requires
       // SYMBOL1 to SYMBOL3 and SYMFORMAT1 to SYMFORMAT3.
       if (symbolNum !=0)
       {
			for(int symcnt=0;symcnt < symbolNum;symcnt++)
			{
	 	        // Parameter names count from 1 while symcnt starts at 0, so the first pass reads
	 	        // SYMBOL1.
	 	        paramValue = getParameter(new StringBuffer("SYMBOL").append(String.valueOf(symcnt+1)).toString());
		        if(paramValue == null)
		        {
		            throw new  CLParameterException(new StringBuffer("CLPE_SYMBOLMISSING (SYMBOL")
																		 .append(String.valueOf(symcnt+1))
																		 .append(")")
																		 .toString());
		        }
		        else
		        {
		        	symbolName = paramValue;
		        }
	 
		        paramValue = getParameter(new StringBuffer("SYMFORMAT").append(String.valueOf(symcnt+1)).toString());
		        if(paramValue == null)
		        {
		            throw new  CLParameterException(new StringBuffer("CLPE_SYMFORMMISSING (SYMFORMAT")
																		 .append(String.valueOf(symcnt+1))
																		 .append(")")
																		 .toString());
		        }
		        else
		        {
		            if (putFormatTable.containsKey(paramValue.trim()))
		        	{
        			symbolFormat = paramValue.trim();
					// format keeps the last accepted format; itemStateChanged replaces it when the
					// first entry is selected in init.
					format = symbolFormat;
		        	}
    			else
		        	{
		        		symbolFormat = "";
	         			printError("WARNING", "CLPE_SYMFORMINVALID");
	         		}
		        }
		        symbolNameList.addElement(symbolName);
		        symbolFormatList.addElement(symbolFormat);
		   }  
		}
		

	 
		// VARNUM works like SYMBOLNUM: when given, only the numbered VARNAMEn entries are read and
		// the unnumbered single variable is ignored.
		paramValue = getParameter("VARNUM");
		if(paramValue != null)
	    {
	        try
	        {
	            varNum = Integer.decode(paramValue.toLowerCase()).intValue();
	        }
	        catch(NumberFormatException e)
	        {
	            throw new  CLParameterException("CLPE_VARNUMINVALID");
	        }
	    }
	    else
	    {
	       	// If neither VARNAME nor VARNAME1 exists, no variable is added and no error is raised;
	       	// once a name is given, format, type, area, subarea and offset are all required.
	       	varNum = 0;
	       	paramValue = getHTMLParameter ("VARNAME","VARNAME1");
	       	if (paramValue !=null)
	       	{
	    	   varName = paramValue;

		       paramValue = getHTMLParameter ("VARFORMAT","VARFORMAT1");
		       if(paramValue == null)
		       {
		           throw new  CLParameterException("CLPE_VARFORMMISSING");
		       }
		       else
		       {
		           if (putFormatTable.containsKey(paramValue.trim()))
		       		{
       		    		varFormat = paramValue.trim();
						format = varFormat;
      				}
      				else
      				{
		        		varFormat = "";
         				printError("WARNING", "CLPE_VARFORMINVALID");
         			}
 			   }


				paramValue = getHTMLParameter ("VARTYPE","VARTYPE1");
				if(paramValue == null)
				{
				   throw new  CLParameterException("CLPE_VARTYPEMISSING");
				}
				else
				{
					try
					{
						varType = Integer.decode(paramValue.toLowerCase()).intValue();
						// The range exception is thrown inside the try but is no
						// NumberFormatException, so it leaves the method as it is; only parse
						// errors become CLPE_VARTYPEINVALID, and the same holds for the other
						// range checks.
						if (varType <= 0)
						{
						   throw new  CLParameterException("CLPE_VARTYPEOOR");
						}
					}
					catch(NumberFormatException e)
					{
						throw new  CLParameterException("CLPE_VARTYPEINVALID");
					}
				}

				paramValue = getHTMLParameter ("VARAREA","VARAREA1");
				if(paramValue == null)
				{
				    throw new  CLParameterException("CLPE_VARAREAMISSING");
				}
				else
				{
				    try
				    {
			    		// VARAREA has no range check, so any integer, negative ones included, is
			    		// accepted.
			    		varArea = Integer.decode(paramValue.toLowerCase()).intValue();
				    }
				    catch(NumberFormatException e)
				    {
						throw new  CLParameterException("CLPE_VARAREAINVALID");
				    }
				}

				paramValue = getHTMLParameter ("VARSUBAREA","VARSUBAREA1");
				if(paramValue == null)
				{
				    throw new  CLParameterException("CLPE_VARSUBAREAMISSING");
				}
				else
				{
				    try
				    {
		        		varSubArea = Integer.decode(paramValue.toLowerCase()).intValue();
		        		// Subarea and offset must be 0 or more; e.g. "-1" throws the OOR code,
		        		// while "abc" throws the INVALID code.
		        		if (varSubArea < 0)
		        		{
						    throw new  CLParameterException("CLPE_VARSUBAREAOOR");
						}
		        	}
					catch(NumberFormatException e)
					{
						throw new  CLParameterException("CLPE_VARSUBAREAINVALID");
					}
				
				}

				paramValue = getHTMLParameter ("VAROFFSET","VAROFFSET1");
				if(paramValue == null)
				{
				    throw new  CLParameterException("CLPE_VAROFFSETMISSING");
				}
				else
				{
					try
				   	{
				   		varOffset = Integer.decode(paramValue.toLowerCase()).intValue();
			    		if (varOffset < 0)
			    		{
			        	    throw new  CLParameterException("CLPE_VAROFFSETOOR");
				        }
				    }
				    catch(NumberFormatException e)
				    {
						throw new  CLParameterException("CLPE_VAROFFSETINVALID");
				    }
				}

				// BOOL is bit access. Only then is a bit offset read, and it must lie in 0..7.
				if(varType == S7Anypointer.S7_BOOL)				// bit Zugriff
				{
					paramValue = getHTMLParameter ("VARBITOFFSET","VARBITOFFSET1");
					if(paramValue == null)
					{
						throw new  CLParameterException("CLPE_VARBITOFFSETMISSING");
					}
					else
					{
						try
						{
							varBitOffset = Integer.decode(paramValue.toLowerCase()).intValue();
							if (varBitOffset < 0 || varBitOffset > 7)	// 0 ... 7
							{
								throw new  CLParameterException("CLPE_VARBITOFFSETOOR");
							}
						}
						catch(NumberFormatException e)
						{
							throw new  CLParameterException("CLPE_VARBITOFFSETINVALID");
						}
					}
				}

			   	varCnt = 1;		// fest eingestellt

			   	//  Instanziieren und Abspeichern von aS7Anypointer-objekt
			   	varNameList.addElement(varName);											// eintragen in Listen
			   	// The anypointer is built once per entry and stored at the same index as its name
			   	// and format, which itemStateChanged uses to find it again.
			   	varANYPList.addElement(new S7Anypointer(varType, varCnt, varArea, varSubArea, varOffset, varBitOffset));
			   	varFormatList.addElement(varFormat);
	        }
	    }

 // eintragen der Variablen zur weiteren verwendung

	    if(varNum != 0)
	    {
			// Same checks as for the single variable, but every parameter name and every error
			// message carries the entry number, e.g. VARTYPE2.
			for(int varcnt=0;varcnt < varNum;varcnt++)
			{
		        // Each VARNAMEn up to VARNUM is required; VARNUM=2 with only VARNAME1 throws
		        // "CLPE_VARNAMEMISSING (VARNAME2)" after the first variable was already added.
		        paramValue = getParameter(new StringBuffer("VARNAME").append(String.valueOf(varcnt+1)).toString());
				if(paramValue == null)
				{
					throw new CLParameterException(new StringBuffer("CLPE_VARNAMEMISSING (VARNAME")
																	 .append(String.valueOf(varcnt+1))
																	 .append(")")
																	 .toString());
				}
				else
				{
					varName = paramValue;
				}

		        paramValue = getParameter(new StringBuffer("VARFORMAT").append(String.valueOf(varcnt+1)).toString());
			    if(paramValue == null)
			    {
				    throw new  CLParameterException(new StringBuffer("CLPE_VARFORMMISSING (VARFORMAT")
																			.append(String.valueOf(varcnt+1))
																			.append(")")
																			.toString());
				}
		        else
			    {
			        if (putFormatTable.containsKey(paramValue.trim()))
			        {
		        		varFormat = paramValue.trim();
						format = varFormat;
		        	}
		    		else
			    	{
		        		varFormat = "";
         				printError("WARNING", "CLPE_VARFORMINVALID");
			        }
		        }


		        paramValue = getParameter(new StringBuffer("VARTYPE").append(String.valueOf(varcnt+1)).toString());
			    if(paramValue == null)
			    {
				    throw new  CLParameterException(new StringBuffer("CLPE_VARTYPEMISSING (VARTYPE")
																			.append(String.valueOf(varcnt+1))
																			.append(")")
																			.toString());
			    }
		        else
		        {
					try
					{
						varType = Integer.decode(paramValue.toLowerCase()).intValue();
						if (varType <= 0)
						{
						    throw new  CLParameterException(new StringBuffer("CLPE_VARTYPEOOR (VARTYPE")
																					.append(String.valueOf(varcnt+1))
																					.append(")")
																					.toString());
						}
					}
		            catch(NumberFormatException e)
		            {
					    throw new  CLParameterException(new StringBuffer("CLPE_VARTYPEINVALID (VARTYPE")
																				.append(String.valueOf(varcnt+1))
																				.append(")")
																				.toString());
		            }
			    }

			    paramValue = getParameter(new StringBuffer("VARAREA").append(String.valueOf(varcnt+1)).toString());
			    if(paramValue == null)
			    {
			        throw new  CLParameterException(new StringBuffer("CLPE_VARAREAMISSING (VARAREA")
																			.append(String.valueOf(varcnt+1))
																			.append(")")
																			.toString());
			    }
			    else
			    {
		       		try
			        {
			            varArea = Integer.decode(paramValue.toLowerCase()).intValue();
			        }
		            catch(NumberFormatException e)
		            {
			            throw new  CLParameterException(new StringBuffer("CLPE_VARAREAINVALID (VARAREA")
																		    .append(String.valueOf(varcnt+1))
																		    .append(")")
																		    .toString());
		           }
		        }

			    paramValue = getParameter(new StringBuffer("VARSUBAREA").append(String.valueOf(varcnt+1)).toString());
			    if(paramValue == null)
			    {
			        throw new  CLParameterException(new StringBuffer("CLPE_VARSUBAREAMISSING (VARSUBAREA")
																			.append(String.valueOf(varcnt+1))
																			.append(")")
																			.toString());
		    	}
		        else
		        {
		            try
		            {
		                varSubArea = Integer.decode(paramValue.toLowerCase()).intValue();
		                if (varSubArea < 0)
		                {
						    throw new  CLParameterException(new StringBuffer("CLPE_VARSUBAREAOOR (VARSUBAREA")
																					.append(String.valueOf(varcnt+1))
																					.append(")")
																					.toString());
					   	}
		            }
		            catch(NumberFormatException e)
		            {
				        throw new  CLParameterException(new StringBuffer("CLPE_VARSUBAREAINVALID (VARSUBAREA")
																			.append(String.valueOf(varcnt+1))
																			.append(")")
																			.toString());
		    	    }
			    }

			    paramValue = getParameter(new StringBuffer("VAROFFSET").append(String.valueOf(varcnt+1)).toString());
			    if(paramValue == null)
			    {
			        throw new  CLParameterException(new StringBuffer("CLPE_VAROFFSETMISSING (VAROFFSET")
																			.append(String.valueOf(varcnt+1))
																			.append(")")
																			.toString());
			    }
			    else
		        {
		            try
		            {
		                varOffset = Integer.decode(paramValue.toLowerCase()).intValue();
		                if (varOffset < 0)
		                {
						    throw new  CLParameterException(new StringBuffer("CLPE_VAROFFSETOOR (VAROFFSET")
																				 .append(String.valueOf(varcnt+1))
																				 .append(")")
																				 .toString());
			            }
		            }
		            catch(NumberFormatException e)
		            {
					    throw new  CLParameterException(new StringBuffer("CLPE_VAROFFSETINVALID (VAROFFSET")
																				 .append(String.valueOf(varcnt+1))
																				 .append(")")
																				 .toString());
		           }
			    }


				// As in the single case, a bit offset is read and limited to 0 to 7 only for BOOL
				// entries.
				if(varType == S7Anypointer.S7_BOOL)					// Bit-Parameter angegeben
				{
				    paramValue = getParameter(new StringBuffer("VARBITOFFSET").append(String.valueOf(varcnt+1)).toString());
				    if(paramValue == null)
				    {
				        throw new  CLParameterException(new StringBuffer("CLPE_VARBITOFFSETMISSING (VARBITOFFSET")
																				.append(String.valueOf(varcnt+1))
																				.append(")")
																				.toString());
	    			}
	        		else
	        		{
	            		try
	            		{
	                		varBitOffset = Integer.decode(paramValue.toLowerCase()).intValue();
		                	if (varBitOffset < 0 || varBitOffset > 7)
		                	{
		                 		throw new  CLParameterException(new StringBuffer("CLPE_VARBITOFFSETOOR (VARBITOFFSET")
																					 .append(String.valueOf(varcnt+1))
		                                                                  			 .append(")")
		                                                                  			 .toString());
		         	   		}
		            	}
		          		catch(NumberFormatException e)
		           		{
		                	throw new  CLParameterException(new StringBuffer("CLPE_VARBITOFFSETINVALID (VARBITOFFSET")
																					.append(String.valueOf(varcnt+1))
																					.append(")")
																					.toString());
		           		}
				    }
				}
 

			   	varCnt = 1;		// fest eingestellt
			   	//  Instanziieren und Abspeichern von aS7Anypointer-objekt
			   	varNameList.addElement(varName);							// eintragen in allen Listen
			   	varANYPList.addElement(new S7Anypointer(varType, varCnt, varArea, varSubArea, varOffset, varBitOffset));
			   	varFormatList.addElement(varFormat);
			}
	    }		   
	}

    //------------------------------------------------------------------------
    /**
     * Zeichnen des Applets
     */
    public void paint(Graphics g)
    {
        super.paint(g);

        g.setColor(this.getBackground());
  }
    
    
    //------------------------------------------------------------------------
    /**
     * Ubergebenen Parameter-Vector auswerten
     */
    public void setParameter(Vector param)
    {

        // Reads format at index 1, background colour at 2, net address at 3 and anypointer at 4;
        // index 0 is not used here, and the format is not checked against putFormatTable.
        format = (String)param.elementAt(1);
 
        bgColor = (Color)param.elementAt(2);
        setBackground(bgColor);
	    // The text field gets the new background too, so it matches the applet.
	    inField.setBackground(bgColor);

		// Belegung ersetzen durch elemente aus param
		S7NetAddress theS7NetAdr = ((S7NetAddress)param.elementAt(3));
		aS7Device.setS7NetAddress(theS7NetAdr);	

		// rack and slot are taken from the new net address so they agree with what the device now
		// uses.
		this.rack = theS7NetAdr.getRack();
		this.slot = theS7NetAdr.getSlot();

	    aS7Anypointer = ((S7Anypointer)param.elementAt(4));						// der aktuelle anypointer, welcher in choiceliste zu suchen ist
 		// The pointer is set on the variable directly because choser.select below fires no
 		// ItemEvent.
 		aS7Variable.setS7Anypointer(aS7Anypointer);
 		// symbolName follows the pointer's own symbol name.
 		symbolName = aS7Anypointer.getSymbolName();

		// String "USER_DEFINED" vorbelegen -> bei itemstatechanged kann unterschieden werden ob eigene eingaben zur normierung gelten oder bereits in choice vorhandene eigenschaften
		if (choser.getItem(0).equalsIgnoreCase(international.getString("USER_DEFINED")) != true)
		{
			choser.insert(international.getString("USER_DEFINED"),0);					// nur einmal einfuegen, sonst wuerde bei mehrfachem Aufruf ein weiterer Eintrag "USER_DEFINED" erscheinen
					
		}
		userDefinedS7Anypointer = aS7Anypointer;					// bei jedem OK die Werte abspeichern, die "USER_DEFINED" wiederherstellt
		userDefinedFormat 	 	= format;
		// Selecting index 0 shows USER_DEFINED, which the block above made sure is the first
		// entry.
		choser.select(0);														// und selektiert dann "USER_DEFINED"

	}

    //------------------------------------------------------------------------

   /**
     * Auswertung fuer Parametering, starten des dialogs
     */
    public void mouseClicked(MouseEvent evt)
    {
        if(isEditable == true  &&  evt.getClickCount() > 1)          //doppelklick
        {
            // An earlier dialog and its frame are disposed first, so only one parametering dialog
            // stays open.
            if(frameParametering != null)
            {
                dlgParametering.dispose();
                frameParametering.dispose();
            }

		   
 		   // aufbau des Vektors fuer Parametering-Dialogbox
			Vector p = new Vector();

  			p.addElement(name);										//0 string Name
			p.addElement(new Integer(0));							//1 integer textfeldgroesse
			p.addElement(format);									//2 string Format
			p.addElement(bgColor);									//3 color Color
			p.addElement(aS7Device.getS7NetAddress());	//4 theS7Netaddress
			p.addElement(aS7Anypointer);							//5 S7Anypointer
			p.addElement(new Integer(0));
			p.addElement(new String(""));
			p.addElement(new Double(0));
			p.addElement(new Double(0));
			p.addElement(new String(""));
            
			// The dialog needs a parent Frame, created fresh for each double click with the
			// localized HeaderApplet title.
			frameParametering = new Frame(international.getString("HeaderApplet"));

            // CLParametering gets this applet, the S7PUTAPPLET mode and the vector p with the
            // current settings.
            dlgParametering = new CLParametering(frameParametering,CLParametering.S7PUTAPPLET,this,p);
            dlgParametering.setInternationalization(international);
            dlgParametering.show();
        }
    }


    //------------------------------------------------------------------------
	/**
	 * PropertyChangeListener auf message zur Programmierung
	 *
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
  		// Listeners are kept by the PropertyChangeSupport created in init; start adds aS7Variable
  		// here and stop removes it again.
  		propertyChangeListeners.addPropertyChangeListener(pcl);
	}

    //------------------------------------------------------------------------
	/**
	 * PropertyChangeListener auf message zur Programmierung
	 *
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl)
	{
 		propertyChangeListeners.removePropertyChangeListener(pcl);
    }

	//------------------------------------------------------------------------
	/**
	 * Auswertung der actionEvents durch Button oder enter in inField
	 */
   public void actionPerformed(ActionEvent e)
	{
		   
		// Enter in inField and a press of the Set button lead to the same write.
		if (e.getSource() == inField || e.getSource() == setButton)
		{
			// value is null when formatInput rejects the input, otherwise a string.
			value = formatInput(inField.getText());
			// With null as old value PropertyChangeSupport fires every time, so the same input
			// entered twice is sent twice, and after rejected input the event carries null.
			propertyChangeListeners.firePropertyChange ("inValue", null, value);
		}
	}

	//------------------------------------------------------------------------
	/**
	 * Auswertung der itemEvents durch Choice
	 */
	public void itemStateChanged (ItemEvent e)
	{
        if(e.getSource() == choser)
		{
			// Entries are identified by their text: with duplicate names indexOf finds the first,
			// and a name in both lists is treated as a symbol because that branch comes first.
			String aChoiceStr = choser.getSelectedItem();		// letztes selektierte Item abfragen ( aktuelle string ...)

			// USER_DEFINED is tested first, ignoring case; that entry exists only after
			// setParameter inserted it.
			if (aChoiceStr.equalsIgnoreCase(international.getString("USER_DEFINED")))				// "Userdefined "input fall
			{
				// zuruecksetzen auf userdefinierte Werte
				aS7Anypointer = userDefinedS7Anypointer;
                // Restores the pointer and format that the last setParameter call stored.
                aS7Variable.setS7Anypointer(aS7Anypointer);
				// mit variable real verknuepfen, wird automatisch gefuellt 
				this.symbolName = aS7Variable.getSymbolName();
				
				format		 = userDefinedFormat;
			}
			else if (symbolNameList.contains(aChoiceStr))							// Symbol input fall
			{
				symbolName = aChoiceStr;
				// If building the pointer throws, the exception is swallowed and the variable and
				// format keep the previous entry's values; only symbolName changes.
				try
				{
			    	// A pointer of its own, so the pointer of a VARNAMEn entry keeps its address.
			    	aS7Variable.setS7Anypointer(new S7Anypointer(symbolName));

				    aS7Anypointer = aS7Variable.getS7Anypointer();

			    	// The format comes from the symbol's index in the parallel format list.
			    	format = (String)symbolFormatList.elementAt(symbolNameList.indexOf(aChoiceStr));
    			}
				catch (Exception e1) {}
			}
			else																		// hotspot input fall
			{
				try
				{
					// Any other text is looked up in the variable lists; index i gives the stored
					// anypointer and format of the i-th variable.
					int elFoundAt = varNameList.indexOf(aChoiceStr);

					aS7Anypointer = (S7Anypointer)varANYPList.elementAt(elFoundAt);

	    			aS7Variable.setS7Anypointer(aS7Anypointer);

					// Emptied because a raw address carries no symbol.
					symbolName = "";
					format = (String)varFormatList.elementAt(elFoundAt);
				}
				catch (NoSuchElementException eExc)
				{
					printError("ERROR", "ChoiceVarEntryInvalid");
				}
			}
		}

	}
	
	//------------------------------------------------------------------------
	/**
	 * Eingabeparameter auf richtigkeit pruefen
	 */
	public Object formatInput(String arg)
	{
		// Returns the converted text, or null after printing an error; actionPerformed sends
		// either one on.
		if (arg == null)
		{
			printError("ERROR", "CLPE_FORMATINVALID");
			return null;
		}

		// Surrounding blanks are dropped, so " 12 " is read as 12.
		String tempString	  = arg.trim();

		BigInteger aInt   	  = null;
		String  aString		  = null;
		
		// ungueltiges Format wird als "" abgelegt
		if (format == null || format.trim().length() == 0)
		{
			// Formats rejected while parsing parameters are stored as "", which ends here.
			printError("ERROR", "CLPE_FORMATINVALID");
			return null;
		}

		// Only the first character of format selects the branch, so "W" and "w" behave alike.
		switch (format.trim().charAt(0))
		{
			case 'S':
			case 's':
				try
				{
					// Binary text, e.g. "1010" becomes "10"; any other digit fails to parse and
					// gives BINARY_EXPECTED.
					aInt = new BigInteger(tempString,2);
				}
				catch (Exception e)
				{
					printError("ERROR", "BINARY_EXPECTED");
					return null;
				}	
                aString = aInt.toString();
				break;
			case 'O':
			case 'o':
				try
				{
					// Octal text, e.g. "17" becomes "15".
					aInt = new BigInteger(tempString,8);
				}
				catch (Exception e)
				{
					printError("ERROR", "OCTAL_EXPECTED");
					return null;
				}	
                aString = aInt.toString();
				break;	
			case 'H':
			case 'h':
				try
				{
					// Hex text, e.g. "ff" or "FF" becomes "255"; a "0x" prefix fails to parse.
					aInt = new BigInteger(tempString,16);
				}
				catch (Exception e)
				{
					printError("ERROR", "HEX_EXPECTED");
					return null;
				}	
                aString = aInt.toString();
				break;	
			case 'B':
			case 'b':
			case 'C':
			case 'c':
			case 'W':
			case 'w':
			case 'I':
			case 'i':
			case 'D':
			case 'd':
			case 'L':
			case 'l':
				try
				{
					// Decimal text only; leading zeros vanish, so "007" gives "7", and "-5" stays
					// "-5".
					aInt = new BigInteger(tempString);
				}
				catch (Exception e)
				{
					printError("ERROR", "INT_EXPECTED");
					return null;
				}
				aString = aInt.toString();
				break;
		
			case 'F':
			case 'f':
//Gesamte Uebernahme des Strings ohne Pruefung
				aString = tempString;
				break;	
			case 'Z':
			case 'z':
				// Z passes the text unchanged, an empty field included.
				aString = tempString;
				break;
			default:
				// Reached when format starts with a letter outside the table, which setParameter
				// can set.
				printError("ERROR", "CLPE_FORMATINVALID");
				return null;
		}		

    	// Whatever base was typed, integer formats leave as decimal strings, e.g. hex "10" leaves
    	// as "16".
    	return aString;
	}
	
	//------------------------------------------------------------------------
	/**
	 * Setzen des Wertes in der S7Variable
	 */
	public void setValue(Object arg)
	{
		// null is ignored, so nothing reaches the variable through this method for a rejected
		// input.
		if (arg == null)
		{
			return;
		}
		aS7Variable.setValue(arg);
	}

	//------------------------------------------------------------------------
}
