package de.allevel.simaticnet.itcp.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides the text resources of this package and manages the locale
 * used to look them up.
 *
 * <br>If the class <code>CLMessage</code> is available, its locale is used,
 * otherwise the locale is taken from the runtime system's default locale.
 * The locale can be changed afterwards through the setter methods of this class.
 *
 * <p>Fallback:<br>
 * If no internationalization file is found for the current locale, the
 * runtime system's default locale is tried, and after that the factory
 * default locale (English, no country). If even this is not available
 * no text resources can be provided.
 */
public final class CLUtilMessage {
	
	//############################################################################
	// static state variables common to all instances of this class
	//############################################################################

	private static String language = "en";	// default is factory default language
	/**
	 * Empty means a language-only locale; convert2Neutral collapses en_GB and de_DE to an empty
	 * country.
	 */
	private static String country = "";	// may be empty or country code
	private static String basename = "util";	// base name of the resource bundle
	/**
	 * Derived from language and country. Every method that changes either must rebuild it, because
	 * getMessages looks up by locale alone.
	 */
	private static Locale locale = new Locale(language, country);	// result of setLanguage/Country	

	//############################################################################
	// static singleton variables to implement this singleton class
	//############################################################################

	private static CLUtilMessage instance = null;
	/**
	 * Set after the first missing-file report so that repeated getString calls print it only once.
	 * Every setter clears it, so a new locale or basename is reported again.
	 */
	private static boolean intFileNotFound = false;	// only warn once if file missing

	//############################################################################

	/**
	 * Public static method to create new instance of singleton class
	 * and warm up subsequent calls to 'getString()'. Also sets the
	 * locale from the <code>CLMessage</code> class if available.
	 */
	public static CLUtilMessage getInstance() {
		// create instance of singleton class
		if ( instance == null ) {
			instance = new CLUtilMessage();

			// if available set the locale from the CLMessage class
			// otherwise set it back to the system default locale
			try {
				// Only ClassNotFoundException is caught, so the class is first probed by name. If
				// it is absent, this throws before the direct references below run.
				Class.forName("de.allevel.simaticnet.itcp.err.CLMessage");
				de.allevel.simaticnet.itcp.err.CLMessage.getInstance();
				// setLocale normalises the pair and loads the bundle once through
				// getString("ERROR").
				setLocale( de.allevel.simaticnet.itcp.err.CLMessage.getLocale() );
			} catch (ClassNotFoundException e) {
				// no problem, running without CLMessage
				setSystemDefaultLocale();
			}

			// warm up subsequent calls
			getString("ERROR");
		}

		// All state is static. The instance carries no data and only guarantees that the setup
		// above has run.
		return instance;
	}

	//=========================================================
	// get the text resources
	//=========================================================

	/**
	 * Static method for accessing string resources.
	 * This method is intended to be called internally
	 * by international classes in the <code>ITCP</code> package.
	 */
	public static String getString(String key) {
		
		ResourceBundle messageTexts = getMessages();
		
		// check if messageTexts exist:
		if (messageTexts == null) {
			// Reached only after all fallbacks failed. The key is still part of the result, so
			// callers never get null.
			return("Text resource not available: " + key);
		}

		// get message from messageTexts:
		try {
			return messageTexts.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key yields the MESSAGE_KEY_UNKNOWN text with the key appended, e.g.
			// "<text>: FOO".
			return String.valueOf(messageTexts.getString("MESSAGE_KEY_UNKNOWN") + ": " + key);
		}
	}

