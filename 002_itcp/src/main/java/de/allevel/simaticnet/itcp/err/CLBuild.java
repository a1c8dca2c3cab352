package de.allevel.simaticnet.itcp.err;

/**
 * Build dependant log output; all operations are empty in this build.
 */
public class CLBuild {

	/**
	 * Compile-time constant false, so any branch that tests it is fixed when compiled.
	 */
	public static final boolean DEBUG = false; 

	public void open(String filename) throws Exception {
	}
	
	public synchronized void close() {
	}
	
	/**
	 * Takes the CLMonitor.log arguments plus a protocol text and records nothing.
	 */
	public void log(int type, Object instance, String method, String message, String protocol) {
		}	
}
