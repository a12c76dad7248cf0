/*
 * Gets the device onto the last saved Wi-Fi network before the caller goes on. Connect compares
 * the current SSID with the saved one. A match calls IConnect.AfterWifiConnected at once. A
 * mismatch either asks the user with a choice dialog or, when bDirect is set, goes straight to
 * ConnectDefaultSSID; having no Wi-Fi at all also goes there. ConnectDefaultSSID starts a
 * ConnectPrinter background task whose callbacks dismiss the progress dialog and then either
 * notify the caller or offer the Wi-Fi settings page. The mConnecting flag is shared by these
 * paths and Stop. The context must be an Activity, because it is cast for the window, the inflater
 * and the settings page.
 */
package com.evreza.utility.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evreza.prinfan.R;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.LogManager;

public class ConnectWifi
{	
	private Context mContext = null;
	
	/**
	 * Holds the saved SSID and password; RestoreGlobalVariable reloads it before it is read.
	 */
	private GlobalVariable_WifiAutoConnectInfo m_WifiAutoConnectInfo = null;
	
	private AlertDialog m_ConnectWifiHintDialog    = null;
	private AlertDialog m_ConnectPrinterHintDialog = null;
	
	private RadioButton  m_CurrentConnectRadioButton;
    private RadioButton  m_LastConnectRadioButton;
    
    private Button       m_CancelButton;
    private Button       m_OKButton;
    
    private TextView     m_ConnectPrinterMSGTextView;
    
    private ConnectPrinter m_ConnectPrinter = null;
    
    /**
     * Called once the device is on the wanted network, or when the user chose to stay on the
     * current one.
     */
    public interface IConnect
    {
    	public void AfterWifiConnected();
    }
    
    private IConnect mIConnect = null;
    
    /**
     * Set by Connect and cleared by the matched-SSID path, by Stop and by the task callbacks; the
     * callbacks do nothing while it is false.
     */
    boolean mConnecting = false;
    
    LogManager LOG = null;
    String TAG = ConnectWifi.class.getSimpleName();
    
    public ConnectWifi(Context context, IConnect mIConnect)
	{
    	LOG = new LogManager(0);
    	
		mContext = context;
		
		this.mIConnect = mIConnect;
		
		m_WifiAutoConnectInfo = new GlobalVariable_WifiAutoConnectInfo(context);
		
		LOG.i(mContext.getClass().getSimpleName(), "ConnectWifi()");
	}
    
    //記錄上次連線成功的無線網絡SSID
    public void SaveDefaultSSID()
    {
    	// Records the current network only if one is connected and no SSID is saved yet, so a
    	// saved SSID is never overwritten here. The empty password makes WifiAutoConnect take the
    	// open-network path.
    	if (WifiSetting.GetSSID(mContext).length() > 0)
	    {
	        m_WifiAutoConnectInfo.RestoreGlobalVariable();
	        if ("".equals(m_WifiAutoConnectInfo.GetSSID()))
	        {
	        	m_WifiAutoConnectInfo.SetSSID(WifiSetting.GetSSID(mContext));
	            m_WifiAutoConnectInfo.SetPassword("");
	            m_WifiAutoConnectInfo.SaveGlobalVariableForever();
	            
	            LOG.i("SaveDefaultSSID Default SSID ", m_WifiAutoConnectInfo.GetSSID());
	        }
	    }
    }
    
