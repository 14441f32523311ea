package com.zalrotro.korea.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrotro.korea.korean.relayi.R;

import java.util.ArrayList;

/**
 * Lets the player choose the other phone: the paired devices, then those a scan finds, each shown
 * as "name\naddress" in the list the activity hands in. A tap on a device passes its row (a
 * TextView) to the activity's device listener; the Scan and Cancel buttons go to its key listener.
 */
public class DeviceListDialog extends Dialog {

	private final View.OnClickListener keyListener;
	private final View.OnClickListener deviceListener;
	/**
	 * The activity's own list, shown through deviceAdapter; the dialog clears and refills it.
	 */
	private final ArrayList<String> devices;
	private final BluetoothAdapter btAdapter;
	private ArrayAdapter<String> deviceAdapter;
	private boolean scanning = false;

	private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device without a name shows as "null" followed by its address; the same format
				// as the paired rows lets contains find duplicates.
				String entry = device.getName() + "\n" + device.getAddress();
				// A device that is already paired or found again is listed once.
				if (!devices.contains(entry)) {
					devices.add(entry);
					deviceAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@SuppressWarnings("unchecked")
	public DeviceListDialog(Activity activity, View.OnClickListener keyListener,
			View.OnClickListener deviceListener, ArrayList deviceList) {
		super(activity);
		this.keyListener = keyListener;
		this.deviceListener = deviceListener;
		this.devices = deviceList;
		this.btAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list_dialog);

		// Cleared so reopening the dialog does not list the paired devices twice.
		devices.clear();
		for (BluetoothDevice device : btAdapter.getBondedDevices()) {
			devices.add(device.getName() + "\n" + device.getAddress());
		}
		// The adapter wraps the list itself, so the receiver's additions show after
		// notifyDataSetChanged.
		deviceAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, devices);
		ListView deviceList = (ListView) findViewById(R.id.lv_device_list);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deviceListener.onClick(view);
			}
		});
		findViewById(R.id.btn_device_scan).setOnClickListener(keyListener);
		findViewById(R.id.btn_device_cancel).setOnClickListener(keyListener);
	}

	/** Scans for phones nearby; each one found is added to the list. */
	public void doDiscovery() {
		// The receiver is registered once, however often Scan is pressed.
		if (!scanning) {
			getContext().registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			scanning = true;
		}
		// A scan already running is restarted from the beginning.
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		btAdapter.startDiscovery();
	}

	@Override
	public void dismiss() {
		// Unregistering a receiver that was never registered throws, hence the flag.
		if (scanning) {
			btAdapter.cancelDiscovery();
			getContext().unregisterReceiver(foundReceiver);
			scanning = false;
		}
		super.dismiss();
	}
}
