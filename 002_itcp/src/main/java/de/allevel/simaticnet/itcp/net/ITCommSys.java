package de.allevel.simaticnet.itcp.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;

/**
 * Transport contract for this package. ITURLConn, the HTTP implementation, expects openConnection
 * first, then sendMessage, then receiveMessage, and closeConnection last. Each instance holds one
 * connection at a time, and a later openConnection replaces the previous one. receiveMessage reads
 * to the end of the stream, so one call yields one whole response.
 */
interface ITCommSys {

    /**
     * Common text for all "not implemented" warnings.
     */
    static final String NOT_IMPLEMENTED_ERR = "method not implemented";

    /**
     * Attempts to open a connection to the host given in the URL.
     *
     * @param url internet address used to open the connection
     * @return result of opening the connection
     * @exception IOException if an I/O exception occurs or
     *   if the URL is malformed (i.e. host cannot be resolved)
     */
    short openConnection(URL url) throws IOException;

    /**
     * Closes the connection.
     * In fact, this operation closes the inputStream which
     * closes the connection to the target if no other streams to
     * the target are currently open.
     * @exception IOException if the connection cannot be closed.
     */
    void closeConnection() throws IOException;

    /**
     * Writes the given (request) message download on the output
     * stream and sends it to the host.
     * @param contents message (header and data of a request)
     * @exception IOException if an error occurs while sending the message.
     * @exception IllegalArgumentException only for a point-to-point connection
     *  if the message is too long
     */
    void sendMessage(byte[] contents) throws IOException, IllegalArgumentException;

    /**
     * Appends the content of the input stream unmarshaled to the
     * receive buffer until the end of the input stream.
     * @return a buffer containing the complete message (header and data of a response)
     * @exception IOException if an error occurs while receiving messages (other then
     * a timeout on a connection oriented transport)
     * @exception InterruptedIOException if a timeout occurs while receiving messages
     *   on a conection oriented transport
     */
    byte[] receiveMessage() throws IOException, InterruptedIOException;

    /**
     * Returns a short description of this communication system.
     */
    String toString();

}