    /**
     * The keep-screen-on flag added next is cleared by Stop and ConnectionFail.
     */
    public void Connect(boolean bDirect)//連接上次成功連接的無線網絡
    {
    	((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//让程序一直保持唤醒状态
    	
    	m_WifiAutoConnectInfo.RestoreGlobalVariable();
    	
    	LOG.i(TAG, "Connect() SSID: " + m_WifiAutoConnectInfo.GetSSID());
    	
    	mConnecting = true; 
    	
    	if(WifiSetting.IsWifiConnected(mContext))//若手機已連上網路
    	{
    		// Uses contains, so a quoted current SSID such as "\"Home\"" matches the saved Home.
    		// An empty saved SSID matches any network and goes to the else branch.
    		if (!WifiSetting.GetSSID(mContext).contains(m_WifiAutoConnectInfo.GetSSID()))
    		{
    			LOG.i(mContext.getClass().getSimpleName(), "different");

    			// bDirect skips every dialog and connects at once.
    			if(bDirect)
    				ConnectDefaultSSID(bDirect);
    			else
    			{    			
	    			CreateConnectWifiHintDialog(WifiSetting.GetSSID(mContext), m_WifiAutoConnectInfo.GetSSID());
	    			m_ConnectWifiHintDialog.show();
    			}
    		}
    		else//若連上網路的SSID與上次連接的相同則不需做連接的動作
    		{
    			LOG.i(mContext.getClass().getSimpleName(), "AfterWifiConnected");
    			
    			mConnecting = false;
    			
    			if(mIConnect != null)
		    		mIConnect.AfterWifiConnected();
	    	}
    	}
    	else
    	{
    		ConnectDefaultSSID(bDirect);
    	}
    }
    
    private void ConnectDefaultSSID(boolean bDirect)
    {   
		// With no saved SSID there is nothing to join, so the user is offered the Wi-Fi settings
		// page instead.
		if(m_WifiAutoConnectInfo.GetSSID().length() != 0)
		{
			if(bDirect == false)
			{
				CreateConnectPrinterHintDialog();
				m_ConnectPrinterHintDialog.show();
			}
			
			m_ConnectPrinter = new ConnectPrinter(mContext, m_WifiAutoConnectInfo.GetSSID(), m_WifiAutoConnectInfo.GetPassword());
			m_ConnectPrinter.execute();
		}
		else
		{
			if(mConnecting)
				ShowNoWiFiDialog();//無連接的無線網絡則進入無線網絡選擇頁
    	}
    }
    
    public boolean IsConnecting()
    {
    	return mConnecting;
    }
    
    /**
     * Sets the stop flag that the polling loop checks and also cancels the task. After a cancel,
     * AsyncTask runs onCancelled instead of onPostExecute, so no success or failure callback
     * follows.
     */
    public void Stop()
    {
    	if(mConnecting)
    	{   
    		mConnecting = false;
    		
	    	if(m_ConnectPrinter != null)
	    	{
	    		m_ConnectPrinter.SetStop(true);
	    		m_ConnectPrinter.cancel(true);
	    	}
	    	
	    	((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	    	
	    	if(m_ConnectPrinterHintDialog != null)
				m_ConnectPrinterHintDialog.dismiss();
    	}
    }
    
    public void ShowNoWiFiDialog()//沒有已連接的無線網絡則進入無線網絡設定頁
    {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
    	
    	alertDialog.setIcon(android.R.drawable.ic_menu_info_details);//Dialog 圖示
    	alertDialog.setTitle(R.string.UNABLE_TO_CONNECT_TO_PRINTER);//Dialog 標題
    	
    	alertDialog.setMessage(R.string.PLEASE_SELECT_NETWORK);//Dialog 内容
    	
    	alertDialog.setPositiveButton(mContext.getString(R.string.OK), new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int id)//按下button1执行的动作 
    		{
    			WifiSetting.ShowWifiPage((Activity)mContext);//開啟無線網路設定頁
    		}
    	});
    	alertDialog.setNegativeButton(mContext.getString(R.string.NO), new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int id)
    		{
    		}
    	});
    	alertDialog.show();
    }
    