	/**
	 * Static method for accessing the <code>ResourceBundle</code>
	 * with the texts. The bundle corresponding to
	 * the current instance's language, country, basename
	 * is returned.
	 */
	public static ResourceBundle getMessages() {

		// Stays null only if every lookup below fails.
		ResourceBundle messageTexts = null;
		
		try
		{
			// get message texts from file in dependency of locale
			messageTexts = ResourceBundle.getBundle(basename, locale);
		} catch (MissingResourceException e) {
			if (!intFileNotFound) {
				if (country.length() > 0) {
					System.out.println("Internationalization file not found: " + basename + "_" + language + "_" + country + ".properties");
				} else {
					System.out.println("Internationalization file not found: " + basename + "_" + language + ".properties");
				}

				intFileNotFound = true;
			}
			
			// try default language/country-depending message file
			// and if that fails and we're not already working on
			// the factory default setting then try using the
			// factory default language & country
			if (    language.equalsIgnoreCase("en")
				   && country.equalsIgnoreCase("")
			   ) {
				// already using factory default language and country
			} else {
				// try default language/country
				setSystemDefaultLocale();
				// setSystemDefaultLocale has already overwritten language, country and locale. If
				// this lookup succeeds, the system default stays in effect for every later call
				// and getLocale reports it, not the locale that was set.
				try {
					// get message text from file in dependency of locale
					messageTexts = ResourceBundle.getBundle(basename, locale);
				} catch (MissingResourceException e1) {
					if (country.length() > 0) {
						System.out.println("System default internationalization file not found: " + basename + "_" + language + "_" + country + ".properties");
					} else {
						System.out.println("System default internationalization file not found: " + basename + "_" + language + ".properties");
					}

					// Set again because setSystemDefaultLocale cleared the flag just before this
					// lookup.
					intFileNotFound = true;
				}

				// Still null only when the system default lookup failed as well.
				if (messageTexts == null) {
					// try factory default language/country
					setFactoryDefaultLocale();
					// Last step is English with no country. If this misses too, null is returned
					// and getString answers with a fixed text naming the key.
					try {
						// get message text from file in dependency of locale
						messageTexts = ResourceBundle.getBundle(basename, locale);
					} catch (MissingResourceException e2) {
						if (country.length() > 0) {
							System.out.println("Factory default internationalization file not found: " + basename + "_" + language + "_" + country + ".properties");
						} else {
							System.out.println("Factory default internationalization file not found: " + basename + "_" + language + ".properties");
						}

						intFileNotFound = true;
					}
				}
			}
		}
		
		// Null after all lookups failed; getString turns that into a text.
		return messageTexts;
        }

	//=========================================================
        // set the default language
	// (also clears "file not found" warning)
	//=========================================================
	
	/**
	 * Sets the default two-letter language-coded
	 * language to be used.
	 * The country code is kept.
	 */
	public static void setLanguage( String pLanguage ) {
		// assign and convert to neutral selection
		language = pLanguage;
		// May change the pair: with country GB, setLanguage("en") leaves the country empty. The
		// country is kept only when no master pair matches.
		convert2Neutral();

		// compute the virtual language/country selection
		locale = new Locale( language, country);

		// reset the "file not found" warning
		intFileNotFound = false;
	}

	/**
	 * Gets the default two-letter language-coded
	 * language to be used.
	 */
	public static String getLanguage() {
		return language;
	}

	//=========================================================
        // set the default country
	// (also clears "file not found" warning)
	//=========================================================
	
	/**
	 * Sets the default two-letter ISO-coded country
	 * to be used.
	 */
	public static void setCountry( String pCountry ) {
		// assign and convert to neutral selection
		country = pCountry;
		// With language de, setCountry("DE") stores an empty country, so getCountry may not return
		// what was passed.
		convert2Neutral();

		// compute the virtual language/country selection
		locale = new Locale(language, country);

		// reset the "file not found" warning
		intFileNotFound = false;
	}

	/**
	 * Gets the default two-letter ISO-coded country
	 * to be used.
	 */
	public static String getCountry() {
		return country;
	}
	
	//=========================================================

	/**
	 * Allows changing of the basename for the resource
	 * bundle texts.
	 */
	public static void setBasename( String pBasename ) {
		// The locale is unchanged and, unlike setLocale, no lookup runs here, so a missing bundle
		// is only reported on the next getString.
		basename = pBasename;
		// reset the "file not found" warning
		intFileNotFound = false;
	}

