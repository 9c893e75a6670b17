import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The Bluetooth game's links as GameCanvas opens them (openServer, openSearch, openClient), on
 * BlueCove's emulator with the emu.properties shipped beside the jad. This thread is the host
 * phone; the joiner runs on a stack of its own.
 */
public class BluetoothTest {
	static final String UUID = "5FF6A7F3776A11DA8B0A69B565F4606D";

	@BeforeClass
	public static void radios() throws Exception {
		System.setProperty("bluecove.emulator.properties", "src/main/jad/emu.properties");
		EmulatorTestsHelper.startInProcessServer();
		// The host's own stack is the default, so the server's DiscoverThread uses it too.
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				try {
					BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).join();
	}

	/** CREATE GAME: the host's server, waiting for a joiner once its service is open. */
	static BluetoothServer create() throws Exception {
		final BluetoothServer a = new BluetoothServer(UUID, 1, false, false, false);
		a.startDiscoverable();
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return a.l2capNotifier != null;
			}
		}, 5000);
		return a;
	}

	interface Job {
		void run(BluetoothConnection b) throws Exception;
	}

	/** Runs job on a new phone's stack with the joiner's connection. */
	static BluetoothConnection join(final Job job) throws Exception {
		final BluetoothConnection[] b = new BluetoothConnection[1];
		final Throwable[] error = new Throwable[1];
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				try {
					b[0] = new BluetoothConnection(UUID, 1);
					job.run(b[0]);
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		}).join();
		if (error[0] != null)
			throw new AssertionError(error[0]);
		return b[0];
	}

	/** FIND PLAYERS: the search GameCanvas state 6 polls until it ends. */
	static final Job FIND = new Job() {
		public void run(final BluetoothConnection b) throws Exception {
			b.startSearch();
			Phone.waitFor(new Phone.Check() {
				public boolean ok() {
					return b.isFinished() || b.progress == -1;
				}
			}, 20000);
		}
	};

	/** FIND PLAYERS, then the first host listed is chosen (joinSelectedHost); url gets its URL. */
	static final String[] url = new String[1];
	static final Job FIND_AND_JOIN = new Job() {
		public void run(BluetoothConnection b) throws Exception {
			FIND.run(b);
			url[0] = b.connectToService(0);
		}
	};

	static void waitConnected(final BluetoothServer a) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return a.isConnected();
			}
		}, 5000);
	}

	/** A frame packet as sendInput writes it. */
	static byte[] packet(int frame, int input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(frame);
		data.writeInt(input);
		return out.toByteArray();
	}

	static void assertPacket(int frame, int input, byte[] got) throws IOException {
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(got));
		assertEquals(frame, data.readInt());
		assertEquals(input, data.readInt());
		assertEquals(8, got.length);
	}

	@Test
	public void joinerFindsHostAndFramesGoBothWays() throws Exception {
		BluetoothServer a = create();
		BluetoothConnection b = join(FIND_AND_JOIN);
		assertEquals(1, b.serviceRecords.size());
		assertEquals(a.friendlyName, b.getDeviceName(0));
		assertTrue(url[0], url[0].startsWith("btl2cap://" + a.bluetoothAddress));
		waitConnected(a);

		a.send(packet(7, 0x40));
		assertPacket(7, 0x40, b.receive());
		b.send(packet(7, 0x100));
		assertPacket(7, 0x100, a.receive());

		// A packet past the transmit MTU is refused on either side, and the link stays open.
		try {
			a.send(new byte[a.l2capConnection.getTransmitMTU() + 1]);
			fail("sent past the MTU");
		} catch (IOException overflow) {
		}
		try {
			b.send(new byte[b.connection.getTransmitMTU() + 1]);
			fail("sent past the MTU");
		} catch (IOException overflow) {
		}
		assertTrue(a.isConnected() && b.isConnected());
		a.send(packet(8, 0x40));
		assertPacket(8, 0x40, b.receive());
		b.send(packet(8, 0x100));
		assertPacket(8, 0x100, a.receive());
		b.stopSearch();
		a.disconnect(2);
	}

	/** The same search in client mode, BluetoothConnection's default mode, ends as well. */
	@Test
	public void clientModeSearchFindsHost() throws Exception {
		BluetoothServer a = create();
		final BluetoothConnection[] client = new BluetoothConnection[1];
		join(new Job() {
			public void run(BluetoothConnection b) throws Exception {
				client[0] = new BluetoothConnection(UUID, 0);
				FIND.run(client[0]);
			}
		});
		assertEquals(1, client[0].serviceRecords.size());
		client[0].stopSearch();
		a.disconnect(2);
	}

	@Test
	public void lastPlayerUrlConnectsAgain() throws Exception {
		BluetoothServer a = create();
		BluetoothConnection last = join(FIND_AND_JOIN);
		waitConnected(a);
		last.stopSearch();
		a.disconnect(2);

		a = create();
		BluetoothConnection b = join(new Job() {
			public void run(BluetoothConnection b) throws Exception {
				b.connect(url[0]);
			}
		});
		waitConnected(a);
		assertTrue(b.isConnected());
		b.stopSearch();
		a.disconnect(2);
	}

	@Test
	public void searchWithNoHostFindsNone() throws Exception {
		BluetoothConnection b = join(FIND);
		assertEquals(0, b.serviceRecords.size());
		b.stopSearch();
	}

	@Test
	public void hostNoticesClosedLink() throws Exception {
		BluetoothServer a = create();
		BluetoothConnection b = join(FIND_AND_JOIN);
		waitConnected(a);
		// closeSessions on the joiner's phone; the host's next sendInput fails
		b.stopSearch();
		try {
			a.send(packet(1, 0));
			fail("sent on a closed link");
		} catch (IOException closed) {
		}
		assertFalse(a.isConnected());
	}
}
