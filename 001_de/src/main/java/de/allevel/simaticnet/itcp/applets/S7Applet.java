package de.allevel.simaticnet.itcp.applets;

import de.allevel.simaticnet.itcp.api.S7Api;
import de.allevel.simaticnet.itcp.api.S7CP;
import de.allevel.simaticnet.itcp.api.S7Device;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.err.CLParameterException;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/* =============================================================

	Purpose: 	Basic class of all SIMATIC NET applets

				S7Applet.java
	Class stereotype: Normal abstract class
	Prerequisite: none
	Notes: The Applet interface serves for the start of the instructions
			which are to be executed in an applet. The interface offers
			the following methods:
			- init (), which is called in the loading of the corresponding HTML page
			- start (), which is called when an applet is started
			- destroy (), which is called on termination of the applet

 ==============================================================*/

abstract class S7Applet extends Applet
	implements MouseListener, CLParameterizable
{
	protected static final boolean debug = false;
	protected boolean isInit          = false;		// flag to determine whether the applet has been initiated or not

	protected transient CLMonitor	mon;

	protected S7Device				aS7Device;	//An S7Device serves for identification of an S7Application
	protected S7CP					aS7CP;		//an S7CP represents an SIMATIC NET communication processor

	protected String	name;					//Name of this instance
	protected String	addInfo;				//applet name
	protected int		rack;					//rack no.
	protected int		slot;					//slot no.
	protected String	staticHost;
	protected Color		bgColor;				//Background color

	protected boolean	isEditable;

	//CLParameterisable
	protected CLParametering	dlgParametering;
	protected Frame				frameParametering;

	//Internationalization
	protected String			language;
	protected String			country;
	protected ResourceBundle	international;
	protected String			basename;
	protected boolean			intFileNotFound = false;

	/*
	 * Public methods
	 */
	/* ================================================================
	 * Method init()
	 * Description: Initalization of a S7Application.
	 *              A S7Application is used to identify the
	 *              S7Application with Siemens SIMATIC NET
 	 *
	 * Prerequisite: none
	 * Parameter: In: none
	 * ==============================================================*/
	public void init()
	{
		isInit		= true;
		aS7CP		= new S7CP();
		aS7Device	= new S7Device();
		mon			= CLMonitor.getInstance();	//S7 Monitoring logging subsystem;

		frameParametering	= null;
		dlgParametering		= null;
		staticHost			= null;

		language = new String("en");
		country  = new String("GB");

		// Switch Internationalisation to default file.
		basename  = new String ("applets");

		setSystemDefaultLocale();
		// This replaces the "en"/"GB" values assigned above. If no bundle is found, international
		// stays null and the ERROR check below throws NullPointerException. A bundle without the
		// ERROR key throws MissingResourceException. Either one aborts init.
		setInernationalizeBundle();

		// Check access to default locale file
		international.getString("ERROR");
	}
	/* ================================================================
	 * Method start()
	 * Description: Start of S7Application and CLTimer if applet has been
	 *				initalized
	 * Prerequisite: none
	 * Parameter: In: none
	 * ==============================================================*/
	public void start()
	{
		// stop() clears isInit and nulls the fields, so a restart runs init again to rebuild them.
		if(!isInit)
			init();
	}
	/* ================================================================
	 * Method stop()
	 * Description: 	Stops applet
	 * Prerequisite:	none
	 * Parameter: 		In: none
	 * ==============================================================*/
	public void stop()
	{
		// Cleared first so the next start() re-initialises. freeResources then nulls the shared
		// objects before S7Api is terminated.
		isInit = false;
		freeResources();
		S7Api.terminate();
		return;
	}
	/* ================================================================
	 * Method destroy()
	 * Description: 	Overwritten method doing nothing
	 * Prerequisite:	none
	 * Parameter: 		In: none
	 * ==============================================================*/
	public final void destroy()
		{}
	/* ================================================================
	 * Method finalize()
	 * Description: 	Overwritten method doing nothing
	 * Prerequisite:	none
	 * Parameter: 		In: none
	 * ==============================================================*/
	protected final void finalize()
		throws Throwable
		{}
	/* ================================================================
	 * Methode freeResources()
	 * Description:	Disposes the applet window contents
	 * Prerequisite: none
	 * Parameter	 In: none
	 * ==============================================================*/
	protected void freeResources()
	{
		// The frame and dialog are created together, so a non-null frame implies a dialog to
		// dispose.
		if(frameParametering	!= null)
		{
			dlgParametering.dispose();
			frameParametering.dispose();
		}

		international		= null;
		aS7Device			= null;
		addInfo				= null;
		bgColor				= null;
		name				= null;
		aS7CP				= null;
		language			= null;
		country				= null;
		basename			= null;
		mon					= null;
		frameParametering	= null;
		dlgParametering		= null;
	}
	public abstract void setParameter(Vector pars);

	/* ================================================================
	 * Methode appletParameter()
	 * Description: 	Processes the parameter of applet definition
	 * Prerequisite: 	none
	 * Parameter:		In: none
	 * ==============================================================*/
	protected void appletParameter()
		throws CLParameterException
	{
		String value;

		// Parameters are read in a fixed order and the first failure throws, so every parameter
		// after it keeps its previous value. A bad BACKGROUNDCOLOR therefore stops RACK and SLOT
		// from being read.
		if ((value = getParameter("BACKGROUNDCOLOR"))!=null)
		{
			try
			{
				// Color.decode accepts the Integer.decode forms, e.g. "#ff0000" or "0xff0000" for
				// red. The background only changes on success.
				bgColor = Color.decode(value.toLowerCase());
				setBackground(bgColor);
			}
			catch (NumberFormatException ignore)
			{
				bgColor = new Color (0xFFFFFF); //white as background by default
				throw new CLParameterException("CLPE_BGCOLOR");
			}
		}

		// NAME of applet
		name = getParameter("NAME");

		// positions of Rack and Slot and defines the adress
		if ((value = getParameter("RACK"))!=null)
		{
			try
			{
				// Integer.decode also reads hex and octal: "0x10" gives 16, and "010" gives 8, not
				// 10.
				rack = Integer.decode(value.toLowerCase()).intValue();
			}
			catch (NumberFormatException ignore)
			{
				throw new CLParameterException("CLPE_RACKINVALID");
			}
		}
		else
		{
			// RACK and SLOT are required. A missing value throws just like an unparsable one, with
			// its own message key.
			throw new CLParameterException("CLPE_RACKMISSING");
		}

		if ((value = getParameter("SLOT")) != null)
		{
			try
			{
				slot = Integer.decode(value.toLowerCase()).intValue();
			}
			catch (NumberFormatException e)
			{
				throw new CLParameterException("CLPE_SLOTINVALID");
			}
		}
		else
		{
			throw new CLParameterException("CLPE_SLOTMISSING");
		}

		if ((value = getParameter("DEBUGLEVEL"))!=null)
		{
			try
			{
				S7Api.setDebugLevel(Integer.decode(value.toLowerCase()).intValue());
			}
			catch (NumberFormatException nfe)
			{
				throw new CLParameterException("CLPE_DEBUGLEVELNVALID");
			}
		}
		if ((value = getParameter("LANGUAGE"))!=null)
		{
			// Only the language changes and the current country stays, so with a system locale of
			// fr_FR and LANGUAGE "de" the lookup is for de_FR. S7Api gets the language without a
			// country.
			language = value;
			setInernationalizeBundle();
			S7Api.setLocale (language, "");
			//Check access to file
			international.getString("ERROR");	// just to check, if file is o.k.
		}

		if ((value = getParameter("EDIT"))!=null)
		{
			// Values other than true/1 and false/0 leave isEditable unchanged.
			if(value.equalsIgnoreCase("TRUE") || value.equals("1"))
				isEditable=true;
			if(value.equalsIgnoreCase("FALSE") || value.equals("0"))
				isEditable=false;
		}
		// May be null or empty; the subclass decides the fallback host.
		staticHost = getParameter("HOST");

  	}
	/* ================================================================
	 * Method mousePressed(MouseEvent ev)
	 * Description:		Gift methods for MouseListener-Events
	 *					see java-docs for MouseListener
	 * ================================================================*/
	public abstract void mouseClicked(MouseEvent ev);
	public void mousePressed(MouseEvent ev)
		{}
	public void mouseReleased(MouseEvent ev)
		{}
	public void mouseEntered(MouseEvent ev)
		{}
	public void mouseExited(MouseEvent ev)
		{}
	/* ================================================================
	 * Method protected void printError(String errorLevel, String errorMsg)
	 * Description: Output error message, contains error level and internationalised
	 *				error message
	 * Prerequisite: None
	 * Parameter: 	In: errorLevel, String
	 *              In: String , Text Error message
	 * ==============================================================*/
	protected void printError(String errorLevel, String errorMsg)
	{
		int level = 1;
		// Any level other than WARNING, ERROR or FATAL counts as 1. With a monitor debug level of
		// 3, WARNING (2) is dropped while ERROR and FATAL are printed.
		if ( errorLevel.equalsIgnoreCase("WARNING") )
			level = 2;
		else if ( errorLevel.equalsIgnoreCase("ERROR"))
			level = 3;
		else if ( errorLevel.equalsIgnoreCase("FATAL"))
			level = 4;

		//check if message level if below debug level;
		if (level < CLMonitor.getDebugLevel())
			return;

		String str = new StringBuffer().append("[").append(mon.getTimeStamp()).append("] ").toString();

		try
		{
			if(international!= null)
			{

				// Both the level and the message are bundle keys. If either key is missing, the
				// whole line falls back to the untranslated keys.
				String levelText = international.getString(errorLevel);
				String msgText = international.getString(errorMsg);
				System.out.println(new StringBuffer(str).append(levelText).append(": ").append(addInfo).append(" \"").append(name).append("\": ").append(msgText).toString());
			}
			else
			{
				System.out.println(new StringBuffer(str).append(errorLevel).append(": ").append(addInfo).append(" \"").append(name).append("\": ").append(errorMsg).toString());
			}
		}
		catch (MissingResourceException mre)
		{
			System.out.println(new StringBuffer(str).append(errorLevel).append(": ").append(addInfo).append(" \"").append(name).append("\": ").append(errorMsg).toString());
		}
	}
	/* ================================================================
	 * Method protected void printException(String errorLevel, Exception ex)
	 * Description: Output error message, contains error level and Exception
	 * Prerequisite: None
	 * Parameter: 	In: errorLevel, String
	 *              In: Exception
	 * ==============================================================*/
	protected void printException(String errorLevel, Exception ex)
	{
		int level = 1;
		if ( errorLevel.equalsIgnoreCase("WARNING") )
			level = 2;
		else if ( errorLevel.equalsIgnoreCase("ERROR"))
			level = 3;
		else if ( errorLevel.equalsIgnoreCase("FATAL"))
			level = 4;

		//check if message level if below debug level;
		if (level < CLMonitor.getDebugLevel())
			return;

		String str = new StringBuffer().append("[").append(mon.getTimeStamp()).append("] ").toString();
		try
		{
			if(international!= null)
			{
				// Only the level is translated; the exception is appended through its toString.
				errorLevel = international.getString(errorLevel);
				System.out.println(new StringBuffer(str).append(errorLevel).append(": ").append(addInfo).append(" \"").append(name).append("\": ").append(ex).toString());
			}
			else
			{
				System.out.println(new StringBuffer(str).append(errorLevel).append(": ").append(addInfo).append(" \"").append(name).append("\": ").append(ex).toString());
			}
		}
		catch (MissingResourceException mre)
		{
			System.out.println(new StringBuffer(str).append(errorLevel).append(": ").append(addInfo).append(" \"").append(name).append("\": ").append(ex).toString());
		}
	}
	/* ================================================================
	 * Method setRack(Object value)
	 * Description: Routine for binding value for rack of PLC
	 * Prerequisite:	none
	 * Parameter:		In: Object value , which represents the rack number of PLC
	 * ==============================================================*/
	public void setRack(Object value)
	{
		if(value == null)
				return;
		// A value whose text is not a decimal integer throws NumberFormatException before any
		// field changes. The module name combines the new rack with the current slot, e.g. rack 0
		// and slot 2 give "Dev_0_2".
		rack = Integer.parseInt(value.toString());
		aS7Device.setRack(rack);
		aS7Device.setModuleName(new StringBuffer().append("Dev_").append(rack).append("_").append(slot).toString());
		return;
	}
	/* ================================================================
	 * Method setSlot(Object value)
	 * Description: Routine for binding value for slot of PLC
	 * Prerequisite:		none
	 * Parameter:			In: Object value , which represents the slot number of PLC
	 * ==============================================================*/
	public void setSlot(Object value)
	{
		if(value == null)
				return;
	   	// Works like setRack; the name uses the current rack and the new slot.
	   	slot = Integer.parseInt(value.toString());
   		aS7Device.setSlot(slot);
		aS7Device.setModuleName("Dev_"+rack+"_"+slot);
		return;
	}
	/* ================================================================
	 * Method setInernationalizeBundle()
	 * Description		Setup the locale specific internationalisation file.
	 * Prerequisite:	none
	 * Parameter:		In: none
	 * ==============================================================*/
	protected void setInernationalizeBundle()
	{
		try
		{
			// ResourceBundle.getBundle already tries shorter candidates, the JVM default locale
			// and the base "applets" file before throwing, so reaching the catch means none of
			// them exist. If a bundle was loaded earlier and this lookup fails, the old bundle is
			// kept and none of the fallbacks below run.
			international = ResourceBundle.getBundle(basename, new Locale(language, country) );
		}
		catch (MissingResourceException mre1)
		{
		}

		// Fallback order is the requested locale, then the system default locale, then the factory
		// default "en" with no country. intFileNotFound limits each warning to one print until a
		// locale setter clears it. printError still sees international as null here, so it prints
		// the raw text.
		if(international == null)
		{
			if(intFileNotFound == false)
			{
				if(country.length() > 0)
					printError("WARNING" ,
							new StringBuffer("Internationalization file not found: ").append(basename).append("_").append(language).append("_").append(country).append(".properties").toString());
				else
					printError("WARNING" ,
							new StringBuffer("Internationalization file not found: ").append(basename).append("_").append(language).append(".properties").toString());
				intFileNotFound = true;
			}

			// If the current locale is already the factory default, that lookup has just failed,
			// so the chain stops instead of repeating it.
			if(isFactoryDefaultLocale() == false)
			{
				setSystemDefaultLocale();

				try
				{
					international = ResourceBundle.getBundle(basename, new Locale(language, country) );
				}
				catch (MissingResourceException mre2)
				{
					if(country.length() > 0)
						printError("WARNING" ,
								new StringBuffer("System default internationalization file not found: ").append(basename).append("_").append(language).append("_").append(country).append(".properties").toString());
					else
						printError("WARNING" ,
								new StringBuffer("System default internationalization file not found: ").append(basename).append("_").append(language).append(".properties").toString());
					intFileNotFound = true;
				}

				if(international == null)
				{
					setFactoryDefaultLocale();

					try
					{
						international = ResourceBundle.getBundle(basename, new Locale(language, country) );
					}
					catch (MissingResourceException mre3)
					{
						if(country.length() > 0)
							printError("WARNING" ,
									new StringBuffer("Factory default internationalization file not found: ").append(basename).append("_").append(language).append("_").append(country).append(".properties").toString());
						else
							printError("WARNING" ,
									new StringBuffer("Factory default internationalization file not found: ").append(basename).append("_").append(language).append(".properties").toString());
						intFileNotFound = true;
					}
				}
			}
		}
	}
	/* ================================================================
	 * Method setSystemDefaultLocale()
	 * Description		Setup locale specific internationalization file name.
	 * Prerequisite:	none
	 * Parameter:		In: none
	 * ==============================================================*/
	protected void setSystemDefaultLocale()
	{
		language = java.util.Locale.getDefault().getLanguage();
		country = java.util.Locale.getDefault().getCountry();
		// Folds en_GB and de_DE down to plain "en" and "de", so applets_en and applets_de are
		// looked up rather than country-specific files.
		convert2Neutral();
		intFileNotFound = false;
	}
	/* ================================================================
	 * Method convert2Neutral()
	 * Description		Check default country and if it's Great Britain or Germany reset country to None.
	 * Prerequisite:	none
	 * Parameter:		In: none
	 * ==============================================================*/
	protected void convert2Neutral()
	{
		// GB?
		if(language.equalsIgnoreCase("en") && country.equalsIgnoreCase("GB"))
		{
			// Only English internationalization file
			language = "en";
			country = "";
		}

		// Germany?
		if(language.equalsIgnoreCase("de") && country.equalsIgnoreCase("DE"))
		{
			// Only German internationalization file
			language = "de";
			country = "";
		}
	}
	/* ================================================================
	 * Method setFactoryDefaultLocale()
	 * Description		Setup locale specific internationalization file name.
	 * Prerequisite:	none
	 * Parameter:		In: none
	 * ==============================================================*/
	protected void setFactoryDefaultLocale()
	{
		language = "en";
		country = "";

		intFileNotFound = false;
	}
	/* ================================================================
	 * Method isFactoryDefaultLocale()
	 * Description		Check if the current locale specific internationalization file name is the factory default.
	 * Prerequisite:	none
	 * Parameter:		None
	 * Return:			true if default done else false.
	 * ==============================================================*/
	protected boolean isFactoryDefaultLocale()
	{
		// Only "en" with an empty country counts. An en_GB system locale qualifies only after
		// convert2Neutral has run.
		if(language.equalsIgnoreCase("en") && country.equalsIgnoreCase(""))
		{
			return true;
		}
		return false;
	}
}
