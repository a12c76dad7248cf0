/*
 * Binds to the billing service, then serves three kinds of request. An inventory query and a
 * consume each run on a new worker thread and post their answer back through a Handler made on the
 * caller's thread. A purchase opens Play's screen and finishes when the host activity passes the
 * result to handleActivityResult. startSetup has to connect before any other call, because they
 * all use m_Service. Debug lines from every thread go into one synchronized buffer, which each
 * report takes and empties. Only one purchase can be pending: its request code and listener stay
 * in fields until its result arrives or dispose clears them.
 */
package com.evreza.vending.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play In-app Billing v3 (IInAppBillingService). Every answer is an IabResult with
 * an IabError code. Each listener gets the collected debug log through SetErrorMessage first and
 * then its result, on the thread that made the call, so that thread needs a Looper. Purchases are
 * accepted only with a signature that the public key verifies.
 */
public class IabHelper {

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	/**
	 * m_Service is set only while Play is bound, and is set back to null on disconnect or dispose.
	 */
	Context m_Context = null;
	String m_Base64PublicKey = null;
	IInAppBillingService m_Service = null;
	ServiceConnection m_ServiceConn = null;
	boolean m_DebugLog = false;
	/**
	 * Holds the debug lines gathered since the last report. It grows only when m_DebugLog is true,
	 * so with logging off every listener gets "".
	 */
	String strErrorMessage = "";