	/**
	 * Gets the basename for the resource
	 * bundle texts.
	 */
	public static String getBasename() {
		return basename;
	}

	//=========================================================
	// set the locale (combination of language and country)
	//=========================================================

	/**
	 * Sets the default language and country
	 * to be used (from a <code>locale</code>
	 * object, preferrably from <code>CLMessage</code> class).
	 * Automatically converts to "definitive" code and clears "file not found" warning
	 */
	public static void setLocale( Locale pLocale ) {
		// convert to definitively given neutral selection
		language = pLocale.getLanguage();
		// pLocale must not be null.
		country = pLocale.getCountry();
		convert2Neutral();

		// compute the virtual language/country selection
		locale = new Locale(language, country);

		// reset the "file not found" warning
		intFileNotFound = false;

		// warm up subsequent calls
		getString("ERROR");
	}

	/**
	 * Sets the default language and country
	 * to be used (each as a two-letter-coded string).
	 * Automatically converts to "definitive" code and clears "file not found" warning
	 */
	public static void setLocale( String pLanguage, String pCountry ) {
		// assign and convert to definitively given neutral selection
		language = pLanguage;
		country = pCountry;
		// Both arguments must be non-null: convert2Neutral calls equalsIgnoreCase on language, and
		// the Locale constructor needs both.
		convert2Neutral();

		// compute the virtual language/country selection
		locale = new Locale(language, country);

		// reset the "file not found" warning
		intFileNotFound = false;

		// warm up subsequent calls
		getString("ERROR");
	}

	/**
	 * Gets the default language and country
	 * to be used (as a <code>locale</code> object).
	 */
	public static Locale getLocale() {
		return locale;
	}

	//############################################################################

	//=========================================================
	// set the default language & country for running system
	//=========================================================

	/**
	 * Sets the default language and country to the running system's
	 * default locale.
	 */
	public static void setSystemDefaultLocale() {
		language = Locale.getDefault().getLanguage();
		country = Locale.getDefault().getCountry();
		// For example, a system default of de_DE is stored as de with an empty country.
		convert2Neutral();

		// compute the virtual language/country selection
		locale = new Locale(language, country);

		// reset the "file not found" warning
		intFileNotFound = false;
	}

	//=========================================================
	// check for code concrete enough for virtual master languages
	//=========================================================

	/**
	 * Converts code to its virtual defining value
	 * for languages with masters (English &amp; German).
	 */
	private static void convert2Neutral() {
			//----------------------------------------------------------
			// treat English master language/country
			if( language.equalsIgnoreCase("en") && country.equalsIgnoreCase("GB") ) {
				// Matching ignores case, so EN with gb is stored as en with no country. Pairs that
				// do not match keep the case they were given.
				language = "en";
				country = "";
			}

			//----------------------------------------------------------
			// treat German master language/country
			if( language.equalsIgnoreCase("de") && country.equalsIgnoreCase("DE") ) {
				language = "de";
				country = "";
			}
	}

	//=========================================================
	// set the default language & country to the factory defaults
	//=========================================================
	
	/**
	 * Sets the default language and country to the factory defaults
	 * (English, no country), used as the final fallback.
	 */
	private static void setFactoryDefaultLocale() {
		// These are the values the factory check in getMessages compares against, so no conversion
		// is needed.
		language = "en";
		country = "";

		// compute the virtual language/country selection
		locale = new Locale(language, country);

		// reset the "file not found" warning
		intFileNotFound = false;
	}

	/**
	 * Checks whether the factory default locale is in use.
	 */
	private static boolean isFactoryDefaultLocale() {
		// check if factory default locale is in use
		if (language.equalsIgnoreCase("en")
		    && country.equalsIgnoreCase("")) {
			// factory default locale is in use
			return true;
		} else {
			// factory default locale is not in use!!
			return false;
		}
	}

	//=========================================================

}
