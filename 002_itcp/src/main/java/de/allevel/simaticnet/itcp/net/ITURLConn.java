package de.allevel.simaticnet.itcp.net;

import de.allevel.simaticnet.itcp.err.CLMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Communicates with the least common denominator IP address:port:transport,rack,slot, which is the HTML web server listening probably to TCP port 80.
 */
    class ITURLConn implements ITCommSys {

    protected int log = 1;  // property constants used in error reporting

    /** URL connection to targetnode                     */
    private transient URLConnection anURLConnection;

    /**
     * URL of the the Host.
     * Will be used if the connection has been lost e.g. one time out or HTTP server disconnect.
     */
    private URL anURL;

    /**
     * Class Library error monitor to handle exceptions in
     * the same consistent manner in the whole package
     */
    private transient CLMonitor mon;


  /**
   * Calls the super class and gets singleton instance of CLMonitor.
   */
    public ITURLConn() {
        this.mon = CLMonitor.getInstance();
    }

    /**
     * If snifferDebug is enabled, print the message,
     * otherwise do nothing.
     */
    protected void snifferMessage(String message) throws IOException {
        if (snifferDebug) {
            System.out.println(message);
        }
    }


  /**
   * If enabled, prints out some additional debug information.
   */
    private static final boolean snifferDebug = false;
  
  /**
   * Attempts to open a connection to the host given in the URL.
   * @param url internet address used to open the connection
   * @return always 0
   * @throws IOException if an I/O exception occurs or
   *   if the URL is malformed (i.e. host cannot be resolved)
   */
    public short openConnection(URL url) throws IOException {

        this.anURL = url;
        // URL.openConnection does not connect yet. The request properties and flags below must be
        // set before the first connect, or URLConnection rejects them.
        anURLConnection = url.openConnection();

        this.anURLConnection.setRequestProperty ("Accept-Language", "*");
        this.anURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        this.anURLConnection.setRequestProperty("User-Agent", "S7BeansAPI/V2.5.3");
        // Required before getOutputStream can be used. For HTTP this makes the request a POST.
        anURLConnection.setDoOutput(true);
        // Turns caching off so each request reaches the target.
        anURLConnection.setUseCaches(false);

        return 0;
    } // openConnection

  /**
   * Operation not supported
   * @return short
   * @throws Error always
   */
    public short openConnection(String host, int port, byte[] subnetId, byte[] macAddress, short remoteTSAP)  {
        // Throws Error rather than an exception, so a catch of IOException or Exception does not
        // stop it.
        throw new Error(NOT_IMPLEMENTED_ERR);
    }



    // -- public closeConnection --

    /**
     * Closes the connection.
     * In fact, this operation closes the inputStream which
     * closes the connection to the target if no other streams to
     * the target are currently open.
     * @throws IOException if the connection cannot be closed.
     */
    public void closeConnection() throws IOException {
        // Requires a prior openConnection, because anURLConnection is otherwise null.
        anURLConnection.getInputStream().close();
    }


  /**
   * Writes the given (request) message download on the output
   * stream and sends it to the host.
   * @param contents message (header and data of a request)
   * @throws IOException if an error occurs while sending the message.
   */
    public void sendMessage(byte[] contents) throws IOException{

        // getOutputStream connects implicitly, so the connect() call after it is ignored by
        // URLConnection.
        OutputStream outStream = anURLConnection.getOutputStream();
        outStream.write(contents);
        outStream.flush();
        outStream.close();
        anURLConnection.connect();
    }


  /**
   * Appends the content of the input stream unmarshaled to the
   * receive buffer until the end of the input stream.
   * @return a buffer containing the complete message (header and data of a response)
   * @throws IOException if an error occurs while receiving messages (other then
   * a timeout on a connection oriented transport)
   * @throws InterruptedIOException if a timeout occurs while receiving messages
   *   on a conection oriented transport
   */
    public byte[] receiveMessage() throws IOException {
        byte[] data = new byte[128];
        int curLen = 0;

        InputStream dis = anURLConnection.getInputStream();
        // available() only sizes the initial buffer. The buffer grows as data is written, and 0 is
        // acceptable.
        ByteArrayOutputStream os = new ByteArrayOutputStream(dis.available());

        // Reads in 128-byte chunks until read returns -1. For example, a 300-byte response arrives
        // as 128 + 128 + 44 bytes.
        while (curLen >= 0) {
            curLen = dis.read(data, 0, 128);
            if (curLen >= 0) {
                os.write(data, 0, curLen);
            }
        }

        return os.toByteArray();
    }


    /**
     * @return Additional important information about this class
     */
    public String toString() {
        return "ITURLConn?";
    }

    /**
     * If the URL connection has been connected via a HTTP proxy.
     * @return True if using proxy
     */
    public boolean usingProxy() {
        // Valid only when the URL is http. Any other URLConnection type raises ClassCastException
        // here.
        return ((HttpURLConnection) anURLConnection).usingProxy();
    }

    /**
     * Close and then open the a connection
     */
    public void reconnect() throws IOException {
        // A URLConnection cannot be reused, so a fresh one is built from the URL stored by
        // openConnection. That means openConnection must have run first. Closing a lost or failed
        // connection throws, and is of no matter then.
        try {
            this.closeConnection();
        }
        catch (IOException e) {
        }
        this.openConnection(anURL);
    }

}
