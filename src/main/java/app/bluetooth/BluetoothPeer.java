/*
 * Holds the Bluetooth device state that client and server share, set once by the synchronized
 * static initialize() and read by every later constructor. initialize() must succeed before any
 * peer is built, because the constructor calls getLocalDevice(), which throws until then. The
 * constructor validates the listener, MTUs and uuid against the device limits read during
 * initialize(). Also supplies readable device names, listener error forwarding that never throws,
 * and shared Byte objects for small client ids.
 */
package app.bluetooth;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;

import app.util.Logger;

/**
 * Base class for BluetoothClient and GameEngine, the server.
 * This class is used to inherit some common functionality used by the client and server implementations.
 * It is not supposed to be used directly. 
 */
public class BluetoothPeer {
    
	/**
	 * Filled by the static block with Byte objects for 0 to 9, so equal ids map to the same
	 * instance.
	 */
	private static Byte[] byteCache;
	
    /**
     * Stays -1 until initialize() runs, and also when the device property is absent or not a
     * number; the constructor then skips its upper MTU bound.
     */
    private static int maxPacketSize = -1;

    private static int maxConnections = -1;

    /**
     * Written under the class lock in initialize() but read without it in getLocalDevice(), hence
     * volatile.
     */
    private static volatile LocalDevice localDevice;

    private static volatile String localName;

    /**
     * Listener notified about errors
     */
    protected final ChoiceList listener;

    /**
     * Maximum number of bytes per message
     */
    public final int receiveMtu;
    
    /**
     * Service uuid of the client/server
     */
    public final UUID serviceUuid;


    /**
     * The null check makes repeat calls do nothing; if getting the device fails, localDevice stays
     * null so a later call tries again.
     */
    public static synchronized void initialize() throws BluetoothStateException {
        if (localDevice == null) {
            localDevice = LocalDevice.getLocalDevice();
            if (localDevice == null) {
                throw new BluetoothStateException("Bluetooth unavailable");
            }
            // Falls back from friendly name to the Bluetooth address and then to "unknown".
            localName = getLocalDevice().getFriendlyName();
            if (localName == null) {
                localName = getLocalDevice().getBluetoothAddress();
            }
            if (localName == null) {
                localName = "unknown";
            }
            // The properties come back as strings; a missing one reaches parseInt as null, which
            // throws NumberFormatException and yields -1.
            maxPacketSize = parseProperty(LocalDevice.getProperty("bluetooth.l2cap.receiveMTU.max"), "maxPacketSize");
            maxConnections = parseProperty(LocalDevice.getProperty("bluetooth.connected.devices.max"), "maxConnections");
            Logger.log("Bluetooth initialized on " + localName + ", max. connections=" + maxConnections + ", max. packet size=" + maxPacketSize, null);
        }
    }

    /**
     * Returns -1 for any value parseInt rejects, so callers treat -1 as "limit unknown".
     */
    private static int parseProperty(String prop, String name) {
        try {
            return Integer.parseInt(prop);
        } catch (NumberFormatException e) {
            Logger.error("Failed to parse '" + prop + "' for " + name, e);
            return -1;
        }
    }

    public static LocalDevice getLocalDevice() {
        if (localDevice == null) {
            throw new IllegalStateException("Bluetooth was not initialized, use initialize()");
        }
        return localDevice;
    }

    /**
     * Checks run in order: initialized, listener, receive MTU, transmit MTU, uuid. With a device
     * maximum of 672, MTUs 48 to 672 pass while 40 or 700 throw; with -1 only the lower bound of
     * 48 applies. The transmit MTU is checked but not stored.
     */
    protected BluetoothPeer(UUID serviceUuid, int receiveMtu, int transmitMtu, ChoiceList listener) {
        // Make sure bluetooth was initialized correctly
        getLocalDevice();
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        // Sanity check for receive mtu
        if (receiveMtu < 48 || maxPacketSize >= 0 && receiveMtu > maxPacketSize) {
            throw new IllegalArgumentException("receiveMTU");
        }
        // Sanity check for transmit mtu
        if (transmitMtu < 48 || maxPacketSize >= 0 && transmitMtu > maxPacketSize) {
            throw new IllegalArgumentException("transmitMTU");
        }
        // Sanity check for uuid
        if (serviceUuid == null) {
            throw new IllegalArgumentException("server cannot be null");
        }
        this.serviceUuid = serviceUuid;
        this.listener = listener;
        this.receiveMtu = receiveMtu;
    }

    public static String getLocalName() {
        return localName;
    }

    /**
     * Passing false to getFriendlyName lets the stack return its known name without asking the
     * remote device. With includeAddress the result is the address, a colon and the name; an empty
     * or unreadable name gives the address alone.
     */
    public static String getDeviceName(RemoteDevice device, boolean includeAddress) {
        StringBuffer sb = new StringBuffer();
        try {
            String name = device.getFriendlyName(false);
            if ((name == null) || (name.length() == 0)) {
                sb.append(device.getBluetoothAddress());
            } else {
                if (includeAddress) {
                    sb.append(device.getBluetoothAddress()).append(':');
                }
                sb.append(name);
            }
        } catch (IOException e) {
            Logger.warn("Peer.getDeviceName(): cannot get friendly name", e);
            sb.append(device.getBluetoothAddress());
        }
        return sb.toString();
    }

    /**
     * Listener exceptions are caught and logged, so error reporting never throws into the calling
     * thread; a non-null methodName adds a log line naming the callback that failed.
     */
    protected final void notifyError(byte clientId, int level, String methodName, Exception e) {
        try {
            if (methodName != null) {
                Logger.error("Peer.listener." + methodName + " failed", e);
            }
            listener.handleError(clientId, level, e);
        } catch (Exception e1) {
            Logger.error("Peer.invokeErrorOccured(): listener.errorOccured() failed", e1);
        }
    }

    static {
        byteCache = new Byte[10];
        for (byte i = 0; i < 10; i++) {
            BluetoothPeer.byteCache[i] = new Byte(i);
        }
    }

    /**
     * Only ids 0 to 9 are held; any other value indexes outside the array.
     */
    public static Byte getCachedByte(byte b) {
        return BluetoothPeer.byteCache[b];
    }
}
