package unnamed;

/**
 * What the game server tells its listener about each client.
 */
public interface SessionListener {

	void onConnected(byte clientId);

	void onDisconnected(byte clientId);

	/**
	 * length says how many bytes of data belong to the packet.
	 */
	void onDataReceived(byte clientId, byte[] data, int length);
}
