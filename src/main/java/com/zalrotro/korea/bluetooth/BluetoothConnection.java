package com.zalrotro.korea.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.zalrotro.korea.korean.relayi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The link between two phones playing RelayBlue_Activity: an RFCOMM socket, either accepted while
 * listening or opened to a chosen device. It reads and writes on its own threads and reports to the
 * activity's Handler:
 * MESSAGE_STATE_CHANGE (arg1 the new state; arg2 1 when this side opened the connection),
 * MESSAGE_DEVICE_NAME (obj the peer's name), MESSAGE_READ (obj the bytes of one message, arg1 their
 * length) and MESSAGE_TOAST (arg1 a string resource to show).
 * RFCOMM is a byte stream, so every message is sent followed by a newline and read up to it.
 */
public class BluetoothConnection {

	/**
	 * Sent as arg1 of MESSAGE_STATE_CHANGE, so the activity depends on these values.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * The Handler's what codes; the activity switches on them.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 3;
	public static final int MESSAGE_TOAST = 4;

	private static final String SERVICE_NAME = "ZalrotroRelay";
	/**
	 * Both phones must use the same UUID: the connecting side finds the listening service by it.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("de21bfd1-b29f-4bbf-82c8-7ad0b166f547");

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;
	private int state;

	public BluetoothConnection(Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
		this.state = STATE_NONE;
	}

	/**
	 * openedHere is 1 only when ConnectThread made the connection; every other call passes 0.
	 */
	private synchronized void setState(int newState, int openedHere) {
		state = newState;
		handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, openedHere).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	/** Waits for the other phone to connect; a failed or lost connection comes back here. */
	public synchronized void start() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		// A running listener is kept, not restarted, so the open server socket is reused.
		if (acceptThread == null) {
			acceptThread = new AcceptThread();
			acceptThread.start();
		}
		setState(STATE_LISTEN, 0);
	}

	/** Opens a connection to the chosen device. */
	public synchronized void connect(BluetoothDevice device) {
		// A second connect replaces a pending attempt. Listening goes on meanwhile, so whichever
		// side connects first wins.
		if (state == STATE_CONNECTING && connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		connectThread = new ConnectThread(device);
		connectThread.start();
		setState(STATE_CONNECTING, 0);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device, int openedHere) {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		// one game at a time: stop listening
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
		// Sent before the state change, so the activity has the peer's name when it sees
		// STATE_CONNECTED.
		handler.obtainMessage(MESSAGE_DEVICE_NAME, device.getName()).sendToTarget();
		setState(STATE_CONNECTED, openedHere);
	}

	public synchronized void stop() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		setState(STATE_NONE, 0);
	}

	/**
	 * Sends one message. Returns false when the bytes could not be written; the connection is then
	 * dropped, so without a connection there is nothing to send to and it returns true.
	 */
	public boolean write(byte[] out) {
		// The thread is taken under the lock but written to outside it, so a slow write does not
		// block the other synchronized methods.
		ConnectedThread thread;
		synchronized (this) {
			if (state != STATE_CONNECTED) {
				return true;
			}
			thread = connectedThread;
		}
		return thread.write(out);
	}

	/**
	 * Not synchronized itself; start takes the lock and brings the link back to listening.
	 */
	private void connectionFailed() {
		handler.obtainMessage(MESSAGE_TOAST, R.string.bt_connect_failed, 0).sendToTarget();
		start();
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		// a connection this side has closed is not reported
		if (connectedThread != thread) {
			return;
		}
		handler.obtainMessage(MESSAGE_TOAST, R.string.bt_connection_lost, 0).sendToTarget();
		start();
	}

	/** Listens for the other phone until it connects or the listening is cancelled. */
	private class AcceptThread extends Thread {
		private BluetoothServerSocket serverSocket;

		AcceptThread() {
			try {
				// If this fails, serverSocket stays null and run returns at once without
				// listening.
				serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			BluetoothSocket socket;
			// Ends once connected, or when accept throws, which is how cancel closing the server
			// socket stops it.
			while (serverSocket != null && BluetoothConnection.this.getState() != STATE_CONNECTED) {
				try {
					socket = serverSocket.accept();
				} catch (IOException e) {
					break;
				}
				synchronized (BluetoothConnection.this) {
					// A phone that connects while this side is already connected has its socket
					// closed.
					if (state == STATE_LISTEN || state == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice(), 0);
					} else {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		void cancel() {
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Opens the socket to the chosen device. */
	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
			try {
				socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// a scan slows the connection down
			adapter.cancelDiscovery();
			try {
				socket.connect();
			} catch (IOException e) {
				// Closes the half-opened socket before start replaces this thread.
				cancel();
				connectionFailed();
				return;
			}
			// Cleared first, because connected() cancels any connectThread, and cancel would close
			// the socket just opened.
			synchronized (BluetoothConnection.this) {
				connectThread = null;
			}
			connected(socket, device, 1);
		}

		void cancel() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Reads the peer's messages and writes this side's. */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private InputStream inStream;
		private OutputStream outStream;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				inStream = socket.getInputStream();
				outStream = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			// Bytes of one message can arrive over several reads; they gather here until the
			// newline, and bytes with no newline yet are held back.
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			while (true) {
				try {
					int bytes = inStream.read(buffer);
					// read returns -1 at end of stream, which is treated like a lost connection.
					if (bytes < 0) {
						throw new IOException("the peer closed the connection");
					}
					for (int i = 0; i < bytes; i++) {
						// A newline byte inside a message would split it into two MESSAGE_READ
						// messages.
						if (buffer[i] == '\n') {
							byte[] read = message.toByteArray();
							// toByteArray returns a copy, so the reset below does not change the
							// array handed to the activity.
							handler.obtainMessage(MESSAGE_READ, read.length, -1, read).sendToTarget();
							message.reset();
						} else {
							message.write(buffer[i]);
						}
					}
				} catch (IOException e) {
					connectionLost(this);
					break;
				}
			}
		}

		boolean write(byte[] out) {
			// One byte longer than the message: 3 bytes go out as 4, the last one '\n'.
			byte[] line = new byte[out.length + 1];
			System.arraycopy(out, 0, line, 0, out.length);
			line[out.length] = '\n';
			try {
				outStream.write(line);
				outStream.flush();
				return true;
			} catch (IOException e) {
				// Runs on the caller's thread; connectionLost reports it only if this is still the
				// current connection.
				connectionLost(this);
				return false;
			}
		}

		void cancel() {
			try {
				// Closing the socket makes the blocked read in run throw; connectedThread is
				// already replaced by then, so the loss is not reported.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
