package de.allevel.simaticnet.itcp.err;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implementation of all functions to get the language-specific message.
 * This class is accessing (loading and searching) the language-specific property files, 
 * means the format must be basename_iso-639-lang_iso-3166-country.properties.<br>
 * e.g. base name for this package is "api"<br> 
 */
public final class CLMessage {

 	/**
     * The ISO-639 language code.
     */
	private static String language = "en";
	
 	/**
     * The ISO-3166 country code.
     */
   private static String country = "";
	
 	/**
     * The language-specific property files must have a base name, in this package "api".
     */
   private static String basename = "api";
 	/**
     * The locale consisting of language and country.
     */
   private static Locale locale = new Locale(language,country);

 	/**
     * The instance (singleton)
     */
   private static CLMessage instance;
   
	/**
	 * Suppresses repeated missing-file warnings. Every locale change and setBasename clears it, so
	 * the new file can be reported once.
	 */
	private static boolean intFileNotFound = false;
	/**
	 * Set while getMessages falls back to other locales.
	 */
	private static boolean inFallback = false;
	/**
	 * Fetched during class initialisation, so CLMonitor exists before any CLMessage method runs.
	 */
	private static CLMonitor mon = CLMonitor.getInstance();

   
   /**
    * Creating the instance switches to the system default locale and overrides any language or
    * country set earlier through the static setters.
    */
   public static CLMessage getInstance()
   {
      if (instance == null)
      {
	      instance = new CLMessage();
  		  setSystemDefaultLocale();
		  getString("ERROR");	// Kick of creation of messages bundle
      }
      return instance;
   }

	/**
	 * Gives a placeholder when no bundle loads, and the MESSAGE_KEY_UNKNOWN text plus the key when
	 * the key is absent. If the bundle also lacks MESSAGE_KEY_UNKNOWN, MissingResourceException
	 * propagates.
	 */
	public static String getString(String key){
	 	ResourceBundle messages;
	 	
		messages = getMessages();
		if (messages == null){
	   		return "Text resource not available: " + key;
		}

		try {
	   		return messages.getString(key);
	  	} catch(MissingResourceException e) {
	   		return messages.getString("MESSAGE_KEY_UNKNOWN") + ": " + key;
	  	}
   }
	/**
	 * The bundle is looked up on every call, and ResourceBundle caches it. Fallback order: current
	 * locale, system default, then en with no country. Each fallback overwrites the static
	 * language, country and locale, so after a failure the class stays on the locale tried last.
	 */
	public static ResourceBundle getMessages()
	{
		ResourceBundle messages = null;

		// Try to get message for desired locale
		try{
			messages = ResourceBundle.getBundle(basename, locale);
		}catch(MissingResourceException e){
	   		messages = null;	// be sure
		}

		// The log calls below ask for texts again; while falling back, those get the placeholder.
		if (messages == null && !inFallback)	// fall back to default
		{
			inFallback = true;
			if (intFileNotFound == false){
				if (country.length() > 0){
					mon.log(CLMonitor.WARN_LEVEL,null,"getMessages", "Internationalization file not found: " + basename+"_"+language+"_"+country+".properties");
				}else{
					mon.log(CLMonitor.WARN_LEVEL,null,"getMessages", "Internationalization file not found: " + basename+"_"+language+".properties");
				}
				intFileNotFound = true;
			}
			// The system default step is skipped when the locale is already en with no country.
			if ((language.equalsIgnoreCase("en") && country.equalsIgnoreCase("")) == false){ // now try system default
				setSystemDefaultLocale();
				// Try to get message for desired locale
				try{
					messages = ResourceBundle.getBundle(basename, locale);
				}catch(MissingResourceException e){
		   			messages = null;	// be sure
				}		
				
				if (messages == null)	// still not found, fall back to default
				{
					if (country.length() > 0){
						mon.log(CLMonitor.WARN_LEVEL,null,"getMessages", "System default internationalization file not found: " + basename+"_"+language+"_"+country+".properties");
					}else{
						mon.log(CLMonitor.WARN_LEVEL,null,"getMessages", "System default internationalization file not found: " + basename+"_"+language+".properties");
					}
					intFileNotFound = true;

					// Try to get fault condition message for fallback locale
					setFactoryDefaultLocale();
					try{
						messages = ResourceBundle.getBundle(basename, locale);
					}catch(MissingResourceException e){
	   					messages = null;	// be sure
					}
					if (messages == null)	// still not found, fall back to default
					{
						if (country.length() > 0){
							mon.log(CLMonitor.ERROR_LEVEL,null,"getMessages", "Factory default internationalization file not found: " + basename+"_"+language+"_"+country+".properties");
						}else{
							mon.log(CLMonitor.ERROR_LEVEL,null,"getMessages", "Factory default internationalization file not found: " + basename+"_"+language+".properties");
						}
						// Don't call monitor again go back
						intFileNotFound = true;		
					}
				}				
			}
			inFallback = false;
		}
		return messages;
	}

