package de.allevel.simaticnet.itcp.api;

import java.applet.Applet;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Helper class holding a host and port parsed from a host string.
 *
 */
public class HostString implements Serializable {

    private String host;
    private int port;
    private Applet applet = null;


    /**
     * Constructs a new object of HostString.
     */
    public HostString() {
        // An empty string gives host "" and port 80.
        this("");
    }

    /**
     * Constructs a new object of HostString
     */
    public HostString(Applet applet) {
        // The port stays 0 here, since setApplet does not touch it.
        setApplet(applet);
    }

    /**
     * Constructs a new object of HostString
     */
    public HostString(String hostString) {
        separateHostAndPort(hostString);
    }

    /**
     * Sets the host to the specified <code>host</code>.
     *
     * @param host the host to set.
     */
    public void setHost(String host) {
        this.host = host;
        // Host and applet exclude each other: setting one clears the other.
        applet = null;
    }

    /**
     * Returns the host
     *
     * @return host the host to return.
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns the applet
     *
     * @return applet the applet property, see {@link #setApplet setApplet}.
     */
    public Applet getApplet() {
        return applet;
    }

    /**
     * Sets the applet
     *
     * @param applet the applet to set; the host is reset to an empty string.
     */
    public void setApplet(Applet applet) {
        host = "";
        this.applet = applet;
    }

    private void separateHostAndPort(String hostString) {
        // Colons collapse, so ":102" yields host "102" and port 80. Anything after a second colon
        // is ignored.
        StringTokenizer tokenizer = new StringTokenizer(hostString, ":", false);
        host = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        if (tokenizer.hasMoreTokens()) {
            try {
                // There is no range check, so negative or oversized ports are kept. "plc:abc"
                // falls back to port 80.
                port = Integer.valueOf(tokenizer.nextToken());
            } catch (NumberFormatException e) {
                port = 80;
            }
        } else {
            port = 80;
        }
    }


    /**
     * Sets the port to the specified <code>port</code>.
     *
     * @param port the port to set.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns the port
     *
     * @return the port to return.
     */
    public int getPort() {
        return port;
    }


    /**
     * Returns the host and port or <code>AppletHost</code>.
     *
     * @return the host string or the string <code>AppletHost</code>, if the host is <code>AppletHost</code>.
     */
    public String toString() {

        // The match ignores case, and any stored port is left out of the result.
        if (getHost().equalsIgnoreCase("AppletHost")) {
            return "AppletHost";
        }

        // For example, host "plc" with port 102 gives "plc:102".
        return new StringBuffer().append(getHost()).append(":").append(getPort()).toString();
    }
}
