/*
 * Static entry point holding process-wide settings for the library: the user's language and
 * country, the debug level, a shared lock object and the version string. setLocale stores the
 * language and country, then passes them to each message class in turn; getLanguage and getCountry
 * return the stored values, while getLocale asks CLMessage. terminate shuts the library down by
 * destroying managed objects before stopping its two worker threads.
 */
package de.allevel.simaticnet.itcp.api;

import de.allevel.simaticnet.itcp.err.CLMessage;
import de.allevel.simaticnet.itcp.err.CLMonitor;
import de.allevel.simaticnet.itcp.gui.CLGUIMessage;
import de.allevel.simaticnet.itcp.net.S7TransportQueue;
import de.allevel.simaticnet.itcp.util.CLUtilMessage;

import java.util.Locale;

public final class S7Api
{
	private static final String version = "V2.5.3";	// S7Api report

	/**
	 * Both stay null until setLocale is first called.
	 */
	private static String userLanguage;
	private static String userCountry;

	/**
	 * The only instance, created when the class loads; it exists to own objectLock, which
	 * getApiLock hands out.
	 */
	private static S7Api api = new S7Api();

	private transient Object objectLock = new Object();

	private S7Api() {}

	/**
	* Terminates the S7Api infrastructure.
	* <p>
	* Destroys all CLTimers, S7Variables, S7Devices and S7CPs and stops
	* the supporting S7Api threads.
	* </p>
	*/
	public static void terminate()
	{
		CLMonitor monitor = CLMonitor.getInstance();

		// Stop all timer threads:
		CLTimer.destroyAll();
		// Destroy all variables:
		S7Variable.destroyAll();
		// Destroy all devices:
		S7Device.destroyAll();
		// Destroy all CPs:
		S7CP.destroyAll();
		// Timers, variables, devices and CPs are all destroyed before the two supporting threads
		// are stopped below.
		monitor.log(
			CLMonitor.LOG_LEVEL,
			null,
			"S7Api.terminate",
			"All S7CPs, S7Devices, S7Variables and CLTimers are destroyed!"
		);

		// Stop the two supporting S7Api threads:
		S7Processing.terminate();
		S7TransportQueue.terminate();
		monitor.log(
			CLMonitor.LOG_LEVEL,
			null,
			"S7Api.terminate",
			"All S7Api threads are stopped!"
		);

		// Perform a few garbage collections as well:
		System.gc();
		// The first gc queues unreachable objects for finalization, runFinalization runs their
		// finalizers, and the second gc can then reclaim them.
		System.runFinalization();
		System.gc();
	}

	public static void setDebugLevel(int level)
	{
		CLMonitor monitor = CLMonitor.getInstance();

		// The level is set statically; the monitor instance fetched above is used only to log the
		// change.
		CLMonitor.setDebugLevel(level);
		monitor.log(
			CLMonitor.LOG_LEVEL,
			null,
			"S7Api.setDebugLevel",
			"Debug level set to: " + level
		);
	}

	public static void setLocale(String language, String country)
	{
		S7Api.userLanguage = language;
		S7Api.userCountry = country;

		CLMessage.getInstance();	// Always instantiated!
		CLMessage.setLocale(S7Api.userLanguage, S7Api.userCountry);

		// Log all messages to this object:
		CLMonitor monitor = CLMonitor.getInstance();

		try
		{
			// If the class cannot be found, only a warning is logged and the locale is still set
			// for CLUtilMessage below.
			Class.forName("de.allevel.simaticnet.itcp.gui.CLGUIMessage");
			CLGUIMessage.getInstance();
			CLGUIMessage.setLocale(S7Api.userLanguage, S7Api.userCountry);
		}
		catch (ClassNotFoundException ex)
		{
			monitor.log(
				CLMonitor.WARN_LEVEL,
				null,
				"S7Api.setLocale",
				"Class de.allevel.simaticnet.itcp.gui.CLGUIMessage not found!"
			);
		}
		try
		{
			Class.forName("de.allevel.simaticnet.itcp.util.CLUtilMessage");
			CLUtilMessage.getInstance();	// Always instantiated!
			CLUtilMessage.setLocale(S7Api.userLanguage, S7Api.userCountry);
		}
		catch (ClassNotFoundException ex)
		{
			monitor.log(
				CLMonitor.WARN_LEVEL,
				null,
				"S7Api.setLocale",
				"Class de.allevel.simaticnet.itcp.util.CLUtilMessage not found!"
			);
		}
		// Logs the locale as reported back by CLMessage rather than the raw arguments.
		monitor.log(
			CLMonitor.LOG_LEVEL,
			null,
			"S7Api.setLocale",
			"Locale set to: "+ CLMessage.getLocale()
		);
	}

	public static Locale getLocale()
	{
		CLMessage.getInstance();	// Always instantiated!
		return CLMessage.getLocale();
	}

	public static String getLanguage()
	{
		return S7Api.userLanguage;
	}

	public static String getCountry()
	{
		return S7Api.userCountry;
	}

	public static Object getApiLock()
	{
		return api.objectLock;
	}

	public static String getVersionString()
	{
		return version ;
	}
}
