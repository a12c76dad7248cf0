/*
 * Runs the app's in-app purchase calls against a remote server: it fetches the coupon total for
 * the stored account, the list of sellable items, a payload before a purchase, and redeems a
 * finished purchase. Each public request method starts a worker thread that runs a blocking POST
 * helper and maps the server reply to an IabError. The result is then posted back through a
 * Handler made on the calling thread, so these methods must be called on a thread with a Looper.
 * There the listener gets the drained debug log first and then the matching finish callback.
 */
package com.evreza.vending.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Pair;

import com.evreza.jni.hello.Hello;
import com.evreza.jscommand.JSCommand;
import com.evreza.trace.GlobalVariable_AppInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.utility.EncryptAndDecryptAES;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IabServerHelper {

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final int USER_VALID_SUSPPEND = -2;

	Context m_Context = null;
	IabServerHelperListener m_IabServerHelperListener = null;
	int m_iAppMode = 0;
	boolean m_bRun = false;
	boolean m_DebugLog = false;
	/**
	 * Debug log buffer: LogFile appends to it on worker threads only when m_DebugLog is set, and
	 * GetLog hands it to the listener and resets it.
	 */
	String strErrorMessage = "";

	/**
	 * Replaced with a fresh list on each GetSkuListOnServer call; the listener receives this same
	 * reference.
	 */
	ArrayList<IabServerToken> m_ServerTokenList = null;
	Inventory m_Inventory = null;
	IabHelper m_IabHelper = null;

	LogManager LOG = null;
	String TAG = "IabServerHelper";

	/**
	 * App mode is read once here from the restored app info, and every later request sends this
	 * cached value.
	 */
	public IabServerHelper(Context ctx, IabHelper IABhelpher, IabServerHelperListener listener){

		m_Context = ctx;
		m_IabHelper = IABhelpher;
		m_IabServerHelperListener = listener;

		LOG = new LogManager(0);

		GlobalVariable_AppInfo GVAppInfo = new GlobalVariable_AppInfo(m_Context);
		GVAppInfo.RestoreGlobalVariable();
		m_iAppMode = GVAppInfo.GetAppMode();
	}

	public interface IabServerHelperListener{
		public void onGetIabTotalCouponFinish(IabResult result, int iItemPrice);
		public void onSetPayLoadToServerFinished(IabResult result, String strPayLoad, String strPID);
		public void onGetSkuListOnServerFinished(IabResult result, ArrayList<IabServerToken> serverTokenList);
		public void onSaveOrderIDtoServerFinished(IabResult result, Purchase purchase);
		public void SetErrorMessage(String strErrorMessage);
	};

	/**
	 * Enables or disables collecting the debug messages that are handed
	 * to the listener. Default is disabled.
	 */
	public void enableDebugLogging(boolean enable) {

		m_DebugLog = enable;
	}

	/**
	 * With no stored account the request is skipped and the callback gets IAB_ERROR_USER_INVALID
	 * with a price of -1.
	 */
	public void GetIabTotalCouponOnServer(){

		// A Handler built with no arguments binds to the calling thread's Looper, so the callbacks
		// below run on that thread.
		final Handler hndlr = new Handler();
		Thread thread = new Thread( new Runnable() {

			@Override
			public void run() {
				
				IabError iRes = null;
				Pair<IabError, Integer> data = null;
				// -1 stays as the price whenever the server does not report a total.
				int iItemPrice = -1;
				
				Pair<String, String> UN_PW = GetAppAccount(m_Context);
				if( UN_PW != null ){
					
					data = onGetIabTotalCouponFromHitiServer(UN_PW.first, UN_PW.second, m_iAppMode );
				}
				else{
					
					iRes = IabError.IAB_ERROR_USER_INVALID;
				}
				
				// data is null only when no account was found, so the USER_INVALID result set
				// above is kept.
				if( data != null ){
					
					iRes = data.first;
					iItemPrice = data.second;
				}
				
				final IabResult result = new IabResult(m_Context, iRes);
				final int iItemPrice2 = iItemPrice;
				hndlr.post( new Runnable() {
					
					@Override
					public void run() {
						
						// The log goes out before the finish callback so the listener can read
						// this request's messages; GetLog also clears them for the next call.
						m_IabServerHelperListener.SetErrorMessage( GetLog() );
						m_IabServerHelperListener.onGetIabTotalCouponFinish(result, iItemPrice2);
					}
				} );
			}	// End run
		});
		
		thread.start();
	}

	public void GetSkuListOnServer() {

		final Handler hndlr = new Handler();
		LogFile("[1] GetSkuList from hiti Server");

		Thread thread = new Thread( new Runnable() {
			
			@Override
			public void run() {
				
				// A new list is made before the request so the callback never sees items from an
				// earlier call.
				m_ServerTokenList = new ArrayList<IabServerToken>();
				IabError iRes = onGetSkuListFromHitiServer(m_ServerTokenList, m_iAppMode );
				final IabResult result = new IabResult(m_Context, iRes);
				hndlr.post( new Runnable() {
					
					@Override
					public void run() {
						
						m_IabServerHelperListener.SetErrorMessage( GetLog() );
						m_IabServerHelperListener.onGetSkuListOnServerFinished(result, m_ServerTokenList);
					}
				} );
			}
		});
		
		thread.start();
	}

	public void SetPayLoadOnHitiServerBeforePurchase(final String strProductId){

		final Handler hndlr = new Handler();
		
		Thread thread = new Thread( new Runnable() {
			
			@Override
			public void run() {
				
				final String strPayLoad = onSetPayLoadOnServer(strProductId);
				IabError iRes = IabError.SERVER_CONNECT_RESPONSE_OK;
				// An empty payload means either no stored account or a reply code other than s01.
				if( strPayLoad.isEmpty() ) iRes = IabError.SERVER_ERROR_SET_PAYLOAD_INTERNET_FAIL;
				final IabResult result = new IabResult(m_Context, iRes);
				hndlr.post( new Runnable() {
					
					@Override
					public void run() {
						
						m_IabServerHelperListener.SetErrorMessage( GetLog() );
						m_IabServerHelperListener.onSetPayLoadToServerFinished(result,
								strPayLoad, strProductId);
					}
				} );
			}
		} );
		
		thread.start();
	}

	public void RedeemCoupon(final Purchase purchase){

		final Handler hndlr = new Handler();
		// Location is read on the calling thread, before the worker starts.
		final Pair<String, String> location = MobileInfo.GetLocation( m_Context );
		
		Thread thread = new Thread( new Runnable() {
			
			@Override
			public void run() {
				
				String strLatitude  = location.first;
				String strLongitude = location.second;
				
				final IabError iRes = ToRedeemCoupon( purchase, strLatitude, strLongitude  );
				final IabResult result = new IabResult(m_Context, iRes);
				hndlr.post( new Runnable() {
					
					@Override
					public void run() {
						
						m_IabServerHelperListener.SetErrorMessage( GetLog() );
						m_IabServerHelperListener.onSaveOrderIDtoServerFinished(result,
								purchase );
					}
				} );
			}
		});
		
		thread.start();
	}

	/**
	 * The plaintext is user, password, app mode and the fixed value 2, each followed by
	 * JSCommand.UP. It is AES-encrypted with the two values from Hello, passed through
	 * MakeGoodString, and sent as the single data field.
	 */
	Pair<IabError, Integer> onGetIabTotalCouponFromHitiServer(String user, String password, int iAppMode) {

		LogFile("[7] GetIabTotalCupponOnServer request:\n https://api.example/mobile/api/getusertoken/");

		LogFile("[7] GetIabTotalCupponOnServer user: " + user );

		String data = user + JSCommand.UP + password + JSCommand.UP + iAppMode + 
						JSCommand.UP + String.valueOf( 2 ) + JSCommand.UP;

		data = EncryptAndDecryptAES.MakeGoodString(
				EncryptAndDecryptAES.EncryptStr(data, 
					Hello.SayGoodBye(m_Context, 5916),
					Hello.SayHello(m_Context, 5916)));

		Map<String, String> paramlist = new HashMap<String, String>();
		paramlist.put("data", String.valueOf(data));

		WebPostRequest webPostRequest = new WebPostRequest();
		WebRequestNew webRequest = new WebRequestNew();

		String strResponse = webRequest.PostByURLConnection(
				"https://api.example/mobile/api/getusertoken/", paramlist);

		LogFile("[7] GetIabTotalCupponOnServer response: \n " + strResponse);

		String strCode = webPostRequest.GetResponseCode(strResponse);
		paramlist.clear();

		IabError error;
		int iSumPrice = -1;
		// Reply codes map as follows: no code or an unknown one gives COUPON_INTERNET_FAIL, e03
		// gives USER_INVALID, e04 gives USER_VALID_SUSPPEND, and s01 gives OK. For example, s01
		// with message "150" yields (OK, 150), and s01 with an empty message yields (OK, -1).
		if( strCode == null ){
			
			error = IabError.SERVER_ERROR_COUPON_INTERNET_FAIL;
		}
		else if( strCode.equals("s01") ){
			
			error = IabError.SERVER_CONNECT_RESPONSE_OK;
			String strCupponSum = webPostRequest.GetResponseMSG(strResponse);
			if( strCupponSum != null && strCupponSum.length() > 0 )
				iSumPrice = Integer.parseInt( strCupponSum );
		}
		else if( strCode.equals("e03") ){
			
			error = IabError.IAB_ERROR_USER_INVALID;
		}
		else if( strCode.equals("e04") ){
			
			error = IabError.IAB_ERROR_USER_VALID_SUSPPEND;
		}
		else
			error = IabError.SERVER_ERROR_COUPON_INTERNET_FAIL;
		
		return new Pair<IabError, Integer>(error, iSumPrice);
	}

	/**
	 * Sends app mode, the fixed platform value 2 and the dotless app version as plain fields.
	 * Parsed tokens are appended to the caller's list. A null parse result means failure, while an
	 * empty list still counts as OK.
	 */
	IabError onGetSkuListFromHitiServer(ArrayList<IabServerToken> serverSkuList, int iAppMode){

		LogFile("[1] onGetSkuListFromHitiServer request:\nhttps://api.example/mobile/api/gettokentype/");

		Map<String, String> paramlist = new HashMap<String, String>();
		paramlist.put("app", String.valueOf( iAppMode ) );
		paramlist.put("platform", String.valueOf( 2 ) );
		paramlist.put("appversion", GetAppVersion() );

		WebPostRequest webPostRequest = new WebPostRequest();
		WebRequestNew webRequest = new WebRequestNew();

		String strResponse = webRequest.PostByURLConnection(
				"https://api.example/mobile/api/gettokentype/", paramlist);

		// Field names the parser reads from each item in the server reply.
		String tkn[] = {"tokenid", "price", "token"};
		ArrayList<IabServerToken> strTokenList = webPostRequest.GetResponseToken(strResponse, tkn);

		IabError e;
		paramlist.clear();
		if( strTokenList != null ){

			for(IabServerToken skuToken : strTokenList)
				serverSkuList.add(skuToken);

			e = IabError.SERVER_CONNECT_RESPONSE_OK;
		}
		else{

			e = IabError.SERVER_ERROR_SKU_INTERNET_FAIL;
		}

		return e;
	}

	/**
	 * Returns the server's message as the payload only when the reply code is s01, and an empty
	 * string otherwise. The caller treats an empty string as failure.
	 */
	String onSetPayLoadOnServer(String strPID) {

		LogFile("[8.2] onSetPayLoadOnServer before purchase, PID:" + strPID );

		String strPayLoad = "";
		Pair<String, String> UN_PW = GetAppAccount(m_Context);

		if( UN_PW != null ){

			// Field order here is app mode, the fixed value "2", product id, then user name, each
			// followed by JSCommand.UP. It differs from the order used in the coupon request.
			String data = m_iAppMode + JSCommand.UP + "2" + JSCommand.UP + 
							strPID + JSCommand.UP + UN_PW.first + JSCommand.UP;

			String strEnCodeData = EncryptAndDecryptAES.EncryptStr(data,
							Hello.SayGoodBye(m_Context, 5916),
							Hello.SayHello(m_Context, 5916));

			data = EncryptAndDecryptAES.MakeGoodString(strEnCodeData);

			Map<String, String> paramlist = new HashMap<String, String>();
			paramlist.put("get", String.valueOf(1));
			paramlist.put("data", data);

			WebRequestNew webRequest = new WebRequestNew();
			String strResponse = webRequest.PostByURLConnection(
					"https://api.example/mobile/api/tokentradeid/", paramlist);

			paramlist.clear();
			LogFile("[8.2] strResponse=" + strResponse);

			WebPostRequest webPostRequest = new WebPostRequest();
			// Calling equals on the literal keeps this false, with no exception, when no code can
			// be read.
			if( "s01".equals(webPostRequest.GetResponseCode(strResponse)) )
				strPayLoad = webPostRequest.GetResponseMSG(strResponse);
		}

        return strPayLoad;
	}

	/**
	 * Encrypts the developer payload, original JSON and signature of the purchase, joined by
	 * JSCommand.UP, while the coordinates are sent as plain fields. Success is judged only by
	 * WebPostRequest.Success on a non-null reply.
	 */
	IabError ToRedeemCoupon(Purchase purchase, String strLatitude, String strLongitude) {

		LogFile("[5] ToRedeemCoupon url= https://api.example/mobile/api/buytoken/");

		String data = EncryptAndDecryptAES.EncryptStr(
				purchase.getDeveloperPayload() + JSCommand.UP +
				purchase.getOriginalJson() + JSCommand.UP + 
				purchase.getSignature() + JSCommand.UP, 
				Hello.SayGoodBye(m_Context, 5916),
				Hello.SayHello(m_Context, 5916));
		data = EncryptAndDecryptAES.MakeGoodString(data);

		Map<String, String> paramlist = new HashMap<String, String>();
		paramlist.put("data", data);
		paramlist.put("latitude", strLatitude);
		paramlist.put("longitude", strLongitude);

		WebPostRequest webPostRequest = new WebPostRequest();
		WebRequestNew webRequest = new WebRequestNew();

		String strResponse = webRequest.PostByURLConnection("https://api.example/mobile/api/buytoken/", paramlist);

		paramlist.clear();
		LogFile("[5] ToRedeemCoupon Response: " + strResponse);

		IabError iRes = IabError.SERVER_CONNECT_RESPONSE_OK;
		if( strResponse == null || !webPostRequest.Success(strResponse)  ) iRes = IabError.SERVER_ERROR_ORDER_ID_INTERNET_FAIL;
		return iRes;
	}

	/**
	 * Restores upload info to find the uploader and returns UserInfo.GetUP for it. Callers treat a
	 * null return as no usable account.
	 */
	Pair<String, String> GetAppAccount(Context context){

		GlobalVariable_UploadInfo GVUploadInfo = new GlobalVariable_UploadInfo(context);
		GVUploadInfo.RestoreGlobalVariable();
		Pair<String, String> UN_PW = UserInfo.GetUP(context, GVUploadInfo.GetUploader());
		return UN_PW;
	}

	/**
	 * Strips every dot from versionName, so "1.2.3" becomes "123". The result stays "" if the
	 * package lookup fails.
	 */
	String GetAppVersion(){

		String strAppversion = "";
		try {

			PackageInfo pkgInfo =  m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(), 0);
			strAppversion = pkgInfo.versionName.replace(".", "");

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return strAppversion;
	}

	public void SetInventory(Inventory inventory){

		m_Inventory = inventory;
	}

	public Inventory GetInventory(){

		return m_Inventory;
	}

	/**
	 * Each entry is a blank line, the "(IAB-server)" tag, a timestamp in parentheses, then a new
	 * line with "# " and the message.
	 */
	void LogFile(String message){

		if(m_DebugLog){

			StringBuilder strBuilder = new StringBuilder(strErrorMessage);
			strBuilder.append("\n\n(IAB-server)");
			strBuilder.append("(");
			strBuilder.append( MobileInfo.GetMicroSecondStamp() );
			strBuilder.append(")");

			strBuilder.append("\n # ");
			strBuilder.append(message);
			strErrorMessage = strBuilder.toString();
		}
	}

	/**
	 * Returns the buffered log and empties it, so each callback receives only what was logged
	 * since the previous drain.
	 */
	private String GetLog(){

		String strLog = strErrorMessage;
		strErrorMessage = "";
		return strLog;
	}
};
