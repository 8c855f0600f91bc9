package app.bluetooth;

/**
 * Receives the errors of a Bluetooth peer: level 0 setting up, 1 closing, 2 the link was lost,
 * 3 connecting failed.
 */
public interface ChoiceList {

    /**
     * Registry calls this with level 2 and the IOException of a failed send, passing the id the
     * connection was registered under.
     */
    void handleError(byte clientId, int level, Exception e);
}
