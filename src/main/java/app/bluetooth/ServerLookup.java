/*
 * Finds nearby servers offering one service in two phases: a device inquiry collects every device
 * in range, then each device is searched in turn for serviceUuid. Discovery callbacks arrive on
 * stack threads; each one that ends a phase sets searchDone and notifies the devices monitor,
 * where run() waits before starting the next step. Each new server is passed to the callback as it
 * is found, and showMenu() runs once the search ends or is interrupted. cancel() may be called
 * from any thread: it sets cancelled and stops whichever step searchState says is running, and
 * run() checks cancelled again right after starting each step.
 */
package app.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import unnamed.MenuBuilder;
import app.util.Logger;
import app.util.ServerList;

public final class ServerLookup extends Thread implements DiscoveryListener {

    /**
     * Taken from the local device in the constructor, which therefore throws if initialize() has
     * not run.
     */
    private final DiscoveryAgent discoveryAgent;

    /**
     * Callback object that will be notified about devices found in radio range
     */
    private final MenuBuilder callback;

    /**
     * Devices found during bluetooth search
     */
    private final Vector devices;

    /**
     * The only uuid searched for on each found device.
     */
    private UUID serviceUuid;
    
    /**
     * Servers found during bluetooth search
     */
    private Vector servers;

    /**
     * Value used to identify service search request with radio provider
     */
    private volatile int transactionId;

    /**
     * Flag used to indicate that the search was cancelled
     */
    private volatile boolean cancelled;

    /**
     * Current state of the lookup
     */
    private volatile int searchState;

    /**
     * Set under the devices lock when the running inquiry or service search has completed
     */
    private boolean searchDone;

    public ServerLookup(UUID serviceUuid, MenuBuilder callback) {
        super();
        this.searchState = 0;
        this.cancelled = false;
        this.transactionId = -1;
        this.servers = new Vector();
        this.devices = new Vector();
        this.callback = callback;
        this.serviceUuid = serviceUuid;
        this.discoveryAgent = BluetoothPeer.getLocalDevice().getDiscoveryAgent();
    }

    public final void run() {
        // Holding the shared lock keeps lookups using it from overlapping, and both lists start
        // empty.
        synchronized (SearchTask.searchLock) {
            devices.removeAllElements();
            servers.removeAllElements();
            try {
                // Search for nearby devices
                discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
                // Values used here: 1 while inquiring, 2 while searching services, 3 once run()
                // has finished.
                searchState = 1;
                // A cancel() that came before the state was set had nothing to cancel.
                if (cancelled) {
                    discoveryAgent.cancelInquiry(this);
                }
                // Waits on the same monitor the callbacks notify.
                synchronized (devices) {
                    // Woken by inquiryCompleted; the flag keeps an inquiry that finished before
                    // this wait began from being waited for.
                    while (!searchDone) {
                        devices.wait();
                    }
                    // Reset so the next service search waits for its own completion rather than
                    // this inquiry's.
                    searchDone = false;
                }
                //enumerate elements
                Enumeration devs = devices.elements();
                
                // Devices are walked only after the inquiry ends, and a cancel stops the walk
                // before the next device.
                while (devs.hasMoreElements() && !cancelled) {
                    try {
                        RemoteDevice dev = (RemoteDevice)devs.nextElement();
                        // Search for services on the current device
                        transactionId = discoveryAgent.searchServices(null, new UUID[] { serviceUuid }, dev, this);
                        searchState = 2;
                        if (cancelled) {
                            discoveryAgent.cancelServiceSearch(transactionId);
                        }
                        synchronized (devices) {
                            while (!searchDone) {
                                devices.wait();
                            }
                            searchDone = false;
                        }
                    } catch (InterruptedException e) {
                        // Interruption leaves the device loop and reaches the outer handler, which
                        // still shows the menu; any other per-device failure is logged and the
                        // next device is tried.
                        throw e;
                    } catch (Exception e) {
                        Logger.error("ServerLookup.clientSearchForServers():serviceSearch", e);
                    }
                }
                // Reached after every device has been searched or the loop stopped on cancel.
                callback.showMenu();
            } catch (InterruptedException e) {
                callback.showMenu();
            } catch (Exception e) {
                // Other failures, such as startInquiry throwing, skip showMenu and are only
                // logged.
                Logger.error("ServerLookup.searchForServers()", e);
            }
            // Set after whichever path run() took, so isSearching() turns false.
            searchState = 3;
        }
    }

    /**
     * Whether a device inquiry or service search is in progress
     */
    public final boolean isSearching() {
        // Read once so both comparisons test the same value.
        int currentState = searchState;
        return (currentState == 1) || (currentState == 2);
    }

