/*
 * Concrete beacon service whose IUtils keeps the last-notify flag and reads the BLE permission
 * flag through GlobalVariable_OtherSetting. It also builds the restart intent used on task
 * removal, tagged BLE_RESTART.
 */
package com.evreza.beacon.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evreza.trace.GlobalVariable_OtherSetting;

public class PringoBeaconService extends BeaconService {

	private Utils mUtils = null;

	private final String tag = getClass().getSimpleName();

	private static final boolean LOGCAT = true;

	private GlobalVariable_OtherSetting m_GVOtherSetting = null;

	@Override
	public void onCreate() {

		mUtils = new Utils();
		// Set before super.onCreate so the IUtils exists before any onStartCommand or scan
		// callback uses it.
		SetUtil(mUtils);

		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (LOGCAT) {
			Log.i(tag, "onStartCommand");
		}

		return super.onStartCommand(intent, flags, startId);

	}
	
	@Override
	protected Intent SetRestartIntent(Context context) {

		if (LOGCAT) {
			Log.i(tag, "SetRestartIntent");
		}

		Intent intent = new Intent(context, PringoBeaconService.class);

		// BLE_RESTART makes the restarted service keep the stored last-notify state instead of
		// resetting it.
		intent.putExtra(PringoBeaconService.BROADCAST_MSG_NAME,
				PringoBeaconService.BROADCAST_MSG_BLE_RESTART);

		return intent;

	}

	class Utils implements BeaconService.IUtils {

		@Override
		public boolean GetLastNotify() {

			boolean bRet = false;

			// Each call builds and restores a fresh settings object, so it reads the latest saved
			// values. It uses mContext, which is set in onStartCommand.
			m_GVOtherSetting = new GlobalVariable_OtherSetting(mContext);
			m_GVOtherSetting.RestoreGlobalVariable();

			if (m_GVOtherSetting.GetBLENotify() ==1)
				bRet = true;
			else
				bRet = false;

			if (LOGCAT)
				Log.i(tag, "GetLastNotify: " + bRet);

			return bRet;
		}

		@Override
		public void SetLastNotify(boolean bRet) {

			if (LOGCAT)
				Log.i(tag, "SetLastNotify: " + bRet);

			m_GVOtherSetting = new GlobalVariable_OtherSetting(mContext);
			m_GVOtherSetting.RestoreGlobalVariable();

			// Stored as 1 for true and 0 for false. GetLastNotify treats only 1 as true.
			m_GVOtherSetting.SetBLENotify(bRet == true ? 1 : 0);

			m_GVOtherSetting.SaveGlobalVariable();
			
		}

		@Override
		public boolean isBLEpermission(Context context) {

			boolean bRet = false;

			m_GVOtherSetting = new GlobalVariable_OtherSetting(context);
			m_GVOtherSetting.RestoreGlobalVariable();

			// Only a stored value of 1 counts as permission granted. Any other value gives false.
			if (m_GVOtherSetting.GetApplyBLE() == 1)
				bRet = true;
			else
				bRet = false;

			if (LOGCAT)
				Log.i(tag, "IsBLEScanPermission: " + bRet);

			return bRet;
		}

	}

}
