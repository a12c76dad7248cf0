/*
 * ServiceConnection that casts the received binder to BeaconService.LocalBinder, then keeps the
 * service reference and a bound flag for callers to query.
 */
package com.evreza.beacon.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BeanconServiceConnector implements ServiceConnection {

	BeaconService mService = null;
	boolean mBonud = false;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		BeaconService.LocalBinder binder = (BeaconService.LocalBinder) service;
		mService = binder.getService();
		mBonud = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

		// mService is not cleared here, so getService can still return the old instance. Callers
		// check IsBound.
		mBonud = false;
	}

	public BeaconService getService() {

		return mService;

	}

	public boolean IsBound() {

		return mBonud;
	}

	public void disconnect() {

	}

}