	public static void setLanguage(String aLanguage)
	{
		language = aLanguage;
		// Must run before the Locale is built so that en_GB and de_DE load the country-less files.
		convert2Neutral();
		locale = new Locale(language,country);
		intFileNotFound = false;
		mon.log(CLMonitor.LOG_LEVEL,null,"setLanguage", basename+" locale set to user definition: " + locale);
	}
	public static String getLanguage()
	{
		return language;
	}

	public static void setCountry(String aCountry)
	{
		country = aCountry;
		convert2Neutral();
		locale = new Locale(language,country);
		intFileNotFound = false;
		mon.log(CLMonitor.LOG_LEVEL,null,"setCountry", basename+" locale set to user definition: " + locale);
	}
	public static String getCountry()
	{
		return country;
	}
	
	public static void setBasename(String aBasename)
	{
		basename = aBasename;
		intFileNotFound = false;
	}
	public static String getBasename()
	{
		return basename;
	}
	/**
	 * Only language and country are taken, and any variant is dropped.
	 */
	public static void setLocale(Locale aLocale){
		language = aLocale.getLanguage();
		country = aLocale.getCountry();
		convert2Neutral();
		locale = new Locale(language,country);
		intFileNotFound = false;
		mon.log(CLMonitor.LOG_LEVEL,null,"setLocale", basename+" locale set to user definition: " + locale);
		getString("ERROR");	// Kick of creation of messages bundle, if not already done
	}	
	public static void setLocale(String aLanguage, String aCountry){
		language = aLanguage;
		country = aCountry;
		convert2Neutral();
		locale = new Locale(language,country);
		intFileNotFound = false;
		mon.log(CLMonitor.LOG_LEVEL,null,"setLocale", basename+" locale set to user definition: " + locale);
		getString("ERROR");	// Kick of creation of messages bundle, if not already done
	}	
	public static Locale getLocale(){
		return locale;
	}
	public static void setSystemDefaultLocale(){
		language = Locale.getDefault().getLanguage();
		country = Locale.getDefault().getCountry();
		convert2Neutral();
		locale = new Locale(language,country);
		intFileNotFound = false;
		mon.log(CLMonitor.LOG_LEVEL,null,"setSystemDefaultLocale", basename+" locale set to system default: " + locale);
	}
	/**
	 * Matching ignores case. en_GB and de_DE become "en" and "de" with an empty country; other
	 * pairs are left as given.
	 */
	private static void convert2Neutral(){
		if (language.equalsIgnoreCase("en") && country.equalsIgnoreCase("GB")){
			language = "en";
			country = "";
		}		
		if (language.equalsIgnoreCase("de") && country.equalsIgnoreCase("DE")){
			language = "de";
			country = "";
		}		
	}
	
	/**
	 * Last fallback in getMessages. en with no country needs no convert2Neutral.
	 */
	private static void setFactoryDefaultLocale(){
		language = "en";
		country = "";
		locale = new Locale(language,country);
		intFileNotFound = false;
		mon.log(CLMonitor.LOG_LEVEL,null,"setFactoryDefaultLocale", basename+" locale set to factory default: " + locale);
	}
	
	private static boolean isFactoryDefaultLocale(){
		if (language.equalsIgnoreCase("en") && country.equalsIgnoreCase("")){
			return true;
		}
		return false;
	}
}
