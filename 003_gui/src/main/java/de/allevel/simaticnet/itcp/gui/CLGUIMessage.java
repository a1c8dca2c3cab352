package de.allevel.simaticnet.itcp.gui;

import de.allevel.simaticnet.itcp.err.CLMessage;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * internal class for the localization of the GUI Errors
 *
 */
public final class CLGUIMessage {
    private static String language = "en";
    private static String country = "";
    private static String basename = "gui";
    private static Locale locale = new Locale(language, country);

    private static CLGUIMessage instance = null;
    /**
     * Makes sure the "file not found" notice is printed only once per locale. Every setter clears
     * it, so the next failed load reports again.
     */
    private static boolean intFileNotFound = false;
    /**
     * Returns the singleton instance of all the methods.
     * As part of this initializing of the class the locale is determined:
     * <ol>
     * <li> If the internal messages are already available then
     *      their locale is used</li>
     * <li> otherwise the system default locale is set assumed that the
     *      language is supported. getString() is used to check for this.
     * </li>
     * </ol>
     * @return singleton instance of this class.
     */
    public static CLGUIMessage getInstance() {
        if (instance == null) {
            instance = new CLGUIMessage();

            try {
                // Class.forName is tried first so that a missing CLMessage raises the checked
                // ClassNotFoundException handled below. Without it, the direct reference on the
                // next line would fail with an error this catch does not handle.
                Class.forName("de.allevel.simaticnet.itcp.err.CLMessage");
                CLMessage.getInstance();
                setLocale(CLMessage.getLocale());
            } catch (ClassNotFoundException clCNF) {
                setSystemDefaultLocale();
            }
            // try if the messages are in place
            getString("ERROR");
        }
        return instance;
    }

    /** 
     * Returns the localized message matching the passed messageKey. 
     * <br>An attempt is made to find the localized messages in the following
     * order:
     * <ol>
     * <li>messages for language, country and variant defined
     * <li>messages for language and country defined
     * <li>messages for language defined
     * </ol>
     * If no localized messages are found, a notice containing the key is
     * returned.
     *
     * @param key  the message key that matches the localized message
     * @return     the localized message matching the message key
     */
    public static String getString(String key) {
        ResourceBundle msgs = null;
        msgs = CLGUIMessage.getMessages();
        if (msgs == null) {
            // Never returns null. Without any bundle, the caller gets this notice with the key
            // appended.
            return "Text resource not available: " + key;
        } else {
            try {
                return msgs.getString(key);
            } catch (MissingResourceException clMRE) {
                // Every bundle must define MESSAGE_KEY_UNKNOWN. This lookup is not caught, so a
                // bundle without it makes an unknown key throw.
                return msgs.getString("MESSAGE_KEY_UNKNOWN") + ": " + key;
            }
        }
    }

    /** 
     * Returns the localized messages. 
     * <br>An attempt is made to find the messages in the following
     * order:
     * <ol>
     * <li>messages for language, country and variant defined
     * <li>messages for language and country defined
     * <li>messages for language defined
     * </ol>
     * If nothing is found and the current locale is not the factory default,
     * the system default locale and then the factory default locale are tried.
     * The first message bundle that is found is returned. If no
     * localized message bundle is found, null is returned.
     *
     * @return     the localized message bundle
     */
    public static ResourceBundle getMessages() {
        // try getting the messages for the current language and country
        ResourceBundle msgs = null;
        try {
            // getBundle throws rather than returning null when nothing matches. So msgs stays null
            // only when this throws.
            msgs = ResourceBundle.getBundle(basename, locale);
        } catch (MissingResourceException clMRE) {
            // nothing to do
        }
        if (msgs == null) {
            if (!intFileNotFound) {
                if (country.length() > 0) {
                    System.out.println("Internationalization file not found: "
                            + basename + "_" + language + "_" + country + ".properties");
                } else {
                    System.out.println("Internationalization file not found: "
                            + basename + "_" + language + ".properties");
                }
                // no more
                intFileNotFound = true;
            }
            // When already at the factory default "en" with no country, nothing else is tried and
            // null is returned.
            if (!isFactoryDefaultLocale()) {
                // try system default language and country
                setSystemDefaultLocale();
                try {
                    msgs = ResourceBundle.getBundle(basename, locale);
                } catch (MissingResourceException clMRE) {
                    // language and country now hold the system default, so the message names that
                    // file, not the one first requested.
                    if (country.length() > 0) {
                        System.out.println("System default internationalization file not found: "
                                + basename + "_" + language + "_" + country + ".properties");
                    } else {
                        System.out.println("System default internationalization file not found: "
                                + basename + "_" + language + ".properties");
                    }
                // no more
                intFileNotFound = true;
                }
                if (msgs == null) {
                    // try factory default language and country
                    setFactoryDefaultLocale();
                    try {
                        msgs = ResourceBundle.getBundle(basename, locale);
                    } catch (MissingResourceException clMRE) {
                        if (country.length() > 0) {
                            System.out.println("Factory default internationalization file not found: "
                                     + basename + "_" + language + "_" + country + ".properties");
                    } else {
                            System.out.println("Factory default internationalization file not found: "
                                    + basename + "_" + language + ".properties");
                        }
                    // no more
                    intFileNotFound = true;
                    }
                }
            }
        }
        return msgs;
    }

