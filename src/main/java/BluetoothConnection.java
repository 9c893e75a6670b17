import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothConnection {

	/**
	 * Mode is CLIENT.
	 */
	private static final int MODE_CLIENT = 0;

	/**
	 * Mode is SERVER.
	 */
	private static final int MODE_SERVER = 1;

	/** Connection states. */
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_DISCONNECTED = 2;
	private static final int STATE_ERROR = 5;
	private static final int STATE_SEARCHING = 9;
	private static final int STATE_FINISHED = 10;

	private int mode = MODE_CLIENT;

	/**
	 * The local Bluetooth device.
	 */
	private LocalDevice localDevice;

	/**
	 * Holds the agent for excuting the device searching.
	 */
	public DiscoveryAgent agent;

	private int inquiryAccessCode;

	/**
	 * Holds the devices discovered during inquiry.
	 */
	public Vector<Object> devices;

	/**
	 * Holds an array of transaction IDs used by SDP. With the ID we can cancel
	 * the service searching.
	 */
	private Vector<Object> searchIds;

	/**
	 * Holds the remote service records found from service search.
	 */
	public Vector<Object> serviceRecords;

	/**
	 * Stream connection, closed in disconnect.
	 */
	private StreamConnection streamConnection;

	/**
	 * The service UUID searched for on remote devices.
	 */
	public UUID uuid;

	/**
	 * This is the connection between remote server to connect to another
	 * remote device.
	 * Remote device as a server or remote device as a client to connect
	 * the another device.
	 */
	public L2CAPConnection connection;

	private volatile int state;

	/**
	 * Indicates the number of device found during inquiry.
	 */
	public int deviceCount;

	/**
	 * Indicates the number of devices had been send services search.
	 */
	public int searchedCount;

	/**
	 * Indicates search percentage.
	 */
	public int progress;

	/**
	 * Uses for waiting for search to do the next search.
	 */
	public Object lock;

	/**
	 * Set when a service search completes, so a completion that comes before the wait is kept.
	 */
	private boolean searchDone;

	/**
	 * Holds the thread running the service search.
	 */
	private Thread thread;

	/**
	 * Listener for inquiry and service discovery events.
	 */
	private DiscoveryListener listener;

	/**
	 * Constructor. Sets up the service UUID, the mode and empty result lists.
	 */
	public BluetoothConnection(String uuid, int mode) {
		this.mode = mode;

		// The same code is used both for setDiscoverable and for startInquiry, so host and inquiry
		// use one access mode.
		this.inquiryAccessCode = DiscoveryAgent.GIAC;

		// False selects the long 128-bit form, so the string is read as up to 32 hex digits.
		this.uuid = new UUID(uuid, false);

		this.devices =  new Vector<>();
		this.searchIds =  new Vector<>();
		this.serviceRecords =  new Vector<>();

		this.searchedCount = 0;
		this.deviceCount = 0;
		this.progress = 0;

		this.lock = new Object();
		this.state = STATE_DISCONNECTED;
	}

	/**
	 * Closes the connectionManager and sets it to remain in specific state.
	 * @param state the new state: disconnected or error.
	 */
	public final void disconnect(int state)  {
		// The state is set first, so the new state holds even if closing a stream throws.
		this.state = state;
		thread = null;
		uuid = null;
		// The lists, lock and listener are dropped here, so this instance can't run another
		// search. Start over with a new object.
		this.devices = null;
		searchIds = null;
		this.serviceRecords = null;
		lock = null;
		listener = null;
		try {
			if (streamConnection != null) {
				streamConnection.close();
			}
			streamConnection = null;
			if (connection != null) {
				connection.close();
			}
            connection = null;
		} catch (IOException e) {
		    e.printStackTrace();
			streamConnection = null;
			connection = null;
		}
		System.gc();
	}

	/**
	 * Simply starts up an inquiry between devices.
	 */
	public final void startSearch() {
		startInquiry();
	}

	/**
	 * Collects the cached devices and starts a service search on them.
	 */
	public final void findDevices() {
		try {
			localDevice = LocalDevice.getLocalDevice();
			// This side only searches. It stays hidden and uses cached devices instead of running
			// an inquiry.
			localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);

			this.listener = new DiscoveryListener() {


				public final void deviceDiscovered(RemoteDevice remoteDevice,
												   DeviceClass deviceClass) {
					try {
						DiscoveredDevice dDevice = new DiscoveredDevice(	remoteDevice);
						int major = deviceClass.getMajorDeviceClass();
						int minor = deviceClass.getMinorDeviceClass();
						// Callbacks can arrive after disconnect has dropped the list, hence the null
						// check.
						if (devices != null) {
							devices.addElement(dDevice);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
					if (servRecord != null) {
						// A record is kept only when exactly one arrives; batches of several are
						// not added.
						if (servRecord.length == 1) {
							if (serviceRecords != null) {
								serviceRecords.addElement(servRecord[0]);
							}
						}
					}
				}

				public final void inquiryCompleted(int discType) {
					thread = new SearchThread(BluetoothConnection.this, discType);
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.start();

				}

				public final void serviceSearchCompleted(int transID, int respCode) {
					notifyWaiters();
				}
			};

			agent = localDevice.getDiscoveryAgent();

			RemoteDevice[] remoteDevices = agent
					.retrieveDevices(DiscoveryAgent.CACHED);

			if (remoteDevices != null) {

				for (int i = 0; i < remoteDevices.length; i++) {
					DiscoveredDevice dDevice = new DiscoveredDevice(
							remoteDevices[i]);
					if (devices != null) {
						devices.addElement(dDevice);
					}
				}

				// -1 marks a search started from cached devices rather than from a completed
				// inquiry.
				thread = new SearchThread(BluetoothConnection.this, -1);
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();

			} else {
				// If there is nothing cached, no search runs and the instance is finished straight
				// away.
				state = STATE_FINISHED;
			}
		} catch (BluetoothStateException e) {
			stopSearch();
		    e.printStackTrace();
		}
	}

	/**
	 * Send byte data to connected device.
	 *
	 * @param data
	 *            byte[]
	 */
	public final void send(byte[] data) throws IOException {
		// L2CAP sends one packet per call, so a message longer than the transmit MTU is
		// refused, and the link stays open.
		if (data.length > this.connection.getTransmitMTU()) {
			throw new IOException("Data overflow");
		}
		try {
			this.connection.send(data);
		} catch (IOException e) {
		    e.printStackTrace();
			// Any failure closes the whole connection, and a bare IOException is rethrown.
			disconnect(STATE_DISCONNECTED);
			throw new IOException();
		}
	}

	/**
	 * Received a byte data from connected device.
	 *
	 * @return byte[]
	 * @throws IOException
	 */
	public final byte[] receive() throws IOException {
		try {
			// One receive returns one packet, at most the receive MTU in size. For example, an MTU
			// of 672 and 20 bytes read give a 20-byte array.
			byte[] buffer = new byte[this.connection.getReceiveMTU()];
			int bytesRead = this.connection.receive(buffer);

			byte[] data = new byte[bytesRead];
			System.arraycopy(buffer, 0, data, 0, bytesRead);

			return data;
		} catch (IOException e) {
		    e.printStackTrace();
			disconnect(STATE_DISCONNECTED);
			throw new IOException();
		}
	}

	/**
	 * Remove the duplicated service records.
	 */
	public final void removeDuplicateServices() {
		if (serviceRecords != null) {
			int total = serviceRecords.size();

			if (total == 0) {
				return;
			}

			try {
				// Two records count as duplicates when both friendly name and address match. The
				// earliest one is kept. Removing at i never shifts the j < i entries. For example,
				// [A, B, A'] becomes [A, B].
				for (int i = total - 1; i >= 0; i--) {
					for (int j = i - 1; j >= 0; j--) {
						if (((ServiceRecord) serviceRecords
								.elementAt(i))
								.getHostDevice()
								.getFriendlyName(true)
								.equals(
										((ServiceRecord) serviceRecords.elementAt(j))
												.getHostDevice()
												.getFriendlyName(true))
								&& ((ServiceRecord) serviceRecords
										.elementAt(i))
										.getHostDevice()
										.getBluetoothAddress()
										.equals(
												((ServiceRecord) serviceRecords
														.elementAt(j))
														.getHostDevice()
														.getBluetoothAddress())) {
							serviceRecords.removeElementAt(i);
							break;
						}
					}
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Cancel all service searching.
	 */
	private final boolean cancelServiceSearches() {
		boolean isCancel = true;
		if (agent != null) {
			if (searchIds != null) {
				int total = searchIds.size();
				// walk backwards so removing an entry does not skip the next one
				for (int i = total - 1; i >= 0; i--) {
					try {
						int searchID = ((Integer) searchIds.elementAt(i))
								.intValue();
						// The non-short-circuit & still cancels every search after one cancel
						// fails. The result is true only if all succeed, and also when the list is
						// empty.
						isCancel = isCancel
								& agent.cancelServiceSearch(searchID);
						searchIds.removeElementAt(i);
					} catch (Exception e) {
						return false;
					}
				}
				return isCancel;
			}

			return false;
		}

		return false;
	}

	/**
	 * Cancel inquiry.
	 */
	private final boolean cancelInquiry() {
		if (agent != null && listener != null) {
			return agent.cancelInquiry(listener);
		}
		return false;
	}

	/**
	 * Stop all search. This will use to cancel all searching.(inquiry, service
	 * search)
	 */
	public final void stopSearch() {
		// Both cancels run before disconnect, which drops the listener and the IDs they need.
		cancelServiceSearches();
		cancelInquiry();
		disconnect(STATE_DISCONNECTED);
	}

	/**
	 * Makes this device discoverable and starts an inquiry.
	 */
	private final void startInquiry() {
		try {
			localDevice = LocalDevice.getLocalDevice();

			// This side becomes discoverable and also runs an inquiry with the same access code.
			localDevice.setDiscoverable(inquiryAccessCode);

			agent = localDevice.getDiscoveryAgent();

			this.listener = new DiscoveryListener() {

				public final void deviceDiscovered(RemoteDevice remoteDevice,
												   DeviceClass deviceClass) {
					try {
						DiscoveredDevice d = new DiscoveredDevice(remoteDevice);
						int major = deviceClass.getMajorDeviceClass();
						int minor = deviceClass.getMinorDeviceClass();
						if (devices != null) {
							devices.addElement(d);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
					if (servRecord != null) {

						if (servRecord.length == 1) {
							if (serviceRecords != null) {
								serviceRecords.addElement(servRecord[0]);
							}
						}
					}
				}

				public final void inquiryCompleted(int discType) {
					thread = new SearchThread(BluetoothConnection.this, discType);
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.start();
				}

				public final void serviceSearchCompleted(int transID, int respCode) {
					notifyWaiters();
				}
			};

			// On completion, the listener starts a SearchThread with the reported discovery type.
			agent.startInquiry(inquiryAccessCode, listener);

		} catch (Exception e) {
			// Any failure ends the search and disposes of this instance through disconnect.
			stopSearch();
		    e.printStackTrace();
		}
	}

	/**
	 * Wakes the search thread waiting on the lock.
	 */
	private final void notifyWaiters() {
		try {
			switch (mode) {
			case MODE_CLIENT:
				// A client's search waits on the lock as well.
			// Each finished service search releases searchAllServices to move on to the next
			// device.
			case MODE_SERVER:
				synchronized (lock) {
					searchDone = true;
					lock.notifyAll();
				}
				break;
			}
		} catch (Exception e) {
			disconnect(STATE_ERROR);
		    e.printStackTrace();
		}
	}

	/**
	 * Checks if currently connected.
	 *
	 * @return boolean
	 */
	public final boolean isConnected() {
		if (state == STATE_CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if finished with searching.
	 *
	 * @return boolean
	 */
	public final boolean isFinished() {
		if (state == STATE_FINISHED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if is searching any devices.
	 *
	 * @return boolean
	 */
	public final boolean isSearching() {
		if (state == STATE_SEARCHING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tries to connect to the given service
	 * on the remote device as a client
	 * @param pos int
	 * @throws Exception
	 */
	public final String connectToService(int pos) throws Exception {
		ServiceRecord service = ((ServiceRecord) serviceRecords.elementAt(pos));
		// Connects without authentication or encryption, and without asking to be master.
		String url = service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		connection = (L2CAPConnection) Connector.open(url);

		state = STATE_CONNECTED;

		// The URL is returned so the same service can be reopened later with connect.
		return url;
	}

	public final void connect(String url) throws Exception {
		this.connection = (L2CAPConnection) Connector.open(url);

		state = STATE_CONNECTED;
	}

	/**
	 * Searches all services with UUIDs
	 *
	 * @param discType int
	 */
	public final void searchAllServices(int discType) {
		if (devices != null) {
			deviceCount = devices.size();
			state = STATE_SEARCHING;

			// Devices are searched one at a time. Each search blocks on the lock until
			// serviceSearchCompleted wakes it.
			int total = devices.size();

			if (total == 0) {
				// -1 signals that there were no devices to search.
				progress = -1;
				return;
			}

			for (int i = 0; i < total; i++) {
				DiscoveredDevice d = (DiscoveredDevice) devices.elementAt(i);
				try {
					searchDone = false;
					int id = agent.searchServices(null, new UUID[]{uuid},
							d.device, listener);

					searchIds.addElement(new Integer(id));

					synchronized (lock) {
						try {
							while (!searchDone) {
								lock.wait();
							}
						} catch (InterruptedException e) {
						    e.printStackTrace();
						}
					}
				} catch (BluetoothStateException e) {
					e.printStackTrace();
				}
				// A device whose search could not start counts too, so the search still finishes.
				this.progress = updateProgress();
			}
		}
	}

	/**
	 * Updates service search progress.
	 *
	 * @return int
	 */
	private final int updateProgress() {
		searchedCount++;
		// searchAllServices returns early on an empty list, so deviceCount is never zero here.
		// With 3 devices the steps are 33 and 66, and the last one is forced to 100.
		int percent = 100 / deviceCount;

		if (searchedCount == deviceCount) {
			state = STATE_FINISHED;
			return 100;
		}
		return progress += percent;
	}

	/**
	 * Gets remote device's name from service record.
	 *
	 * @param pos int
	 * @return String
	 */
	public final String getDeviceName(int pos) {
		ServiceRecord service = ((ServiceRecord) serviceRecords.elementAt(pos));
		RemoteDevice remoteDevice = service.getHostDevice();

		String deviceName;
		try {
			// False allows a cached name. If that fails, the address is used, and if that is
			// empty, a fixed label.
			return remoteDevice.getFriendlyName(false);

		} catch (IOException e) {
			deviceName = remoteDevice.getBluetoothAddress();
			if (deviceName == null || deviceName.length() == 0) {
				deviceName = "BLUETOOTH";
			}
		}
		return deviceName;
	}
}
