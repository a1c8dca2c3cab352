/*
 * Reports a transport outcome to its implementer: either a usable connection or an exception, each
 * with a caller-supplied object.
 */
package de.allevel.simaticnet.itcp.net;

/**
 * callback interface for transport connection
 */
public interface S7TransportCallback {
    public void doOnS7Connection(Object obj, S7TransportConnection aS7TransportConnection);
    public void doOnS7Exception(Object obj, Exception ex);
}
