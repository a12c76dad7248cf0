/*
 * Stand-in for Google Play's in-app billing service (the Play Store app is not here). It answers
 * unpaid: billing v3 "inapp" is supported, it knows no product details, nothing is owned, a buy
 * intent opens a purchase screen that never completes, and a consume finds nothing owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingService extends Service {

	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Subscriptions ("subs") get BILLING_UNAVAILABLE here, while Play answers OK for them
			// from v3.
			return (apiVersion >= 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return bundle;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putParcelable("BUY_INTENT",
					PendingIntent.getActivity(InAppBillingService.this, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return bundle;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return RESULT_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
