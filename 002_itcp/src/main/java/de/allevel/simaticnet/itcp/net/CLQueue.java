package de.allevel.simaticnet.itcp.net;

import java.util.Vector;

/**
 * <p><strong>Title:</strong>
 * Class Library Notification Queue</p>
 * <p><strong>Description:</strong>
 * Provides a FIFO buffer (queue) of Notifications.
 * </p>
 *
 */

public class CLQueue extends Vector {

    public  CLQueue() {
        super();
    }

    public synchronized Object get() {
        return get(0L);
    }
    
    /**
     * Returns the oldest enqueued element which is at the last position. The returned
     * object is removed from the queue.
     * This operation is synchronized.
     *
     * @param timeout int     int = 0: will *NOT* block on an empty queue.
     *                        int > 0: will block on an empty queue
     *                        for a maximum of <code>timeout</code> milliseconds.
     *                        int < 0: will block on an empty queue.
     *
     * @return Object   the oldest data object in the queue or
     *                  "null" if the queue is empty or the call had to wait.
     */
    public synchronized Object get(long timeout) {

        // On an empty queue with a nonzero timeout, the call waits for put or the timeout and then
        // returns null even if an element has arrived, so callers call again to take it.
        if (size() == 0 && timeout != 0) {

            try {
                if (timeout > 0) {
                    wait(timeout);
                }
                else {
                    wait();
                }
                return null;
            }
            catch(InterruptedException e) {
            }
        }

        // Also reached when timeout is 0 or the wait was interrupted.
        if (size()== 0) {
            return null;
        }

        Object olResult = null;

        try {
            // put inserts at index 0, so the oldest element is at the end. For example, put A then
            // put B gives [B, A], and this returns A.
            int index = size() - 1;
            olResult = elementAt(index);
            removeElementAt(index);
        }
        catch(ArrayIndexOutOfBoundsException e) {
            // this cannot happen because the queue is not empty
            // after the size check within the synchronized operation
            ;
        }

        return olResult;
    }

    /**
     * Adds a new element at position 0 of the queue; elements are taken
     * from the other end.
     * This operation is synchronized.
     */
    public synchronized void put(Object item) {
        insertElementAt(item, 0);
        // Wakes every thread waiting in get(long), and each of those calls returns null.
        notifyAll();
    }

}
