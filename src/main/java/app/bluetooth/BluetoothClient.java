/*
 * Opens one L2CAP link to a chosen server on a background thread and hands each received packet to
 * the message handler. connect() stores the server and starts run(), which opens the link,
 * registers it in a Registry under id 0 and then loops on receive until the link fails or
 * disconnect() nulls the connection. The connection field is shared by the caller and listener
 * threads, so it is set and cleared under lock, and run() reads it after a failure to tell a
 * requested disconnect from a lost link.
 */
package app.bluetooth;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.UUID;

import unnamed.ServerMessageHandler;
import app.util.Logger;

/**
 * BlueTooth client
 */
public final class BluetoothClient extends BluetoothPeer implements ChoiceList, Runnable {
	
    /**
     * Guards writes to connection, so run() and disconnect() never both act on a half-set link.
     */
    private final Object lock = new Object();
    
    private L2CAPConnection connection;

    /**
     * Volatile because connect() writes it on the caller's thread and run() reads it on the
     * listener thread.
     */
    private volatile SearchTask server;
    
    /**
     * Created in run() only after the link opens; send() depends on it, so sending is possible
     * only once run() has registered the connection.
     */
    private Registry registry;

    /**
     * Id under which the single server link is registered and sent on; it is also the client id
     * given to notifyError.
     */
    private static final Byte zeroByte = new Byte((byte) 0);

    /**
     * Input buffer for a single message
     */
    private final byte[] receiveBuffer = new byte[256];


    /**
     * The superclass checks 256 against 48 and the device's reported maximum, so construction
     * throws if the device reports a maximum below 256.
     */
    public BluetoothClient(UUID serviceUuid, int receiveMtu, int transmitMtu, ServerMessageHandler messageHandler) {
        // The requested MTUs are ignored, a fixed size of 256 bytes is used
        super(serviceUuid, 256, 256, messageHandler);
    }

    /**
     * Connects to the specified server
     */
    public final void connect(SearchTask server) {
        // The connection is set on the listener thread, so this check only sees a link that run()
        // has already opened.
        if (this.connection != null) {
            throw new IllegalArgumentException("Client connected, disconnect first");
        }
        this.server = server;
        // Returns before the link is open; a failure to connect is reported later through
        // notifyError at level 3.
        new Thread(this).start();
    }

    /**
     * Disconnects from server 
     */
    public final void disconnect() {
        // Clearing connection under the lock is what run() checks to decide whether its receive
        // failure was requested.
        synchronized (this.lock) {
            if (this.connection != null) {
                try {
                    this.registry.closeAll();
                    this.connection.close();
                    connection = null;
                } catch (Exception e) {
                    Logger.log("Client.disconnect()", e);
                    notifyError((byte) 0, 1, null, e);
                }
                // The handler is told of the disconnect even when closing the link failed.
                try {
                    ((ServerMessageHandler) listener).disconnect();
                } catch (Exception e) {
                    notifyError((byte) 0, 1, "disconnected()", e);
                }
                Logger.debug("Client.disconnect(): disconnected", null);
            }
        }
    }

    /**
     * Listen for data from the server
     */
    public final void run() {
        Logger.debug("Client.run(): starting listener", null);
        try {
            try {
                synchronized (lock) {
                    connection = server.openConnection(serviceUuid);
                }
                registry = new Registry(this);
                registry.register(zeroByte, connection);
            } catch (Exception e) {
                Logger.error("Client.run(): connecting", e);
                // Returning here ends the thread without calling disconnect(); the finally still
                // logs termination.
                notifyError((byte) 0, 3, null, e);
                return;
            }
            try {
                Logger.debug("Client.run(): waiting for data", null);
                L2CAPConnection current;
                // Reading the field into a local once per pass means a concurrent disconnect()
                // only stops the loop at the next check.
                while ((current = connection) != null) {
                    // receive blocks until a packet comes; a link closed on either side makes it
                    // throw, which leaves the loop through the outer catch.
                    int count = current.receive(receiveBuffer);
                    try {
                        ((ServerMessageHandler) listener).handleMessage(receiveBuffer, count);
                    } catch (Exception e) {
                        // A failing handler is reported at level 2 and the loop keeps receiving.
                        notifyError((byte) 0, 2, "messageArrived()", e);
                    }
                }
            } catch (Exception e) {
                boolean isDisconnected;
                int disconnectLevel;
                synchronized (lock) {
                    isDisconnected = connection == null;
                    // A null connection means disconnect() ran first, so the failure is expected:
                    // it is logged at level 3 and not reported.
                    disconnectLevel = isDisconnected ? 3 : 0;
                }
                Logger.log(disconnectLevel, "Client.run()", e);
                if (!isDisconnected) {
                    notifyError((byte) 0, 2, null, e);
                }
                // Safe to call again after a requested disconnect, since disconnect() does nothing
                // once connection is null.
                disconnect();
            }
        } finally {
            Logger.debug("Client.run(): terminating", null);
        }
    }

    /**
     * Sends data to the server
     */
    public final void send(byte[] data) {
        this.registry.send(zeroByte, data);
    }

    /**
     * Reports the error to the listener with the given level and then drops the link.
     */
    public final void handleError(byte clientId, int level, Exception e) {
        notifyError(clientId, level, null, e);
        disconnect();
    }
}