	// the purchase flow waiting for its activity result
	int m_RequestCode = 0;
	OnIabPurchaseFinishedListener m_PurchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
		void SetErrorMessage(String strErrorMSG);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory, ArrayList<IabServerToken> serverSkuList);
		void SetErrorMessage(String strErrorMSG);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
		void SetErrorMessage(String strErrorMSG);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
		void SetErrorMessage(String strErrorMSG);
	}

	public IabHelper(Context ctx, String base64PublicKey) {

		m_Context = ctx;
		m_Base64PublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {

		m_DebugLog = enable;
	}

	/**
	 * Binds to Google Play's billing service and asks whether it supports in-app items. Without
	 * the service the result is BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {

		LogFile("startSetup");

		m_ServiceConn = new ServiceConnection() {

			public void onServiceDisconnected(ComponentName name) {

				m_Service = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {

				m_Service = IInAppBillingService.Stub.asInterface(service);
				// Kept as the answer when the binder yields no service interface; a
				// RemoteException during the check is reported as its own error.
				IabError iRes = IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					// isBillingSupported returns a billing response code, which TransBillingCode
					// turns into an IabError; 0 means in-app items are supported.
					if( m_Service != null )
						iRes = IabResult.TransBillingCode(m_Service.isBillingSupported(API_VERSION, m_Context.getPackageName(), ITEM_TYPE_INAPP));
				} catch (RemoteException e) {
					iRes = IabError.IABHELPER_REMOTE_EXCEPTION;
				}
				LogFile("isBillingSupported: " + iRes);
				listener.SetErrorMessage( GetLog() );
				listener.onIabSetupFinished(new IabResult(m_Context, iRes));
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage("com.android.vending");
		// False means no Play billing service can be reached. The connection is dropped so that
		// dispose will not unbind it, and the listener hears at once on this thread.
		if( !m_Context.bindService(serviceIntent, m_ServiceConn, Context.BIND_AUTO_CREATE) ) {

			m_ServiceConn = null;
			LogFile("no billing service on this device");
			listener.SetErrorMessage( GetLog() );
			listener.onIabSetupFinished(new IabResult(m_Context, IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	/**
	 * Reads the owned purchases and, when querySkuDetails is set, the details of the server's
	 * products, on a worker thread. serverSkuList is handed back unchanged with the inventory.
	 */
	public void GetPlaySkuAndInventoryList(final boolean querySkuDetails, final ArrayList<IabServerToken> serverSkuList,
			final QueryInventoryFinishedListener listener) {

		// Created here, before the worker starts, so that its posts run on the caller's thread and
		// not on the worker's.
		final Handler hndlr = new Handler();
		Thread thread = new Thread( new Runnable() {

			@Override
			public void run() {

				final Inventory inventory = new Inventory();
				// The product list is passed only when details are wanted; null makes
				// QueryInventory skip the getSkuDetails step.
				final IabResult result = new IabResult(m_Context, QueryInventory(inventory, querySkuDetails ? serverSkuList : null));
				hndlr.post( new Runnable() {

					@Override
					public void run() {

						// GetLog runs here, after the worker has finished, so the log handed over
						// includes the query's own lines.
						listener.SetErrorMessage( GetLog() );
						listener.onQueryInventoryFinished(result, inventory, serverSkuList);
					}
				} );
			}
		});

		thread.start();
	}

	IabError QueryInventory(Inventory inventory, ArrayList<IabServerToken> skuList) {

		String strPackage = m_Context.getPackageName();
		try {
			String strContinueToken = null;
			// getPurchases answers in pages, and each reply may carry a continuation token for the
			// next page. The loop ends when the token is null or empty.
			do {
				Bundle ownedItems = m_Service.getPurchases(API_VERSION, strPackage, ITEM_TYPE_INAPP, strContinueToken);
				LogFile("getPurchases: " + ownedItems);
				int iResponse = ownedItems.getInt(RESPONSE_CODE);
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// The response code is checked before the lists, because a failed reply may carry
				// no lists.
				if( iResponse != 0 ) return IabResult.TransBillingCode(iResponse);
				if( purchaseDataList == null || signatureList == null ) return IabError.IABHELPER_BAD_RESPONSE;

				for( int i = 0; i < purchaseDataList.size(); i++ ) {

					// One purchase whose signature fails ends the whole query with
					// IABHELPER_VERIFICATION_FAILED; any purchases added before it stay in the
					// inventory.
					if( !VerifyPurchase(purchaseDataList.get(i), signatureList.get(i)) ) return IabError.IABHELPER_VERIFICATION_FAILED;
					inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				}
				strContinueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
			} while( !TextUtils.isEmpty(strContinueToken) );

			if( skuList != null ) {

				ArrayList<String> productIDs = new ArrayList<String>();
				// Only the product IDs of the server's list are sent. The details come back keyed
				// by productId, so a product Play does not return gets no entry and
				// Inventory.getSkuDetails gives null for it.
				for( IabServerToken token : skuList ) productIDs.add(token.GetProductID());
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, productIDs);

				Bundle skuDetails = m_Service.getSkuDetails(API_VERSION, strPackage, ITEM_TYPE_INAPP, querySkus);
				LogFile("getSkuDetails: " + skuDetails);
				int iResponse = skuDetails.getInt(RESPONSE_CODE);
				ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
				if( iResponse != 0 ) return IabResult.TransBillingCode(iResponse);
				if( detailsList == null ) return IabError.IABHELPER_BAD_RESPONSE;

				for( String strDetails : detailsList ) inventory.addSkuDetails(new SkuDetails(strDetails));
			}
		} catch (RemoteException e) {
			return IabError.IABHELPER_REMOTE_EXCEPTION;
		} catch (JSONException e) {
			// A purchase or details string that is not valid JSON counts as a bad response.
			return IabError.IABHELPER_BAD_RESPONSE;
		}
		// Reached only when every page succeeded and, if it was asked for, the details query
		// succeeded too.
		return IabError.BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Opens Google Play's purchase screen. Its answer arrives through handleActivityResult, which
	 * the host activity must call from its onActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {

		LogFile("launchPurchaseFlow: " + sku);

		IabError iRes;
		try {
			Bundle buyIntentBundle = m_Service.getBuyIntent(API_VERSION, act.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int iResponse = buyIntentBundle.getInt(RESPONSE_CODE);
			// A non-zero code means Play refused to start the flow: the listener is told at once
			// and nothing is left pending.
			if( iResponse != 0 ) {

				iRes = IabResult.TransBillingCode(iResponse);
			} else {

				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Stored only after the screen has launched, so a failed launch leaves no pending
				// purchase for handleActivityResult to match.
				m_RequestCode = requestCode;
				m_PurchaseListener = listener;
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			iRes = IabError.IABHELPER_SEND_INTENT_FAILED;
		} catch (RemoteException e) {
			iRes = IabError.IABHELPER_REMOTE_EXCEPTION;
		}

		FinishPurchase(listener, iRes, null);
	}

	/**
	 * Returns false for a result that is not the pending purchase's. Otherwise it reports the
	 * purchase, or why there is none, to the purchase listener.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

		// The host passes each activity result here; false tells it the result is its own to
		// handle.
		if( m_PurchaseListener == null || requestCode != m_RequestCode ) return false;

		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		// Cleared before reporting, so a repeated result with the same request code returns false
		// instead of reporting twice.
		m_PurchaseListener = null;

		Purchase purchase = null;
		IabError iRes;
		// Cancel is checked first, so a cancelled screen is reported as cancelled even when data
		// is null.
		if( resultCode == Activity.RESULT_CANCELED ) {

			iRes = IabError.IABHELPER_USER_CANCELLED;
		} else if( data == null ) {

			iRes = IabError.IABHELPER_BAD_RESPONSE;
		} else if( resultCode != Activity.RESULT_OK ) {

			iRes = IabError.IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
		} else {

			// A missing RESPONSE_CODE extra reads as 0, which means success, so the purchase data
			// and the signature then decide the result.
			int iResponse = data.getIntExtra(RESPONSE_CODE, 0);
			String strPurchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String strSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

			if( iResponse != 0 ) iRes = IabResult.TransBillingCode(iResponse);
			else if( strPurchaseData == null || strSignature == null ) iRes = IabError.IABHELPER_UNKNOWN_ERROR;
			else if( !VerifyPurchase(strPurchaseData, strSignature) ) iRes = IabError.IABHELPER_VERIFICATION_FAILED;
			else {
				try {
					purchase = new Purchase(strPurchaseData, strSignature);
					iRes = IabError.BILLING_RESPONSE_RESULT_OK;
				} catch (JSONException e) {
					iRes = IabError.IABHELPER_BAD_RESPONSE;
				}
			}
		}

		// Reported synchronously, on the thread that called handleActivityResult.
		FinishPurchase(listener, iRes, purchase);
		return true;
	}

	void FinishPurchase(OnIabPurchaseFinishedListener listener, IabError iRes, Purchase purchase) {

		LogFile("purchase finished: " + iRes);
		// The log is handed over before the result, as in every report this class makes.
		listener.SetErrorMessage( GetLog() );
		listener.onIabPurchaseFinished(new IabResult(m_Context, iRes), purchase);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {

		final Handler hndlr = new Handler();
		Thread thread = new Thread( new Runnable() {

			@Override
			public void run() {

				IabError iRes;
				// An empty token is reported as missing without calling Play.
				if( TextUtils.isEmpty(purchase.getToken()) ) {

					iRes = IabError.IABHELPER_MISSING_TOKEN;
				} else {
					try {
						iRes = IabResult.TransBillingCode(m_Service.consumePurchase(API_VERSION, m_Context.getPackageName(), purchase.getToken()));
					} catch (RemoteException e) {
						iRes = IabError.IABHELPER_REMOTE_EXCEPTION;
					}
				}
				LogFile("consume " + purchase.getSku() + ": " + iRes);

				final IabResult result = new IabResult(m_Context, iRes);
				hndlr.post( new Runnable() {

					@Override
					public void run() {

						listener.SetErrorMessage( GetLog() );
						listener.onConsumeFinished(purchase, result);
					}
				} );
			}
		});

		thread.start();
	}

	public void dispose() {

		LogFile("dispose");
		// Unbinds only a connection that bindService accepted. The fields are then cleared, so
		// later calls see no service and a late purchase result returns false.
		if( m_ServiceConn != null ) m_Context.unbindService(m_ServiceConn);
		m_ServiceConn = null;
		m_Service = null;
		m_PurchaseListener = null;
	}

	/**
	 * Checks the purchase data against Google Play's signature (SHA1withRSA) with the public key.
	 * A key or signature that cannot be read fails the check.
	 */
	boolean VerifyPurchase(String strPurchaseData, String strSignature) {

		try {
			// Base64.decode throws IllegalArgumentException on bad input, which is why that
			// exception is caught with the security ones and turns into false.
			byte[] publicKey = Base64.decode(m_Base64PublicKey, Base64.DEFAULT);
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
			// getBytes uses the platform charset, which is UTF-8 on Android.
			sig.update(strPurchaseData.getBytes());
			return sig.verify(Base64.decode(strSignature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			LogFile("VerifyPurchase: " + e);
			return false;
		}
	}

	/**
	 * Synchronized with GetLog, because worker threads append lines while the caller's thread
	 * reads and clears the buffer.
	 */
	synchronized void LogFile(String message) {

		if( m_DebugLog ) {

			strErrorMessage = strErrorMessage + "\n(IAB-helper) " + message;
		}
	}

	private synchronized String GetLog() {

		String strLog = strErrorMessage;
		// Emptied on each read, so each report carries only the lines written since the previous
		// one.
		strErrorMessage = "";
		return strLog;
	}
}
