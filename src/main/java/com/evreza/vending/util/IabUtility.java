/*
 * Drives the in-app billing session for a coupon store screen, chaining asynchronous Google Play
 * billing calls (through IabHelper) with the app's own server (through IabServerHelper). StartIAB
 * begins the chain: a coupon-total request, then billing setup, the server SKU list, Play SKU
 * details and inventory, and the product list shown through IABAdapter. A price-button tap runs a
 * second chain: redeem and consume any leftover purchase, fetch a payload from the server, launch
 * the Play purchase, then redeem and consume the new one. The callbacks are shared by both chains,
 * so the current FlowType decides what each result triggers next. Every error path goes through
 * ShowError, which drops the wait screen and the busy flag.
 */
package com.evreza.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evreza.Flurry.FlurryUtility;
import com.evreza.jni.hello.Hello;
import com.evreza.prinfan.R;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.utility.CheckRoot;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The context must be an Activity, because PurchaseItemToGoogle casts it to launch the purchase
 * flow, and the host must forward onActivityResult and call CloseHelper.
 */
public class IabUtility {
	
	//Debug trace
    String strErrorMessage = "";
	/**
	 * Gates LogFile, AddLog and SaveLog; while false, nothing builds up in strErrorMessage and no
	 * file is written.
	 */
	boolean bIabTrace = false;		
	
	/**
	 * Built in StartIAB on top of mHelper and cleared with it in CloseHelper; each step that needs
	 * it hides the wait screen when it is null.
	 */
	IabServerHelper m_ServerHelper = null;	
	Purchase m_ErrorPurchace = null;

	// The helper object
    IabHelper mHelper;
    /**
     * Comes from the listener once, in the constructor; when it is null, PrepareProductList skips
     * the adapter but still checks for pending purchases.
     */
    ListView m_ProductListView = null;
    IABAdapter m_IABAdapter = null;
        
    Context m_Context = null;
    onIabUIListener m_onIabUIListener = null;
    
    //for any place click on iab
    boolean m_IabPurchasing = false;    
    /**
     * Set only by CloseHelper and read only by ShowError.
     */
    boolean m_bClosed = false;
    
    //for debug store data
    String mSavePath = "";
        
    //for check flow contorl
    FlowType mFlowType = new FlowType(Type.Show_product_list);

    //for flurry tack
    ArrayList<String> mFlurryTackList = null;
        
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    LogManager LOG = null;
    String TAG = null;
    
    /**
     * The product ListView is fetched here only, so the listener must be able to return it at
     * construction time.
     */
    public IabUtility(Context context, onIabUIListener iabUIListener)
    {
    	m_Context = context;
    	
    	m_onIabUIListener = iabUIListener;

    	LOG = new LogManager(0);
    	TAG = "IABPurchase";
    	
    	//Only we can use for debugging
		mSavePath = FileUtility.GetSDAppRootPath(m_Context) + File.separator + "iab_" + MobileInfo.GetTimeStamp() + ".txt";		

    	LOG.i(TAG, "IabUtility");
    	
    	if(m_onIabUIListener != null)
    	{
    		m_ProductListView = m_onIabUIListener.SetProductList();
    	}    	
    }
    
    /**
     * The host screen's callbacks. SetWaitScreen follows every SetWaitingCircle call, IsIabRunning
     * is checked by IsIabBusy next to this class's own flag, and Logout is called in place of an
     * alert when the server reports an invalid user.
     */
    public interface onIabUIListener {
        boolean IsIabRunning();
        void ShowTotalCoupon(int iTotal);
        void GetCurrencySign(String strCurrencySign);
        void SetWaitScreen(boolean bWait);
        void AlertMessage(String strMessage);
        void Logout();
        ListView SetProductList();
    };
    
    /**
     * The stage of the current chain; onQueryInventoryFinished and onGetIabTotalCouponFinish
     * branch on it because the same callbacks serve every stage.
     */
    enum Type
    {
    	Initial_LoginVerify,
        Show_product_list,
        Check_Before_puchase,
        Consume_After_puchase
    }
           
