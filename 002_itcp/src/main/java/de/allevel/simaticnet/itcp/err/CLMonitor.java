package de.allevel.simaticnet.itcp.err;

import java.beans.PropertyChangeSupport;
import java.io.PrintStream;

/**
 * Monitor, designed as a Singleton object.
 * It has an internal debug level. Use only the {@link #getInstance} method
 * to get the instance. Message texts are taken from {@link CLMessage}.
 */
public final class CLMonitor {

    public static final int VOID_LEVEL = 0;
    public static final int LOG_LEVEL = 1;
    public static final int WARN_LEVEL = 2;   
    public static final int ERROR_LEVEL = 3;
    public static final int FATAL_LEVEL = 4;
    
    /**
     * Types below this level are dropped. VOID_LEVEL turns all output off.
     */
    private static int debugLevel = ERROR_LEVEL;
	static public PrintStream out = System.out;
    private static CLMonitor instance;
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private CLDiffTime aCLDiffTime;

	CLBuild build;	// Build dependant functions
    
	// Bean properties
	public static final String BEAN_VERSION = "V2.5.3";
	public static final String BEAN_DATE = "2003-02-25";

    public static int getDebugLevel() {
		return debugLevel;
	}
	public static void setDebugLevel(int level) {
	    debugLevel = level;
	}
	/**
	 * The first call resets debugLevel to ERROR_LEVEL, so setDebugLevel must be called after it to
	 * take effect.
	 */
	public static synchronized CLMonitor getInstance() {
		if (instance == null) {
			instance = new CLMonitor();
			instance.aCLDiffTime = new CLDiffTime();
			CLMonitor.debugLevel = ERROR_LEVEL; // default factory
		}		
		return instance;
	}	
	// user are only allowed to use getInstance()
	protected CLMonitor() {
		// Only prints a warning and does not stop a second instance from being built.
		if (instance != null) {
		    System.out.println("CLMonitor " + "already instanciated. Use only CLMonitor.getInstance()!");
		}
	}
	
	/**
	 * Uses the message text of the type {@link CLMessage} and formats them.
	 * The output format is:<br>
	 * [time stamp] message type: [instance] method: string
	 * @param type {@link #LOG_LEVEL}, {@link #WARN_LEVEL}, {@link #ERROR_LEVEL}, {@link #FATAL_LEVEL}
	 * @param instance an instance of that class from where a log entry is established
	 * @param method the method name itself
	 * @param string the comment from where something has been gone wrong. In this comment context
	 * can be hidden towards variables.
	 */
	public void log(int type, Object instance, String method, String string) {
		String sBuffer;
		// Returns before the message bundle is touched when output is off.
		if (debugLevel < LOG_LEVEL) return;
		// Runs even for types filtered out below, so the first log call at any level loads the
		// bundle.
		CLMessage aCLMessage = CLMessage.getInstance();	
		
		// E.g. with the default ERROR_LEVEL, LOG and WARN entries are dropped while ERROR and
		// FATAL are printed.
		if (type >= debugLevel) {
			switch (type){
				case LOG_LEVEL:
					sBuffer = aCLMessage.getString("MESSAGE");
					break;
				case WARN_LEVEL:
					sBuffer = aCLMessage.getString("WARNING");
					break;
				case ERROR_LEVEL:
					sBuffer = aCLMessage.getString("ERROR");
					break;
				case FATAL_LEVEL:
					sBuffer = aCLMessage.getString("FATAL");
					break;
					// Unknown type values are labelled as errors.
					default:
					sBuffer = aCLMessage.getString("ERROR");
					break;					
			}
			// Output goes straight to System.out. The time stamp is the elapsed time since the
			// monitor was created, because diff mode stays off.
			System.out.println("[" + aCLDiffTime.readDiffString() + "] " + sBuffer + ": [" + instance + "] " + method + ": " + string);
		}
	}

	/**
	 * Dump of a byte field; produces no output in this build.
	 */
	public void dump(int type, Object instance, String method, String string, byte buffer[]) {
		// buffer must not be null even though nothing is printed.
		int length = buffer.length;
	}
	/**
	 * Dump of a part of a byte field; produces no output in this build.
	 */
	public void dump(int type, Object instance, String method, String string, byte buffer[], int begin, int len) {
	}

	/**
	 * Returns the JavaBean name of a class instance
	 * @param instance a class instance
	 * @return the simple class name followed by "@" and the identity hash code
	 */
	public static String getInstanceName(Object instance) {
		String className = instance.getClass().getName();
		String hashValue = String.valueOf(System.identityHashCode(instance));
		// Strips the package prefix, e.g. class a.b.Foo with hash 42 gives "Foo@42". instance must
		// not be null.
		return (className + "@" + hashValue).substring(className.lastIndexOf ('.')+1);
	}

	/**
	 * Same clock as the log entries; reading it does not restart the clock.
	 */
	public String getTimeStamp() {
		return aCLDiffTime.readDiffString();
	}
	
}
