package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The other phone, scripted: a device of its own on the emulated radio that speaks the game's
 * protocol packet by packet, as a guest that joins the phone's game or as a host it joins.
 */
final class Peer {

	/**
	 * The host thread adds links here and accept takes them oldest first. Vector is synchronized,
	 * so both threads may use it.
	 */
	final Vector connections = new Vector();
	String address;
	/**
	 * The emulated stack of this peer's device, set again on each later join so the peer rejoins
	 * as the same device.
	 */
	Object stack;
	String url;
	L2CAPConnection connection;

	// Finds the phone's game, connects and answers its handshake (id in, name out).
	static Peer guest() throws Exception {
		return new Peer().join();
	}

	// Joins the phone's game again from this peer's device.
	Peer join() throws Exception {
		final Peer peer = this;
		// Cleared so a failed join shows below rather than leaving an old link in place.
		connection = null;
		run(new Task() {
			public void run() throws Exception {
				if (peer.stack == null) {
					peer.stack = BlueCoveImpl.getThreadBluetoothStackID();
				} else {
					BlueCoveImpl.setThreadBluetoothStackID(peer.stack);
				}
				// The phone offers its game from a thread of its own, so search again until it shows.
				long end = System.currentTimeMillis() + 30000;
				// Gives up after 30 seconds with url still null, and Connector.open then fails.
				while (peer.url == null && System.currentTimeMillis() < end) {
					peer.url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(DeviceProfile.serviceUuid,
							ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
				}
				L2CAPConnection connection = (L2CAPConnection) Connector.open(peer.url);
				// The phone's first packet is read and not checked.
				byte[] id = new byte[256];
				connection.receive(id);
				ByteArrayOutputStream name = new ByteArrayOutputStream();
				new DataOutputStream(name).writeUTF("Гость");
				connection.send(name.toByteArray());
				peer.connection = connection;
			}
		}, stack == null).join();
		// Task exceptions are only printed, so a missing connection is the sign of failure.
		if (peer.connection == null) {
			throw new AssertionError("no game found");
		}
		return peer;
	}

	// Offers a game and takes every phone that connects, sending each its id.
	static Peer host() throws Exception {
		final Peer peer = new Peer();
		run(new Task() {
			public void run() throws Exception {
				LocalDevice device = LocalDevice.getLocalDevice();
				device.setDiscoverable(DiscoveryAgent.GIAC);
				peer.address = device.getBluetoothAddress();
				L2CAPConnectionNotifier notifier = (L2CAPConnectionNotifier) Connector
						.open("btl2cap://localhost:" + DeviceProfile.serviceUuid + ";name=Balda;ReceiveMTU=256;TransmitMTU=256");
				// Accepts for the rest of this test's JVM.
				while (true) {
					L2CAPConnection connection = notifier.acceptAndOpen();
					// Each phone gets a one-byte zero packet, and its reply is read before the
					// link is queued.
					connection.send(new byte[] { 0 });
					connection.receive(new byte[256]);
					peer.connections.addElement(connection);
				}
			}
		});
		// address is set only once the device is up, so this waits for the radio.
		Phone.waitFor("the host's radio", new Phone.Condition() {
			public boolean holds() {
				return peer.address != null;
			}
		});
		return peer;
	}

	// Waits for the next phone to connect to this host.
	void accept() {
		Phone.waitFor("a phone to connect", new Phone.Condition() {
			public boolean holds() {
				return !connections.isEmpty();
			}
		});
		// Oldest connection first.
		connection = (L2CAPConnection) connections.elementAt(0);
		connections.removeElementAt(0);
	}

	interface Task {
		void run() throws Exception;
	}

	private static Thread run(final Task task) throws Exception {
		return run(task, true);
	}

	// Runs the task on a thread with a new emulated device, or one that sets its own.
	private static Thread run(final Task task, boolean newDevice) throws Exception {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Exception e) {
					// Printed, not thrown. A failure shows up as a wait that never ends.
					e.printStackTrace(System.out);
				}
			}
		};
		if (newDevice) {
			// The helper makes a fresh emulated device for the thread.
			return EmulatorTestsHelper.runNewEmulatorStack(runnable);
		}
		Thread thread = new Thread(runnable);
		thread.start();
		return thread;
	}

	// A packet: the tag, then each value as DataOutputStream writes it (Byte as one byte).
	static byte[] packet(int tag, Object[] values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// write keeps only the low 8 bits of the tag.
		out.write(tag);
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			if (value instanceof String) {
				out.writeUTF((String) value);
			} else if (value instanceof Boolean) {
				out.writeBoolean(((Boolean) value).booleanValue());
			} else if (value instanceof Long) {
				out.writeLong(((Long) value).longValue());
			} else if (value instanceof Byte) {
				// One byte, so a path fits one byte per coordinate.
				out.write(((Byte) value).byteValue());
			} else if (value instanceof Character) {
				out.writeChar(((Character) value).charValue());
			} else {
				// Anything else must be an Integer, written as four bytes; other types throw
				// ClassCastException.
				out.writeInt(((Integer) value).intValue());
			}
		}
		return bytes.toByteArray();
	}

	void send(int tag, Object[] values) throws IOException {
		connection.send(packet(tag, values));
	}

	// The next packet; its first byte, the tag, is already read.
	DataInputStream receive(int tag) throws IOException {
		// L2CAP receive drops what does not fit, so packets longer than 256 bytes arrive cut
		// short.
		byte[] buffer = new byte[256];
		Phone.waitFor("a packet with tag " + tag, new Phone.Condition() {
			public boolean holds() {
				try {
					return connection.ready();
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}
		});
		int count = connection.receive(buffer);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer, 0, count));
		// A host sends the whole game again when its game screen opens.
		if (buffer[0] == 5 && tag != 5) {
			return receive(tag);
		}
		// Any other tag than the one awaited fails at once.
		if (in.read() != tag) {
			throw new AssertionError("expected tag " + tag + " but got " + buffer[0]);
		}
		return in;
	}
}
