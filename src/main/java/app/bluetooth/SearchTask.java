package app.bluetooth;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

import app.util.Logger;

/**
 * A game server found in radio range: its device, address and name, and the way to connect to it.
 */
public final class SearchTask implements DiscoveryListener {

    /**
     * Held by whoever uses the discovery agent, so that one search runs at a time
     */
    public static final Object searchLock = new Object();

    public final String address;

    public final String name;

    private final RemoteDevice device;

    private String url;

    private boolean searching;

    public SearchTask(RemoteDevice device) {
        this.device = device;
        this.address = device.getBluetoothAddress();
        this.name = BluetoothPeer.getDeviceName(device, false);
    }

    /**
     * Finds the game service on this device, connects to it and answers the server's handshake:
     * the client id comes in as one byte, the local device name goes out as a UTF string.
     */
    public final L2CAPConnection openConnection(UUID serviceUuid) throws IOException, InterruptedException {
        // searchLock is held for the whole service search, so a second openConnection, on any
        // device, waits until this one completes.
        synchronized (searchLock) {
            // Reset first so that a URL from an earlier search is never reused.
            url = null;
            searching = true;
            DiscoveryAgent agent = BluetoothPeer.getLocalDevice().getDiscoveryAgent();
            // Results arrive on the stack's threads: first servicesDiscovered, then
            // serviceSearchCompleted, both on this object.
            agent.searchServices(null, new UUID[] { serviceUuid }, device, this);
            synchronized (this) {
                // Only serviceSearchCompleted clears searching. The loop also absorbs wake-ups
                // that come early.
                while (searching) {
                    wait();
                }
            }
        }
        // Also reached when the search ended with an error code, because respCode is not checked.
        if (url == null) {
            throw new IOException("service not found on " + address);
        }
        L2CAPConnection connection = (L2CAPConnection) Connector.open(url);
        // The buffer is one receive MTU long, so a whole L2CAP packet fits. A shorter buffer would
        // lose the rest of the packet.
        byte[] id = new byte[connection.getReceiveMTU()];
        // The client id is the first byte of the server's first packet. An empty packet closes the
        // link.
        if (connection.receive(id) < 1) {
            connection.close();
            throw new IOException("no client id");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeUTF prefixes a two-byte length, so "Bob" goes out as the 5 bytes 0, 3, 'B', 'o',
        // 'b'.
        new DataOutputStream(bytes).writeUTF(BluetoothPeer.getLocalName());
        connection.send(bytes.toByteArray());
        Logger.debug("SearchTask.openConnection(): client " + id[0] + " of " + address, null);
        return connection;
    }

    public final void servicesDiscovered(int transId, ServiceRecord[] records) {
        if (records != null && records.length > 0) {
            // Only the first record is used, asking for no authentication, no encryption and no
            // master role.
            url = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }
    }

    /**
     * synchronized because notifyAll needs the monitor that openConnection waits on.
     */
    public final synchronized void serviceSearchCompleted(int transId, int respCode) {
        searching = false;
        notifyAll();
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
    }

    public final void inquiryCompleted(int discType) {
    }

    public final String toString() {
        return address + ":" + name;
    }
}