    /**
     * SetFlowType replaces the whole object, so a product ID set for one purchase does not carry
     * over to a later stage.
     */
    class FlowType 
    {    		
        Type mType = Type.Show_product_list;
		String mPID = null;
		
		public FlowType(Type type){
			mType = type;
		}
		
		void SetPID(String strPID) {
			mPID = strPID;
		}
		
		String GetPID() {
			return mPID;
		}
		
		Type GetType() {
			return mType;
		}
	} 
    
    /**
     * Clears the waiting screen and the purchasing flag on every error, so the user can tap a
     * product again. The alert is shown until CloseHelper, so errors that arrive after it stay
     * silent.
     */
    private void ShowError(String strMessage)
    {    	
        SetWaitingCircle(false);
        
        if(!m_bClosed && m_onIabUIListener != null)
        {
    		m_onIabUIListener.AlertMessage(strMessage);
        }
    }

	/**
	 * Links the busy flag to the wait screen: showing the wait screen blocks price-button taps,
	 * and hiding it allows them again.
	 */
	private void SetWaitingCircle(boolean bRet)
    {
        LOG.i(TAG, "SetWaitingCircle " + bRet);
        SetIabPuchasing(bRet);
    	if(m_onIabUIListener != null)
    	{
    		m_onIabUIListener.SetWaitScreen(bRet);
    	}
    }

	/**
	 * On a rooted device the method stops before any helper is created, so mHelper stays null and
	 * onActivityResult returns false.
	 */
	public void StartIAB()
	{	
		LogFile("[0] StartIAB");
    	
    	if(CheckRoot.isDeviceRooted()) 	{
    		
    		ShowError(new IabResult(m_Context, IabError.IAB_ERROR_DEVICE_ROOTED).getMessage());    		

        } else {
	    	
        	String strAPI_Encode = IabTest.GetAPIEncode(m_Context);
        	
        	String strPublicKeyConfuse = Hello.SayGoodBye(m_Context, 5916);

        	// The encoded key and the header are both passed through IabTest.xorDecrypt with the
        	// same string from Hello.SayGoodBye before they are compared.
        	String strAPI_Key = IabTest.xorDecrypt(strAPI_Encode, strPublicKeyConfuse);
        	
        	String strDecodeHeader = Hello.SayGoodBye(m_Context, 262);

        	String strDecode = IabTest.xorDecrypt(strDecodeHeader, strPublicKeyConfuse);
        	
        	// the decoded key must contain the decoded header to be valid
        	if(!strAPI_Key.contains(strDecode))
        	{
        		ShowError(new IabResult(m_Context, IabError.IAB_ERROR_PUBLIC_KEY_FAIL).getMessage());
        	}
        	else
        	{
        		LogFile("verify!\n" + strAPI_Key);

        		// The helpers exist only after the key check passes; the server helper shares
        		// mHelper and reports every result to m_IabServerHelperListener.
        		mHelper = new IabHelper(m_Context, strAPI_Key);        		
            	m_ServerHelper = new IabServerHelper(m_Context, mHelper, m_IabServerHelperListener);        		
        		mHelper.enableDebugLogging(false);    //just for test, false in normal case
        		m_ServerHelper.enableDebugLogging(false);
        		
        		SetWaitingCircle(true);
        		// The coupon-total request runs first. While the type is Initial_LoginVerify, its
        		// callback moves on to CheckInAppBillingSupport, and an IAB_ERROR_USER_INVALID
        		// result logs the user out instead.
        		SetFlowType(Type.Initial_LoginVerify, null);
        		GetTotalCouponFromHitiServer();
        	}        	
        } 
	}