    /** 
     * Set the language used for searching the localized messages.
     * @param lang language used for searching the localized messages
     */
    public static void setLanguage(String lang) {
        language = lang;
        // May clear the country. For example, setting "en" while the country is "GB" leaves
        // language "en" and country "".
        convert2Neutral();
        locale = new Locale(language, country);
        intFileNotFound = false;
    }

    /** 
     * Return the language used for the searching the localized messages.
     * @return     the language used for the localized messages
     */
    public static String getLanguage() {
        return language;
    }

    /** 
     * Set the country used for searching the localized messages.
     * @param ctry country used for searching the localized messages
     */
    public static void setCountry(String ctry) {
        country = ctry;
        convert2Neutral();
        locale = new Locale(language, country);
        intFileNotFound = false;
    }

    /**
     * Return the country used for the searching the localized messages.
     * @return     the country used for the localized messages
     */
    public static String getCountry() {
        return country;
    }

    /**
     * Set the basename used for searching the localized messages.
     * @param base basename used for searching the localized messages
     */
    public static void setBasename(String base) {
        basename = base;
        // locale is unchanged; the next getMessages loads the new base name with it.
        intFileNotFound = false;
    }

    /**
     * Return the basename used for the searching the localized messages.
     * @return     the basename used for the localized messages
     */
    public static String getBasename() {
        return basename;
    }

    /** 
     * Set the locale used for searching the localized messages.
     *
     * @param locale the locale used for localized messages
     */
    public static void setLocale(Locale locale) {
        // Only language and country are kept; any variant of the passed locale is dropped.
        language = locale.getLanguage();
        country = locale.getCountry();
        convert2Neutral();
        CLGUIMessage.locale = new Locale(language, country);
        intFileNotFound = false;
        // try to load the internal messages
        getString("ERROR");
    }

    /** 
     * Set the language and country used for searching the localized messages.
     *
     * @param language the language used for localized messages
     * @param country the country used for localized messages
     */
    public static void setLocale(String language, String country) {
        CLGUIMessage.language = language;
        CLGUIMessage.country = country;
        convert2Neutral();
        locale = new Locale(CLGUIMessage.language, CLGUIMessage.country);
        intFileNotFound = false;
        // try to load the internal messages
        getString("ERROR");
    }

    /** 
     * Return the locale used for searching the localized messages.
     *
     * @return the locale used for localized messages
     */
    public static Locale getLocale() {
        return locale;
    }

    /** 
     * Set the locale used for searching the localized messages to the system
     * default locale.
     * <br>If the language and country code of the system default locale is 
     * en-GB or de-DE, the language and country code is converted to en or
     * de.
     */
    public static void setSystemDefaultLocale() {
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        convert2Neutral();

        locale = new Locale(language, country);
        intFileNotFound = false;
    }

    /**
     * Matches case-insensitively. en_GB becomes en and de_DE becomes de, while other pairs such as
     * en_US pass through unchanged.
     */
    private static void convert2Neutral() {
        // convert English GB locale to English locale because the
        // messages are in English
        if (language.equalsIgnoreCase("en") && country.equalsIgnoreCase("GB")) {
            language = "en";
            country = "";
        }
        // convert German DE locale to German locale because the
        // messages are in German
        if (language.equalsIgnoreCase("de") && country.equalsIgnoreCase("DE")) {
            language = "de";
            country = "";
        }
    }

    private static void setFactoryDefaultLocale() {
        language = "en";
        country = "";
        locale = new Locale(language, country);
        intFileNotFound = false;
    }

    private static boolean isFactoryDefaultLocale() {
        if (language.equalsIgnoreCase("en") && country.equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }
}
