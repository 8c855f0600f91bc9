package app.bluetooth;

import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.UUID;

import app.util.Logger;

/**
 * Bluetooth server of a network game: one ServerListener waits for the next client while the
 * connected ones are kept by id.
 */
public final class GameEngine extends BluetoothPeer {

    /**
     * Connection URL of the L2CAP service
     */
    final String url;

    /**
     * Connected clients: ServerListener by cached client id
     */
    final Hashtable connections = new Hashtable();

    /**
     * The listener waiting for the next client, if any
     */
    volatile ServerListener acceptor;

    Registry registry;

    private volatile boolean closed = false;

    public GameEngine(int receiveMtu, int transmitMtu, UUID serviceUuid, ChoiceList listener) {
        super(serviceUuid, receiveMtu, transmitMtu, listener);
        url = "btl2cap://localhost:" + serviceUuid.toString() + ";name=Balda;ReceiveMTU=" + receiveMtu
                + ";TransmitMTU=" + transmitMtu;
    }

    /**
     * Makes the device discoverable and starts waiting for clients.
     */
    public final void open() throws BluetoothStateException {
        // If this throws BluetoothStateException, registry and acceptor stay unset and close() has
        // to cope with that.
        getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        // send() goes through registry, so open() must have reached this line before any send().
        registry = new Registry(listener);
        acceptor = new ServerListener(this);
        acceptor.start();
    }

    /**
     * The lowest id from 0 to 9 that no connected client holds, or -1.
     */
    final byte nextClientId() {
        // Ids run from 0 to 9, so at most ten clients are kept. Hashtable matches keys with
        // equals, so any Byte of the same value finds an entry.
        for (byte id = 0; id < 10; id++) {
            if (!connections.containsKey(getCachedByte(id))) {
                return id;
            }
        }
        // All ten ids are taken.
        return -1;
    }

    public final void send(byte clientId, byte[] data) {
        registry.send(getCachedByte(clientId), data);
    }

    /**
     * Stops waiting for clients and closes every connection; a second call does nothing.
     */
    public final void close() {
        if (closed) {
            return;
        }
        closed = true;
        // acceptor is cleared before the listener is closed, so code reading the field already
        // sees no waiting listener.
        ServerListener waiting = acceptor;
        acceptor = null;
        if (waiting != null) {
            waiting.close();
        }
        ServerListener[] open;
        // The listeners are copied under the table's lock and closed only after it is released, so
        // no close() runs while the lock is held.
        synchronized (connections) {
            open = new ServerListener[connections.size()];
            int i = 0;
            for (java.util.Enumeration e = connections.elements(); e.hasMoreElements();) {
                open[i++] = (ServerListener) e.nextElement();
            }
        }
        for (int i = 0; i < open.length; i++) {
            open[i].close();
        }
        // registry is still null when open() was never called or failed at setDiscoverable.
        if (registry != null) {
            registry.closeAll();
        }
        Logger.debug("GameEngine.close(): closed", null);
    }
}
