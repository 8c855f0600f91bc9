/*
 * Keeps each client's L2CAP connection in a Hashtable keyed by its Byte id, so send can reach one
 * client and closeAll can shut them all. An id must be registered before data sent to it goes
 * anywhere.
 */
package app.bluetooth;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.L2CAPConnection;

import app.util.Logger;

/**
 * The open connections of a peer by client id; a failed send is reported to the listener as a
 * lost link (level 2).
 */
public final class Registry {

    private final Hashtable connections = new Hashtable();

    private final ChoiceList listener;

    public Registry(ChoiceList listener) {
        this.listener = listener;
    }

    public final void register(Byte clientId, L2CAPConnection connection) {
        connections.put(clientId, connection);
    }

    public final void unregister(Byte clientId) {
        connections.remove(clientId);
    }

    public final void send(Byte clientId, byte[] data) {
        L2CAPConnection connection = (L2CAPConnection) connections.get(clientId);
        if (connection == null) {
            return;
        }
        try {
            connection.send(data);
        } catch (IOException e) {
            Logger.error("Registry.send()", e);
            // The failing connection is not removed here, so a later send to the same id tries it
            // again.
            listener.handleError(clientId.byteValue(), 2, e);
        }
    }

    public final void closeAll() {
        Enumeration all = connections.elements();
        while (all.hasMoreElements()) {
            // A connection that fails to close is only logged, so the remaining ones are still
            // closed and the table is still cleared.
            try {
                ((L2CAPConnection) all.nextElement()).close();
            } catch (IOException e) {
                Logger.log("Registry.closeAll()", e);
            }
        }
        connections.clear();
    }
}
