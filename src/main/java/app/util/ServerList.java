package app.util;

import java.util.Vector;

import app.bluetooth.SearchTask;

/**
 * Look-ups in a list of found servers, which are told apart by their device address.
 */
public final class ServerList {

    /**
     * Devices are compared by address rather than by object, so a server found again in a new
     * search still matches. Returns -1 when it is absent.
     */
    public static int indexOf(Vector servers, SearchTask server) {
        for (int i = 0; i < servers.size(); i++) {
            if (((SearchTask) servers.elementAt(i)).address.equals(server.address)) {
                return i;
            }
        }
        return -1;
    }
}
