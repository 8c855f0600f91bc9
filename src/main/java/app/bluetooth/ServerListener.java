package app.bluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.microedition.io.Connector;

import unnamed.SessionListener;
import app.util.Logger;

/**
 * Listens for incoming connections
 */
public final class ServerListener extends Thread {


	private final GameEngine server;

    /**
     * The notifier used to receive new connections
     */
    private volatile L2CAPConnectionNotifier notifier;

    /**
     * The connection used to send/receive data from the client 
     */
    private volatile L2CAPConnection connection;

    /**
     * Id of the connected client 
     */
    private byte clientId;

    /**
     * 0 created, 1 listening, 2 connected, 3 closed; 3 also marks a deliberate shutdown so errors
     * are not reported.
     */
    private volatile int state;

    private String clientName;

    /**
     * Input buffer for a single message
     */
    private final byte[] receiveBuffer;

    /**
     * The buffer is sized from the server's receive MTU, so a received packet always fits.
     */
    protected ServerListener(GameEngine server) {
        this.server = server;
        notifier = null;
        connection = null;
        clientId = (byte)-1;
        state = 0;
        receiveBuffer = new byte[server.receiveMtu];
    }

    public final void run() {
        // Catch any exceptions since we're non-critical
        Logger.debug("Server.Listener?.run(): starting", null);
        try {
            boolean connected;
            try {
                connected = initializeConnection();
            } finally {
                // After close() no replacement listener is started, so shutdown stops the chain of
                // acceptors.
                if (state == 3) {
                    return;
                }
                // Start a new listener for the next client
                if (server.connections.size() < 10) {
                    server.acceptor = new ServerListener(server);
                    server.acceptor.start();
                }
            }
            if (connected) {
                try {
                    listenLoop();
                } finally {
                    close();
                }
            }
        } catch (Exception e) {
            Logger.error("Server.Listener" + clientId + ".run()", e);
        } finally {
            Logger.debug("Server.Listener" + clientId + ".run(): terminating", null);
        }
    }

    private boolean initializeConnection() {
        int stage = 0;
        try {
            // Create the server notifier and attach it
            notifier = (L2CAPConnectionNotifier)Connector.open(server.url, Connector.READ_WRITE, true);
            // A close() that came while the notifier was opening had none to close, so the game
            // would stay offered after it.
            if (state == 3) {
                close();
                return false;
            }
            state = 1;
            Logger.debug("Server.Listener?.initializeConnection(): listening", null);
            connection = notifier.acceptAndOpen();
            // Holding the connections lock makes close() from another thread wait until
            // registration finishes or aborts.
            synchronized (server.connections) {
                // From here on errors are reported at level 3, while earlier ones use level 0.
                stage = 3;
                if (state == 3) {
                    // 'Disconnect' was called while client was connecting
                    return false;
                }
                Logger.debug("Server.Listener?.initializeConnection(): incoming connection", null); 
                byte id = server.nextClientId();
                
                // Send the assigned id to the client
                ByteArrayOutputStream outs = new ByteArrayOutputStream();
                DataOutputStream os = new DataOutputStream(outs);
                // Handshake: server sends one byte with the id, client answers with its name as a
                // UTF string.
                os.writeByte(id);
                os.close();
                connection.send(outs.toByteArray());
                // Wait up to a second for the reply
                for (int timeTotalMs = 0; !connection.ready() && timeTotalMs < 1000; timeTotalMs += 50) {
                    Thread.sleep(50L);
                }
                int count = connection.receive(this.receiveBuffer);
                // Read the packet
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.receiveBuffer, 0, count));
                // Read the name of the connected client
                this.clientName = in.readUTF(); 
                // clientId is only set after the handshake, so close() skips map removal for
                // clients never registered.
                this.clientId = id;
                //setting state
                server.acceptor = null;
                this.state = 2;
                this.server.connections.put(BluetoothPeer.getCachedByte(clientId), this);
                this.server.registry.register(BluetoothPeer.getCachedByte(clientId), this.connection);
                // Each listener accepts a single client, so its notifier is closed once connected.
                this.notifier.close();
                this.notifier = null;
                // Notify our listener
                try {
                    ((SessionListener) server.listener).onConnected(clientId);
                } catch (Exception e) {
                    // Close this connection if the listener fails
                    this.server.notifyError(clientId, 3, "clientConnected()", e);
                    close();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // Errors that happen while disconnecting are logged at a lower level and not reported
            Logger.log((state == 3) ? 2 : 0, "Server.Listener" + this.clientId + ".initializeConnection()", e);
            if (this.state != 3) {
            	this.server.notifyError(this.clientId, stage, null, e);
            }
            // shutdown the the thread
            close();
            return false;
        }
    }

    private void listenLoop() {
        Logger.debug("Server.Listener" + clientId + ".listenLoop(): listening for data", null);
        boolean isReady = false;
        try {
            while (true) {
                // receive blocks until a packet comes; a link closed on either side makes it throw,
                // which is the only way out of the loop.
                isReady = connection.ready();
                int count = connection.receive(receiveBuffer);

                try {
                	((SessionListener) this.server.listener).onDataReceived(clientId, this.receiveBuffer, count);
                } catch (Exception e) {
                	this.server.notifyError(clientId, 2, "messageArrived()", e);
                }
            }
        } catch (Exception e) {
            Logger.log((state == 3) ? 2 : 0, "Server.Listener" + clientId + ".listenLoop()" + " isReady: " + isReady, e);
            if (state != 3) {
                server.notifyError(clientId, 2, null, e);
            }
        }
    }


    /**
     * Closes the connection to this client
     */
    public final void close() {
        Logger.log("Server.Listener" + clientId + ".close(): closing connection", null);
        // Read before state changes to 3, so onDisconnected is sent only for a client that had
        // fully connected.
        boolean isConnected = state == 2;
        state = 3;
        if (clientId != -1) {
            synchronized (server.connections) {
                server.connections.remove(BluetoothPeer.getCachedByte(clientId));
                if (server.registry != null) {
                    server.registry.unregister(BluetoothPeer.getCachedByte(clientId));
                }
            }
        }
        try {
            if (notifier != null) {
                notifier.close();
                notifier = null;
            }
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (IOException e) {
            Logger.log("Server.Listener" + clientId + ".close()", e);
            server.notifyError(clientId, 1, null, e);
        }
        if (isConnected) {
            try {
                ((SessionListener) server.listener).onDisconnected(clientId);
            } catch (Exception e) {
                server.notifyError(clientId, 1, "clientDisconnected()", e);
            }
        }
    }
}
