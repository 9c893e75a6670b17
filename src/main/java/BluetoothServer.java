/*
 * Runs a Bluetooth server that accepts one client. The constructor reads the local address and
 * builds the URL parameter strings. startDiscoverable then starts a thread that makes the device
 * discoverable and blocks in acceptConnection until a client connects, over a stream (btspp) link
 * for protocol 0 or an L2CAP (btl2cap) link for protocol 1. The threads share state: 2 while
 * waiting, 1 once connected and 3 after a failure, which isConnected and hasFailed poll. send and
 * receive use only the L2CAP connection, and disconnect closes each open connection and notifier.
 */
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothServer
{

	private int protocol;
	private String nameParam;
	private String authParam;
	private String encryptParam;
	private String authorizeParam;
	private String receiveMtuParam;
	private String transmitMtuParam;
	private int receiveMtu;
	private int transmitMtu;
	public StreamConnectionNotifier serverNotifier;
	private StreamConnection streamConnection;
	public L2CAPConnectionNotifier l2capNotifier;
	public L2CAPConnection l2capConnection;
	private UUID serviceUuid;
	private int inquiryAccess;
	public String bluetoothAddress;
	public String friendlyName;
	/**
	 * Written by the discover thread and read through isConnected and hasFailed; volatile makes
	 * those writes visible to the reading thread.
	 */
	public volatile int state;
	private DiscoverThread discoverThread;


	public BluetoothServer(String uuidStr, int proto, boolean auth, boolean encrypt, boolean authorize)
	{
		// Both MTUs go only into the L2CAP server URL built in acceptConnection.
		receiveMtu = 48;
		transmitMtu = 48;
		try
		{
			LocalDevice device = LocalDevice.getLocalDevice();
			bluetoothAddress = device.getBluetoothAddress();
			friendlyName = device.getFriendlyName();
		}
        catch(BluetoothStateException btstateexception)
		{
			// When the local device is unavailable, bluetoothAddress stays null and the name
			// parameter below becomes ";name=null".
			btstateexception.printStackTrace();
        }
		nameParam = (new StringBuffer(";name=")).append(bluetoothAddress).toString();
		// false selects the long (128-bit) UUID form for the given string.
		serviceUuid = new UUID(uuidStr, false);
		protocol = proto;
		// General inquiry access code (GIAC)
		inquiryAccess = DiscoveryAgent.GIAC;
		if(auth)
			authParam = ";authenticate=true";
		else
			authParam = ";authenticate=false";
		if(encrypt)
			encryptParam = ";encrypt=true";
		else
			encryptParam = ";encrypt=false";
		if(authorize)
			authorizeParam = ";authorize=true";
		else
			authorizeParam = ";authorize=false";
		// 2 marks the server as waiting for a client.
		state = 2;
	}

	public final void disconnect(int newState)
	{
		// state is set before anything is closed, so pollers see the new state at once; if a close
		// throws, the catch only nulls every reference.
		state = newState;
		serviceUuid = null;
		try
		{
            if(streamConnection != null)
                streamConnection.close();
            streamConnection = null;

            if(l2capConnection != null)
                l2capConnection.close();
            l2capConnection = null;

            if(serverNotifier != null)
                serverNotifier.close();
            serverNotifier = null;

            if(l2capNotifier != null)
                l2capNotifier.close();
            l2capNotifier = null;

            if(discoverThread != null)
            {
                discoverThread.closeNotifier();
                discoverThread = null;
            }
        }catch(Exception exception)
        {
			exception.printStackTrace();
			streamConnection = null;
			l2capConnection = null;
			serverNotifier = null;
			l2capNotifier = null;
			discoverThread = null;
        }
    }

	public final void startDiscoverable()
	{
		if(discoverThread != null)
			discoverThread = null;
		discoverThread = new DiscoverThread();
		// setDiscoverable and the blocking acceptAndOpen run on this thread, so the caller of
		// startDiscoverable returns right away.
		discoverThread.setPriority(Thread.MAX_PRIORITY);
		discoverThread.start();
	}

	public final boolean send(byte buffer[])
	throws IOException
	{
        // Packets larger than the transmit MTU are refused, not split, and the link stays open.
        if(buffer.length > l2capConnection.getTransmitMTU())
            throw new IOException("Data overflow");
		try
		{
            l2capConnection.send(buffer);
        }catch(IOException exception)
		{
			exception.printStackTrace();
			// A failed send closes everything and sets state to 2, then throws a new IOException
			// that carries no message.
			disconnect(2);
			throw new IOException();
        }
		return true;
	}

	public final byte[] receive()
	throws IOException
	{
		try
		{
			// Reads one packet into a buffer sized to the receive MTU, then copies just len bytes,
			// so a 10-byte packet with MTU 48 returns a 10-byte array.
			byte buf[] = new byte[l2capConnection.getReceiveMTU()];
			int len = l2capConnection.receive(buf);
			byte data[] = new byte[len];
			System.arraycopy(buf, 0, data, 0, len);
			return data;
        }catch(IOException exception)
		{
			exception.printStackTrace();
			disconnect(2);
			throw new IOException();
        }
    }

	public final boolean isConnected()
	{
		return state == 1;
    }

	public final boolean hasFailed()
	{
		return state == 3;
    }

	private final void acceptConnection()
	{
		// acceptAndOpen blocks until a client connects, so state becomes 1 only after it returns;
		// a protocol other than 0 or 1 opens nothing and leaves state at 2.
		state = 2;
        try
		{
            if(protocol == 0) {
        		String serverURL = (new StringBuffer("btspp://localhost:")).append(serviceUuid.toString()).append(nameParam).append(authParam).append(encryptParam).append(authorizeParam).toString();
        		serverNotifier = (StreamConnectionNotifier)Connector.open(serverURL);
        		streamConnection = serverNotifier.acceptAndOpen();
        		state = 1;
            }else if(protocol == 1) {
        		// With the default MTUs this appends ";ReceiveMTU=48;TransmitMTU=48" to the URL.
        		receiveMtuParam = (new StringBuffer(";ReceiveMTU=")).append(receiveMtu).toString();
        		transmitMtuParam = (new StringBuffer(";TransmitMTU=")).append(transmitMtu).toString();
        		String serverURL = (new StringBuffer("btl2cap://localhost:")).append(serviceUuid.toString()).append(nameParam).append(authParam).append(encryptParam).append(authorizeParam).append(receiveMtuParam).append(transmitMtuParam).toString();
        		l2capNotifier = (L2CAPConnectionNotifier)Connector.open(serverURL);
        		l2capConnection = l2capNotifier.acceptAndOpen();
        		state = 1;
            }
        }catch(Exception exception)
		{
			// Any failure while opening or accepting closes everything and marks the server failed
			// with state 3.
			disconnect(3);
			exception.printStackTrace();
        }
    }

	/**
	 * Static helpers through which DiscoverThread reaches the server's private inquiry code and
	 * accept routine.
	 */
	public static final int getInquiryAccess(BluetoothServer server)
	{
		return server.inquiryAccess;
	}

	public static final void acceptFromThread(BluetoothServer server)
	{
		server.acceptConnection();
		return;
	}

    /**
     * Inner thread bound to the server that created it through the server field.
     */
    private final class DiscoverThread extends Thread
    {

		public final BluetoothServer server;
		private LocalDevice localDevice;

		public final void run()
		{
            try
			{
                localDevice = LocalDevice.getLocalDevice();
			    localDevice.setDiscoverable(BluetoothServer.getInquiryAccess(server));
                BluetoothServer.acceptFromThread(server);
            }catch(Exception exception)
			{
				// A failure in setDiscoverable as well as in accepting ends in state 3.
				server.disconnect(3);
				exception.printStackTrace();
			}
            localDevice = null;
			return;
        }

		public final void closeNotifier()
		{
			try
			{
                // This closes the server's L2CAP notifier, which disconnect has already closed and
                // nulled before it calls this method.
                if(server.l2capNotifier != null)
					server.l2capNotifier.close();
                server.l2capNotifier = null;
			}
            catch(IOException ioexception)
			{
				ioexception.printStackTrace();
            }
        }

        DiscoverThread()
        {
        	server = BluetoothServer.this;
			localDevice = null;
        }
    }

}