    /**
     * Called on a stack thread while the inquiry runs; Vector's synchronized methods let it add
     * while run() waits.
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
        devices.addElement(device);
        if (Logger.level >= 3) {
            Logger.debug("ServerLookup.deviceDiscovered(): " + BluetoothPeer.getDeviceName(device, true), null);
        }
    }

    public final void inquiryCompleted(int discType) {
        boolean isComplete = (discType == INQUIRY_COMPLETED);
        boolean isTerminated = (discType == INQUIRY_TERMINATED) && cancelled;
        boolean isBad = !isComplete && !isTerminated;
        // Level 0 marks an error, an unknown code, or a termination that was not asked for:
        // INQUIRY_TERMINATED with cancelled false counts as bad.
        int level = isBad ? 0 : 2;
        String result;
        switch (discType) {
            case DiscoveryListener.INQUIRY_COMPLETED:
                result = "ICompleted";
                break;
            case DiscoveryListener.INQUIRY_TERMINATED:
                result = "ITerminated";
                break;
            case DiscoveryListener.INQUIRY_ERROR:
                result = "IError";
                break;
            default:
                result = "IUnknown(" + discType + ")";
                break;
        }
        Logger.log(level, "ServerLookup.inquiryCompleted(): " + result, null);
        if (isBad) {
            new BluetoothStateException("Inquiry error - is bluetooth enabled?");
        }
        // Notify the search agent
        synchronized (devices) {
            // The flag is set under the lock before notify, so a run() thread that has not yet
            // reached wait() sees it and does not block.
            searchDone = true;
            devices.notify();
        }
    }

    /**
     * Only the first record's host device is used, and a device already in servers is not added
     * twice. After a cancel, new servers are still recorded but no longer offered to the callback.
     */
    public final void servicesDiscovered(int transId, ServiceRecord[] servRecord) {
    	if ((servRecord == null) || (servRecord.length == 0)) {
            Logger.debug("Discovered 0 services, ignoring", null);
        } else {
            SearchTask connectorInfo = new SearchTask(servRecord[0].getHostDevice());
            int index = ServerList.indexOf(servers, connectorInfo);
            if (index >= 0) {
                Logger.debug("ServerLookup.servicesDiscovered(): Found " + servRecord.length + " service(s) on existing server " + connectorInfo, null);
            } else {
                Logger.debug("ServerLookup.servicesDiscovered(): Found " + servRecord.length + " service(s) on new server" + connectorInfo, null);
                servers.addElement(connectorInfo);
                if (!cancelled) {
                    callback.addIfMatch(connectorInfo);
                }
            }
        }
    }

    public final void serviceSearchCompleted(int transId, int respCode) {
        boolean success = (respCode == DiscoveryListener.SERVICE_SEARCH_COMPLETED);
        boolean empty = (respCode == DiscoveryListener.SERVICE_SEARCH_NO_RECORDS);
        boolean terminate = (respCode == DiscoveryListener.SERVICE_SEARCH_TERMINATED) && cancelled;
        // Unreachable devices and search errors count as bad and are logged at level 0, but the
        // run thread is woken in every case.
        boolean bad = !success && !empty && !terminate;
        Logger.log(bad ? 0 : 2, "ServerLookup.serviceSearchCompleted(): " + describeServiceSearchResult(respCode), null);
        // Notify the search agent
        synchronized (devices) {
            searchDone = true;
            devices.notify();
        }
    }

    /**
     * Turns a response code into a short tag for log lines; unknown codes keep their number.
     */
    public static String describeServiceSearchResult(int respCode) {
        switch (respCode) {
            case DiscoveryListener.SERVICE_SEARCH_COMPLETED:
                return "SSCompleted";
            case DiscoveryListener.SERVICE_SEARCH_ERROR:
                return "SSError";
            case DiscoveryListener.SERVICE_SEARCH_NO_RECORDS:
                return "SSNoRecords";
            case DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
                return "SSDeviceNotReachable";
            case DiscoveryListener.SERVICE_SEARCH_TERMINATED:
                return "SSTerminated";
            default:
                return "SSUnknown(" + respCode + ")";
        }
    }

    /**
     * Cancels the current lookup operation
     */
    public final void cancel() {
        // Set first so that run(), checking right after it starts a step, also sees a cancel that
        // came while searchState was still 0.
        cancelled = true;
        int currentState = searchState;
        switch (currentState) {
            case 1: // Searching for devices
                // Cancelling the inquiry ends it through inquiryCompleted, which wakes run().
                discoveryAgent.cancelInquiry(this);
                break;
            case 2: // searching for services
                // Stops the search whose transaction id run() stored last.
                discoveryAgent.cancelServiceSearch(transactionId);
                break;
        }
    }
}
