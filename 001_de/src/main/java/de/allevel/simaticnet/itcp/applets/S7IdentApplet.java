package de.allevel.simaticnet.itcp.applets;

import de.allevel.simaticnet.itcp.api.CLTimer;
import de.allevel.simaticnet.itcp.api.S7Anypointer;
import de.allevel.simaticnet.itcp.err.CLParameterException;
import de.allevel.simaticnet.itcp.net.S7NetAddress;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/* ================================================================
	Purpose: Applet that represents an Ident String

			S7IdentApplet.java
 Class stereotype:Normal Class

 Prerequisite: none

 Notes:
*/
public class S7IdentApplet extends S7Applet
	implements ActionListener, PropertyChangeListener
{

	private String value;
	private String identString;

	private CLTimer			timer;			// timer to repeat every 2 seconds
	private TextField		outField;		// textfield containing the ident string
	protected boolean isInitOK	= false;	// flag to determine whether initialization succeeded or not

	/* =============================================================
	 * method: init()
	 *
	 * Description: This method is called when a user access the web interface
	 * 				for configuration of application for PLC.
	 * 				In this method we configure the 	applet S7IdentApplet
	 * ==================================================================*/
	public void init()
	{
		// Must run first, because it creates international, aS7CP and aS7Device, which everything
		// below uses.
		super.init();
		int rackOk = 1;
		int slotOk = 1;

		addInfo		= new String ("S7IdentApplet");

		//Initialize values
		isEditable = false;

		value			= new String("");
		// Shown until the first non-empty identification arrives.
		identString 	= international.getString("PleaseWait");

		outField		= new TextField(identString, 20);
		// After the field: a shown applet repaints at once, and paint() sizes the field.
		setFont(new Font("sansserif", Font.PLAIN, 12) );
   		outField.setEditable(false);
		// The field is added before the parameters are read, so it exists even when init returns
		// early.
		add(outField);
		// layout
		validate();

		try
		{
			appletParameter();
		}
		catch (CLParameterException parExc)
		{
			// appletParameter stops at its first error, so only one of these branches can match.
			// Colour and debug-level problems only produce a warning. A bad or missing RACK or
			// SLOT marks init as failed.
			if(parExc.getMessage().equals("CLPE_BGCOLOR"))
				printError("WARNING", parExc.getMessage());

			if(parExc.getMessage().equals("CLPE_DEBUGLEVELNVALID"))
				printError("WARNING", parExc.getMessage());


			if(parExc.getMessage().equals("CLPE_RACKINVALID"))
			{
				rackOk = 0;
				printError("FATAL", parExc.getMessage());
			}
			else if(parExc.getMessage().equals("CLPE_RACKMISSING"))
			{
				rackOk = 0;
				printError("FATAL", parExc.getMessage());
			}

			if(parExc.getMessage().equals("CLPE_SLOTINVALID"))
			{
				slotOk = 0;
				printError("FATAL", parExc.getMessage());
			}
			else if(parExc.getMessage().equals("CLPE_SLOTMISSING"))
			{
				slotOk = 0;
				printError("FATAL", parExc.getMessage());
			}
		}
		// bgColor is null when BACKGROUNDCOLOR is absent; AWT then lets the field inherit its
		// parent's background.
		outField.setBackground(bgColor);

		// With isInitOK false, start() only reports INITFALSE and never starts the timer.
		if(rackOk == 0 || slotOk == 0)
		{
			isInitOK = false;
			return;
		}

		isInitOK = true;

		aS7CP.setRack(0);
		aS7CP.setSlot(0);

		String host;
		if (staticHost != null && staticHost.length() > 0)
			host = staticHost;
		else
			host = getCodeBase().getHost();

		aS7CP.setHost(host);
		aS7CP.setModuleName(new StringBuffer().append("CP_").append(host).toString());

		aS7Device.setRack(rack);
		aS7Device.setSlot(slot);
		aS7Device.setModuleName(new StringBuffer().append("Dev_").append(rack).append("_").append(slot).toString());

		aS7Device.setS7CP (aS7CP);
		aS7Device.addPropertyChangeListener(this);

		// The listener is attached and the timer started in start(), and only when init succeeded.
		timer = new CLTimer();	//2 seconds
		timer.setDelay(2000);
		return;
	}

	/* ================================================================
	 * Method getAppletInfo
	 * Description: Routine for displaying Applet information
	 * Prerequisite: none
	 * Parameter: In: none
	 * Return value: String object
	 * ==============================================================*/
	public String getAppletInfo()
	{
		return international.getString("IdentAppInfo");
	}

	/* ================================================================
	 * Method getParameterInfo
	 * Description: Routine giving information about applet parameters
	 * Prerequisite: none
	 * Parameter: In: none
	 * Return value: String object
	  * ==============================================================*/
	public String[][] getParameterInfo()
	{
		String[][] info =
		{
			{"BACKGROUNDCOLOR",	"String",	international.getString("AppParamBackGrnd")},
			{"NAME",			"String",	international.getString("AppParamName")},
			{"WIDTH",			"int",		international.getString("AppParamWidth")},
			{"HEIGHT",			"int",		international.getString("AppParamHeight")},
			{"RACK",			"int",		international.getString("AppParamRack") },
			{"SLOT",			"int",		international.getString("AppParamSlot") },
			{"EDIT",			"boolean",	international.getString("AppParamEdit")},
			{"DEBUGLEVEL",		"int",		international.getString("AppParamDebuglevel")},
			{"LANGUAGE",		"String",	international.getString("AppParamLanguage")},
		};
		return info;
	}

	/* ================================================================
	 * Method paint
	 * Description: Routine for setting size and symbols
	 * Prerequisite: none
	 * Parameter: In: Graphics g
	 * ==============================================================*/
	public void paint (Graphics g)
	{
		g.setColor (getBackground());
		super.paint(g);
		// Resized on every repaint so the field keeps its preferred size after the text changes.
		outField.setSize(outField.getPreferredSize());

		return;
	}
	/* ================================================================
	 * Method appletParameter
	 * Description:Retrieving the parameters
	 * Prerequisite: none
	 * Parameter: In: none
	 * ==============================================================*/
	protected void appletParameter ()
			throws CLParameterException
	{
		super.appletParameter ();
		return;
	}
	/* ================================================================
	 * Method start()
	 * Description: Start of S7Application and CLTimer if applet has been
	 *				initalized
	 * Prerequisite: none
	 * Parameter: In: none
	 * ==============================================================*/
	public	void start()
	{
		// After a stop, super.start() re-runs init, which sets isInitOK again before it is checked
		// here.
		super.start();
		if(isInitOK == true)
		{
			// Each start adds these listeners and stop removes them. Keeping the pairs balanced
			// prevents duplicate events after a restart.
			timer.addActionListener(this);
			timer.start();

			outField.addMouseListener (this);
			addMouseListener (this);
			validate();
		}
		else
			printError("FATAL", "INITFALSE");
	}
	/* ================================================================
	 * Method stop()
	 * Description: 	Stop of S7Application and CLTimer if applet has been
	 *					initalized
	 * Prerequisite:	none
	 * Parameter: 		In: none
	 * ==============================================================*/
	public void stop()
	{
		// removeAll takes outField off the applet, and init adds a fresh one on restart. The timer
		// and listeners are released before super.stop, because freeResources nulls these fields.
		removeAll();
		isInitOK	= false;
		// A failed init created no timer.
		if (timer != null)
		{
			timer.stop ();
			timer.removeActionListener (this);
		}
		removeMouseListener (this);
		outField.removeMouseListener (this);
		super.stop();
	}
	/* ================================================================
	 * Method freeResources()
	 * Description: 	Overwritten method for freeing resources
	 * Prerequisite:	none
	 * Parameter: 		In: none
	 * ==============================================================*/
	protected void freeResources()
	{
		outField		= null;
		identString		= null;
		timer			= null;

		super.freeResources();
	}
	/* ================================================================
	 * Method propertyChange(PropertyChangeEvent pce)
	 * Description:	Gift method PropertyChangeEvent
	 *    			see java-docs for PropertyChangeListener
	 * Prerequisite:	none
	 * Parameter: 		In:  PropertyChangeEvent pce
	 * ==============================================================*/
	public void propertyChange (PropertyChangeEvent pce)
	{
		if (pce.getPropertyName ().equals ("identification") )
		{
			identString = pce.getNewValue ().toString ();
			outField.setText(identString);
			validate();
			// An empty identification keeps the timer polling. The first non-empty one is stored
			// and ends the polling.
			if (!identString.equalsIgnoreCase ("") )
			{
				value = identString;
				timer.stop();
			}
		}
	}
	/* ================================================================
	 * Method setParameter
	 * Description:	Gift method  setParameter
	 *    			see java-docs for CLParameterisable
	 * Prerequisite:	none
	 * Parameter: 		In:  Vector
 	* ==============================================================*/
	public void setParameter (Vector v)
	{
		bgColor				= (Color)v.elementAt(2);
		setBackground(bgColor);
		outField.setBackground(bgColor);

		// rack and slot are copied from the new address, so later module names and setRack/setSlot
		// calls build on it.
		S7NetAddress address = (S7NetAddress)v.elementAt(3);
		aS7Device.setS7NetAddress(address);

    	rack = address.getRack();
		slot = address.getSlot();

		identString = international.getString("PleaseWait");
		// Restarts polling so the identification is read again for the new address.
		timer.start();
	}
	/* ================================================================
	 * Method mouseClicked
	 * Description:		Gift method  mouseClicked
	 *					see java-docs for MouseListener
	 * Prerequisite:	none
	 * Parameter: 		In:  MouseEvent
	 * ==============================================================*/
	public void mouseClicked (MouseEvent e)
	{
		// Only a double click on an editable applet opens the dialog. Any earlier dialog is
		// disposed first, so only one stays open.
		if ((isEditable == true) && (e.getClickCount () > 1) )
		{
			if(frameParametering!= null)
			{
				dlgParametering.dispose();
				frameParametering.dispose();
			}

			// Eleven elements in the order listed in CLParameterizable; slots this applet does not
			// use get zeros or empty strings.
			Vector param = new Vector ();
			param.addElement (name);
			param.addElement (new Integer (0) ); // ActiveRead no information
			param.addElement (new String ("") );
			param.addElement (bgColor);
			param.addElement (aS7Device.getS7NetAddress() );
			param.addElement (new S7Anypointer());
			param.addElement (new Integer(0) ); // Direction no information
			param.addElement (new String ("") );
			param.addElement (new Double (0) );
			param.addElement (new Double (0) );
			param.addElement (new String ("") );
			frameParametering = new Frame (international.getString("HeaderApplet"));
			dlgParametering	  = new CLParametering(frameParametering, CLParametering.S7IDENTAPPLET, this, param);
			dlgParametering.setInternationalization(international);
			dlgParametering.show();
		}
	}
	/* ================================================================
	 * Method actionPerformed
	 * Description:		Gift method  actionPerformed
	 *					see java-docs for AtionListener
	 * Prerequisite:	none
	 * Parameter: 		In:  ActionEvent
	 * ==============================================================*/
	public void actionPerformed (ActionEvent ev)
	{
		// Each 2-second tick asks the device for its identification, and the answer arrives later
		// through propertyChange.
		if (ev.getSource () == timer)
			aS7Device.processIdent ();
	}
	/* ================================================================
	 * Method getIdent()
	 * Description				Routine for getting Ident
	 * Prerequisite:			none
	 * Parameter:				Out:  String, the ident string which was received
	 * ==============================================================*/
	public String getIdent ()
	{
		// Null before init; otherwise empty until the first non-empty identification is received.
		if(value == null)
		{
			return("");
		}
		else
			return(value);
	}
	/* ================================================================
	 * Method setRack(Object value)
	 * Description: 	Routine for binding value for rack of PLC
	 *					And starts applet
	 * Prerequisite:	none
	 * Parameter:		In: Object value , which represents the rack number of PLC
	 * ==============================================================*/
	public void setRack(Object ob)
	{
		super.setRack(ob);
		// Restarts polling so the identification is read for the new rack; setSlot below does the
		// same for the slot.
		timer.start ();
	}
	/* ================================================================
	 * Method setSlot(Object value)
	 * Description: 	Routine for binding value for slot of PLC
	 *					And starts applet
	 * Prerequisite:	none
	 * Parameter:		In: Object value , which represents the slot number of PLC
	 * ==============================================================*/
	public void setSlot(Object ob)
	{
		super.setSlot(ob);
		timer.start ();
	}
}