    void CreateConnectWifiHintDialog(String strCurrentConnect, String strLastConnect)
    {
    	// The dialog and its views are built once and reused; only the two radio labels are
    	// refreshed on each call.
    	if(m_ConnectWifiHintDialog == null)
    	{
	    	m_ConnectWifiHintDialog = new AlertDialog.Builder(mContext).create();
	        
	    	// The dialog cannot be dismissed by touch or back, so the user must press Cancel or
	    	// OK.
	    	m_ConnectWifiHintDialog.setCanceledOnTouchOutside(false);//點選外側避免取消Dialog
	    	m_ConnectWifiHintDialog.setCancelable(false);
	    	
	    	m_ConnectWifiHintDialog.setTitle(mContext.getString(R.string.SELECT_CONNECTION));//Dialog 標題
	        
	    	//客製DIALOG
	        View m_ConnectWifiDialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_connect_wifi, null);
	        
	        m_CurrentConnectRadioButton = (RadioButton) m_ConnectWifiDialogView.findViewById(R.id.m_CurrentConnectRadioButton);
	        m_LastConnectRadioButton    = (RadioButton) m_ConnectWifiDialogView.findViewById(R.id.m_LastConnectRadioButton);
	        
	        m_CancelButton    = (Button) m_ConnectWifiDialogView.findViewById(R.id.m_CancelButton);
	        m_OKButton        = (Button) m_ConnectWifiDialogView.findViewById(R.id.m_OKButton);
	        
	        m_CancelButton.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					m_ConnectWifiHintDialog.dismiss();
				}
			});
	        
	        m_OKButton.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(m_CurrentConnectRadioButton.isChecked() && mIConnect != null)
					{
						mIConnect.AfterWifiConnected();
    				}
					
	        		// Choosing the last connection reloads the saved credentials and starts a task
	        		// with a progress dialog. If neither option is checked, OK only closes the
	        		// dialog.
	        		if(m_LastConnectRadioButton.isChecked())
	        		{
	        			m_WifiAutoConnectInfo.RestoreGlobalVariable();
	        			
	        			CreateConnectPrinterHintDialog();
	        			m_ConnectPrinterHintDialog.show();
	        			
	        			m_ConnectPrinter = new ConnectPrinter(mContext, m_WifiAutoConnectInfo.GetSSID(), m_WifiAutoConnectInfo.GetPassword());
	        			m_ConnectPrinter.execute();
	        		}
	        		
					m_ConnectWifiHintDialog.dismiss();
				}
			});
	        
	        m_ConnectWifiHintDialog.setView(m_ConnectWifiDialogView);
    	}
	    
        m_CurrentConnectRadioButton.setText(mContext.getString(R.string.CURRENT_CONNECTION) + strCurrentConnect);	             
        m_LastConnectRadioButton.setText(mContext.getString(R.string.LAST_CONNECTION) + strLastConnect);
    }
    
    void CreateConnectPrinterHintDialog()
    {
    	// Built once and reused. Cancelling it, for example with back, stops the running task
    	// through the listener below.
    	if(m_ConnectPrinterHintDialog == null)
    	{
	    	m_ConnectPrinterHintDialog = new AlertDialog.Builder(mContext).create();
	        
	    	m_ConnectPrinterHintDialog.setTitle(R.string.CONNECT_PRINTER);//Dialog 標題
	        
	    	//客製DIALOG
	        View m_ConnectPrinterDialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_connect_printer, null);
	        
	        m_ConnectPrinterHintDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					if(m_ConnectPrinter != null)
					{
						m_ConnectPrinter.cancel(true);
						m_ConnectPrinter.SetStop(true);
					}
				}  
			}); 
	        
	        ProgressBar m_ConnectPrinterProgressBar = (ProgressBar) m_ConnectPrinterDialogView.findViewById(R.id.m_ConnectPrinterProgressBar);
	        
	        m_ConnectPrinterProgressBar.setVisibility(View.VISIBLE);
	        m_ConnectPrinterProgressBar.setIndeterminate(true);
	        
	        m_ConnectPrinterMSGTextView = (TextView) m_ConnectPrinterDialogView.findViewById(R.id.m_ConnectPrinterMSGTextView);
	        
	        m_ConnectPrinterMSGTextView.setText("\n" + mContext.getString(R.string.PLEASE_WAIT) + "\n");
	        
	        m_ConnectPrinterHintDialog.setView(m_ConnectPrinterDialogView);
    	}
    }
    
 	/**
 	 * An inner class, so its callbacks can reach the outer flag, dialogs and listener.
 	 */
 	public class ConnectPrinter extends WifiAutoConnect
 	{
         ConnectPrinter(Context context, String strSSID, String strPassword)
         {
             super(context, strSSID, strPassword);
         }
         
         @Override
         public void ConnectionSuccess() 
 	    {
        	 // The mConnecting check turns a late result into a no-op after Stop or an earlier
        	 // outcome.
        	 if(mConnecting)
        	 {
	        	 mConnecting = false;//在沒將dialog消除前則不用再次啟動
	        	 
	        	 LOG.i("ConnectPrinter ConnectionSuccess", "" + WifiSetting.GetSSID(mContext));
	        	 
	        	 if(m_ConnectPrinterHintDialog != null)
		    		 m_ConnectPrinterHintDialog.dismiss();
	        	 
	        	 if(mIConnect != null)
	        		 mIConnect.AfterWifiConnected();
        	 }
 	    }
         
         @Override
         public void ConnectionFail()
         {
        	 if(mConnecting)
        	 {
	        	 mConnecting = false;//在沒將dialog消除前則不用再次啟動
	        	 
	        	 if(m_ConnectPrinterHintDialog != null)
		    		 m_ConnectPrinterHintDialog.dismiss();
	        	 
	        	 ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	        	 
	        	 // On failure the user is sent toward the Wi-Fi settings page rather than retrying
	        	 // automatically.
	        	 ShowNoWiFiDialog();//無連接的無線網絡則進入無線網絡設定頁
        	 }
         }
         
         @Override
 	    public void ConnectionStop()
 	    {
        	 super.ConnectionStop();
 	    }
 	}
}