	//Flow : 0.1.2
    void CheckInAppBillingSupport()
    {    	
    	LogFile("(0.3) CheckInAppBillingSupportFromGoogleServer");
        
    		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    			public void onIabSetupFinished(IabResult result) {
    				//if verify result is not correct, mHelper will be null
                	LogFile("(0.3) onIabSetupFinished: " + result.toString());
    				
    				if (result.isSuccess() && mHelper != null) {
    	            	GetSkuIDfromHitiServer();
    				} else {
    	            	ShowError(result.toString());
                    }
    			}
    			public void SetErrorMessage(String strErrorMSG) {
                    AddLog(strErrorMSG);
                }
    		});	            
    }
    
    //Flow : 1.
    private void GetSkuIDfromHitiServer()
    {
        LogFile("(1) GetSkuIDfromHitiServer");

        SetFlowType(Type.Show_product_list, null);
        
        if(m_ServerHelper != null) {
        	m_ServerHelper.GetSkuListOnServer();
        } else {
        	SetWaitingCircle(false);
        }    	
    }
        
    //Flow : 2
    private void GetSkuDetailAndCheckLockProduct(ArrayList<IabServerToken> severSkuList)
    {
        if(m_onIabUIListener != null)
        {
	    	LogFile("(2) GetSkuDetailFromGoogle");
	    	
	        mHelper.GetPlaySkuAndInventoryList(true, severSkuList, mPlayInventoryAndSkuListDoneListener);
        } else {
        	SetWaitingCircle(false);
        }
    } 

    //take sku list from google as "all product", and take sku list from hit server as "total available"
    IabHelper.QueryInventoryFinishedListener mPlayInventoryAndSkuListDoneListener  = new IabHelper.QueryInventoryFinishedListener()
    {    	
    	public void SetErrorMessage(String strErrorMSG) {
            AddLog(strErrorMSG);
        }

        //Flow : 2     	
        public void onQueryInventoryFinished(IabResult result, Inventory inventory, ArrayList<IabServerToken> skuTokenList)
        {        	
            LogFile("(2) onQueryInventoryFinished, " + result.getMessage());

            // Have we been disposed of in the meantime? If so, quit.
            if (result.isFailure() || mHelper == null){

                ShowError(result.toString());
                
                return;
            }
            
            // Stored on the server helper so onConsumeFinished can read it back and drop each
            // purchase as it is consumed.
            m_ServerHelper.SetInventory(inventory);
            
            if(GetFlowType().GetType() == Type.Show_product_list)
            {
            	PrepareProductList(inventory, skuTokenList);
            }
            else
            {
            	// Any type other than Show_product_list, in practice the pre-purchase check, skips
            	// the list rebuild and only looks for purchases still waiting to be consumed.
            	HaveAnyUnConsumedProduct(inventory, false);
            }
        }
    }; 
        
    //just check if any item on google server
    //Flow : 2.1
    private void CheckAnyUnConsumedItemBeforePurchase()
    {
        LogFile("(2.1) only check if any not-consumed item before puchase");
    	
        if(m_onIabUIListener == null || mHelper == null) {
        	return;
        }
    	
    	SetWaitingCircle(true);
    	
    	mHelper.GetPlaySkuAndInventoryList(false, null, mPlayInventoryAndSkuListDoneListener);        	
    }
    
    /**
     * Keeps the server's order: each token adds one SkuDetails looked up by its product ID,
     * whatever getSkuDetails returns, so the list is empty only when the token list is.
     */
    void PrepareProductList(Inventory inventory, ArrayList<IabServerToken> serverSkuTokenList)
    {
    	LogFile("(10) PrepareProductList sku size: " + (serverSkuTokenList == null ? "" : serverSkuTokenList.size()));    

    	ArrayList<SkuDetails> mSkuDetailsList = new ArrayList<SkuDetails>();
    	
    	for (IabServerToken iabServerToken: serverSkuTokenList)
    	{
    		String tempID = iabServerToken.GetProductID();
    		
    		SkuDetails skuDetail = inventory.getSkuDetails(tempID);
    		
    		mSkuDetailsList.add(skuDetail);
    	}
	
    	if(mSkuDetailsList.size() == 0)
    	{
    		ShowError(new IabResult(m_Context, IabError.IAB_ERROR_GOOGLE_SKU_DETAIL_EMPTY).getMessage());    		    		
    	}
    	else
    	{
	    	if(m_ProductListView != null)
	    	{
	    		if(m_IABAdapter != null)
	    		{
	    			// The old adapter is detached before the new one is built, so the view never
	    			// holds two.
	    			m_ProductListView.setAdapter(null);
	    			
	    			m_IABAdapter = null;
	    		}
	    	
	    		m_IABAdapter = new IABAdapter(mSkuDetailsList);
	    		
	        m_ProductListView.setAdapter(m_IABAdapter);    
	        
	        m_ProductListView.setVisibility(View.VISIBLE);
	    	}
    			    			    			        
			// Even after the list is shown, pending purchases are redeemed first; this path ends
			// in the coupon-total request, whose callback hides the wait screen.
			HaveAnyUnConsumedProduct(inventory, false);
		}    	
    }
    
    /**
     * Handles one purchase per pass, at index 0. The consume callback removes it and calls back
     * here, so two pending purchases mean two redeem-and-consume rounds before the coupon total is
     * fetched. bAfterConsumed is only logged.
     */
    private void HaveAnyUnConsumedProduct(Inventory inv, boolean bAfterConsumed)
    {
    	LogFile("(3.1) HaveAnyUnConsumedProduct consume yet? " + bAfterConsumed);
    	
    	if(inv.HavePurchaseItem())
        {
    		Purchase purchasedItem = inv.getPurchase(0);
    		
            //Get unconsumed item, Record OrderID to server
    		RedeemCoupon(purchasedItem);
        }
        else
        {
        	GetTotalCouponFromHitiServer();
        }
    }
    
    //Flow : 4
    void VerifyPayloadWithServer1(Purchase purchase)
    {	
    }
    
    //Flow : 5
    private void RedeemCoupon(Purchase afterPuchacePurchase)
    {    	
    	LogFile("(5) Record OrderID to Hiti Server for redeem Coupon after verify payload: ");
    	
        if(m_ServerHelper != null) {
        	m_ServerHelper.RedeemCoupon(afterPuchacePurchase);
        } else {
        	SetWaitingCircle(false);
        }    	
    }

    //Flow : 6
    private void ConsumePurchasedItemToGoogle(Purchase purchaseItem)
    {
    	LogFile("(6) Consume PurchasedItem To GoogleServer, PID: " + purchaseItem.getSku());    	
        if(mHelper != null) {
        	mHelper.consumeAsync(purchaseItem, mConsumeFinishedListener);
        } else {
        	SetWaitingCircle(false);
        }    	
    }    
        
    // Callback for when a consume is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

    	public void SetErrorMessage(String strErrorMSG) {
            AddLog(strErrorMSG);
        }
        
    	public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogFile("(6) onConsumeFinished: " + (result.isSuccess() ? purchase.getSku() : result.getMessage()));                        
                        
            if (result.isSuccess()) {
            	
            	// This is the inventory stored by onQueryInventoryFinished; removing the handled
            	// purchase and storing it again is what ends the HaveAnyUnConsumedProduct loop.
            	Inventory inv = m_ServerHelper.GetInventory();
            	
            	if(inv.HavePurchaseItem()) {
            		inv.RemovePurchase();
            		m_ServerHelper.SetInventory(inv);
            	}
            	
            	HaveAnyUnConsumedProduct(inv, true);
            } 
            else 
            {
            	ShowError(result.getMessage());
            }
        }
    };        

    //Flow : 7
    private void GetTotalCouponFromHitiServer()
    {
        LogFile("(7) Get Total coupon on hiti server");
        
        if(m_ServerHelper != null) {
        	m_ServerHelper.GetIabTotalCouponOnServer();
        } else {
        	SetWaitingCircle(false);
        }
    }        
  
    IabServerHelper.IabServerHelperListener m_IabServerHelperListener = new IabServerHelper.IabServerHelperListener() {

        public void SetErrorMessage(String strErrorMSG) {
            AddLog(strErrorMSG);
        }
    	
        // Flow 1
        @Override
        public void onGetSkuListOnServerFinished(IabResult result, ArrayList<IabServerToken> severSkuList)
        {
            LogFile("(1) Get SkuList On hiti Server Finished, " + (result.isSuccess() ? "sku size: " + severSkuList.size() : result.getMessage()));

            if (result.isFailure() || mHelper == null) 
            {
                ShowError(result.toString());
                
                return;
            }
    		else
    		{
    			// A successful reply with no SKUs still counts as an error, so the Play query
    			// never runs with an empty list.
    			if(severSkuList.isEmpty()) {    		    		
            		ShowError((new IabResult(m_Context, IabError.SERVER_ERROR_PID_LIST_EMPTY)).getMessage());
            	} else {
            		//Flow  2
            		GetSkuDetailAndCheckLockProduct(severSkuList);
            	}
    		}
        }

		// Flow 5
        @Override
        public void onSaveOrderIDtoServerFinished(IabResult result, Purchase purchase)
        {
            LogFile("(5) on Save OrderID to Server Finished " + (result.isSuccess() ? purchase.getSku() : result.getMessage()));

            if (result.isFailure() || m_ServerHelper == null || mHelper == null) 
            {
                ShowError(result.getMessage());
                
                return;
            }

            //Flow 6
            ConsumePurchasedItemToGoogle(purchase);
        }        

        // Flow 7
        @Override
        public void onGetIabTotalCouponFinish(IabResult result, int iSumValue) 
        {
        	LogFile("(7) onGetIabTotalCouponFinish total number: " + (result.isSuccess() ? iSumValue : ("\n" + result.getMessage())));                    	

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper != null && !result.isFailure()) 
            {
            	if(m_onIabUIListener != null)
	        	{
	            	m_onIabUIListener.ShowTotalCoupon(iSumValue);
	        	}    	       	
            	
            	LOG.v(TAG, "GetFlowType: " + GetFlowType().GetType());
            	
            	if(GetFlowType().GetType() == Type.Initial_LoginVerify)
            	{
            		//flow 2
            	    CheckInAppBillingSupport();
            	}
            	else if(GetFlowType().GetType() == Type.Show_product_list)
            	{
                	SetWaitingCircle(false);
                	
            		if(m_IABAdapter != null)
            		{
            			m_IABAdapter.notifyDataSetChanged();
            		}
            	}
            	else if(GetFlowType().GetType() == Type.Consume_After_puchase)
            	{
            		SetWaitingCircle(false);            	}
            	else if(GetFlowType().GetType() == Type.Check_Before_puchase)
            	{
            		//flow 8
                    GetPayLoadBeforePurchase(GetFlowType().GetPID());
            	}
            }
            else
            {
            	// An invalid user hides the wait screen and logs out without an alert; every other
            	// failure, or a disposed helper, goes to ShowError.
            	if(result.getCode() == IabError.IAB_ERROR_USER_INVALID) {
            		
            		SetWaitingCircle(false);           		            		
                        
                    if(m_onIabUIListener != null) {
                    	m_onIabUIListener.Logout();
                    }
            	}
            	else
            	{
            		ShowError(result.getMessage());
            	}
            }
        }

        // Flow 8
        @Override
        public void onSetPayLoadToServerFinished(IabResult result, String strPayLoad, String strProductID)
        {
            LogFile("(8) Set PayLoad To Server Finished: " + (result.isSuccess() ? " PID: " + strProductID :  result.getMessage()));

            if (mHelper == null || result.isFailure()) 
            {
                ShowError(result.getMessage());
                
                return;
            }

            //Flow 9
            PurchaseItemToGoogle(strProductID, strPayLoad);
        }
    };
    

    //Flow : 8 GetPayLoadBeforePurchase
    private void GetPayLoadBeforePurchase(String strProductID)
    {
        LogFile("(8) Record PayLoad ToServer before purchase, PID: " + strProductID);

        if(m_onIabUIListener == null || m_ServerHelper == null || strProductID == null)
        {
        	SetWaitingCircle(false);
        	
            return;
        }                    
        
        m_ServerHelper.SetPayLoadOnHitiServerBeforePurchase(strProductID);
    }      
        
	//Flow : 9
    private void PurchaseItemToGoogle(String strProductID, String strPayLoad)
    {
    	LogFile("(9) Purchase Item To Google, PID: " + strProductID);
    	
    	if(m_onIabUIListener != null)
    	{
    		mHelper.launchPurchaseFlow((Activity)m_Context, strProductID,
    				RC_REQUEST, mPurchaseFinishedListener, strPayLoad);
    	}
    }
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

    	public void SetErrorMessage(String strErrorMSG) {
            AddLog(strErrorMSG);
        }

    	// Switching to Consume_After_puchase makes the final coupon-total callback only hide the
    	// wait screen, instead of starting another purchase.
    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
    	{
            LogFile("(9) onIabPurchaseFinished " + (result.isSuccess() ? purchase.getSku() :  result.getMessage()) );            
                        
            if (mHelper == null || result.isFailure() || purchase == null) {
                ShowError(result.getMessage());
                return;
            }            

        	//Flow 5
            SetFlowType(Type.Consume_After_puchase, null);
            RedeemCoupon(purchase);
        }
    };
    
    /**
     * Returns false when there is no helper, because StartIAB failed or CloseHelper ran; otherwise
     * it returns the helper's own answer.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
        	return false;
        }
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    Purchase GetErrorPurchase()
    {
    	return (m_ErrorPurchace);
    }
    

    /**
     * The closed flag is set first so errors from late callbacks stay silent; nulling both helpers
     * sends pending callbacks into their null-helper branches.
     */
    public void CloseHelper()
    {
    	LogFile("Destroying helper.");
        m_bClosed = true;

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
            m_ServerHelper = null;
        }
    }
    
    /**
     * A product ID is kept only for Check_Before_puchase; for example,
     * SetFlowType(Show_product_list, "x") leaves GetPID() returning null.
     */
    void SetFlowType(Type type, String strPID)
    {   
       LogFile("SetFlowType " + type);

       mFlowType = new FlowType(type);
       
       if(type == Type.Check_Before_puchase)
       {
    	   mFlowType.SetPID(strPID);
       }
    }
    
    FlowType GetFlowType()
    {
        return mFlowType;
    }
    
    private void SetIabPuchasing(boolean bBusy)
    {
    	m_IabPurchasing = bBusy;
    }
    
    /**
     * Busy when this class has a chain running or the host reports IsIabRunning.
     */
    private boolean IsIabBusy()
    {
    	boolean bRet = false;
    	
    	if(m_IabPurchasing || m_onIabUIListener.IsIabRunning())
    	{
    		bRet = true;
    	}
    	
    	return(bRet);
    }
    
    /**
     * Indexed by list position, so entry 0 matches the first product row, and the order must
     * follow the product list.
     */
    void SetFlurryTrackList()
    {
    	mFlurryTackList = new ArrayList<String>();
    	
    	//must same order as setting initial
    	mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon50");
    	mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon100");
    	mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon200");
    	mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon500");
    	mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon800");
    	mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon1000");
    }
    
    /**
     * The id is the button id that getView sets to the row position, so a tap on row 2 logs the
     * third entry; the list is created in the IABAdapter constructor, before any row exists.
     */
    void FlurryTrack(int id)
	{
		//only for coupon item id
		FlurryUtility.logEvent(mFlurryTackList.get(id));
	}
    
    /**
     * Appends a timestamped block to strErrorMessage and also writes to the log; the buffer grows
     * until SaveLog clears it.
     */
    void LogFile(String message) {
    	
    	if(bIabTrace) {

        	StringBuilder strBuilder = new StringBuilder(strErrorMessage);    
        	strBuilder.append("\n\n(IAB-vending)(" + MobileInfo.GetMicroSecondStamp() + ")\n # ");
        	strBuilder.append(message);
        	strErrorMessage = strBuilder.toString();
        	
    		LOG.v("IAB-vending", String.valueOf(message));
        } 
	}
	
	/**
	 * Adds helper error text to the same buffer without a timestamp, and does not write it to the
	 * log.
	 */
	void AddLog(String message) {
		
		if(bIabTrace) {
			
        	StringBuilder strBuilder = new StringBuilder(strErrorMessage);
        	strBuilder.append("\n" + message + "\n");
        	strErrorMessage = strBuilder.toString();			
        }
	}
			
    /**
     * Writes to the file path built in the constructor, whose timestamp gives each instance its
     * own file, then empties the buffer.
     */
    public void SaveLog() {
    
        if(bIabTrace) {    
            LOG.v(TAG, "SaveLog: " + strErrorMessage);

            FileUtility.WriteFile(mSavePath, strErrorMessage);
            strErrorMessage = "";
        }
    }
    
	class IABViewHolder extends BaseViewHolder
	{
		public ImageView m_TitleImageView;
		public Button m_PriceButtom;
		public TextView m_TitleTextView;
	}    
    
    /**
     * Keeps its own copy of the SKU list, and on creation reports the currency and builds the
     * tracking list.
     */
    public class IABAdapter extends BaseAdapter 
    {
    	ArrayList<SkuDetails> skuDetailList = null;
    	
        private LayoutInflater mInflater;
        
        public IABAdapter(ArrayList<SkuDetails> skuDetailList) 
        {
            mInflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            this.skuDetailList = new ArrayList<SkuDetails>();
            
            for (SkuDetails skuDetails: skuDetailList)
            {
            	this.skuDetailList.add(skuDetails);
            }               
        
            // Only the first item is checked: a price such as "NT$150" reports "TWD", and any
            // other price makes no call.
            if(skuDetailList.get(0).getPrice().contains("NT$"))
            {
            	if(m_onIabUIListener != null)
            	{
                	m_onIabUIListener.GetCurrencySign("TWD");
            	}
            }      
            
            SetFlurryTrackList();            
        }

        public int getCount() {
            return skuDetailList.size();
        }

        public Object getItem(int position) {
            return(null);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row is trimmed for display; the full SkuDetails stays in the list.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final IABViewHolder holder;
            
            String tempTitle = skuDetailList.get(position).getTitle();
            String tempPrice = skuDetailList.get(position).getPrice();
            final String PID = skuDetailList.get(position).getSku();

            // Cuts everything from the first "(": "50 Coupons (Shop)" becomes "50 Coupons ".
            String Title = tempTitle.contains("(") ? tempTitle.substring(0, tempTitle.indexOf("(")) : tempTitle;
            // Cuts from the first ".00": "NT$1,000.00" becomes "NT$1,000", and "$0.99" is left
            // unchanged.
            final String Price = tempPrice.contains(".00") ? tempPrice.substring(0, tempPrice.indexOf(".00")) : tempPrice;
            
            if (convertView == null) {
            	holder = new IABViewHolder();
            	
                convertView = mInflater.inflate(R.layout.item_iab_list, null);
                
                holder.m_PriceButtom = (Button)convertView.findViewById(R.id.m_ItemPriceImageButton);
                holder.m_TitleTextView = (TextView)convertView.findViewById(R.id.m_ItemTitleTextView);

                holder.m_PriceButtom.setOnClickListener(new View.OnClickListener() {
	            	@Override
	            	public void onClick(View v) {
	            		
	            		// A tap is ignored while any chain runs, so two purchase flows never
	            		// overlap.
	            		if(IsIabBusy()) {          	    			
	            			return;
	            		}
	            		
	                	//Flow 2.1
	            		FlurryTrack(v.getId());
	            		// The flow type and product ID are set before the query starts, because
	            		// the inventory and coupon callbacks read them later.
	            		SetFlowType(Type.Check_Before_puchase, PID);
	            		SetIabPuchasing(true);
	            		CheckAnyUnConsumedItemBeforePurchase();
	            	}
	            });
            
                convertView.setTag(holder);
                
           } else {
                holder = (IABViewHolder) convertView.getTag();
            }                      
            
            // The row position is stored as the button id, and FlurryTrack reads it back from the
            // view when the button is tapped.
            holder.m_PriceButtom.setId(position);
            holder.m_PriceButtom.setText(String.valueOf(Price));
            
            holder.m_TitleTextView.setText(String.valueOf(Title));

            return convertView;
        }
    }   
}
