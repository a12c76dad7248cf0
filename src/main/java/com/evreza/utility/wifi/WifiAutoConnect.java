/*
 * Background task that asks WifiConnect to join one SSID and then polls the active network every 3
 * seconds. Polling ends when the wanted SSID is connected, when another Wi-Fi network stays
 * connected long enough, when Wi-Fi reads as disconnected too often, after 30 seconds, or when a
 * stop is requested. onPostExecute turns the outcome into ConnectionSuccess, ConnectionFail or
 * ConnectionStop, which subclasses override. IsStop is a further hook a subclass can override to
 * end polling early.
 */
package com.evreza.utility.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.evreza.utility.LogManager;

public class WifiAutoConnect extends AsyncTask<Void, Integer, Boolean>
{
	/**
	 * Poll budgets for the loop. They are pre-decremented and tested for below zero, so the 11th
	 * matching reading ends the wait.
	 */
	final public static int DISCONNECT_ENDURANCE = 10;
	final public static int CONNECTED_ENDURANCE  = 10;
	/**
	 * Measured in whole seconds from the start of polling.
	 */
	final public static int TIMEOUT_ENDURANCE    = 30;
	
	/**
	 * Written by SetStop from the caller's thread and read inside the polling loop and in
	 * onPostExecute.
	 */
	private boolean m_boStop = false;
	
	protected Context m_Context = null;
	private String  m_SSID = "";
	private String  m_Password = "";
	private WifiConnect m_WifiConnect = null;
	
	private WifiManager wifiManager = null;
	
	protected LogManager LOG = null;
    protected String TAG = WifiAutoConnect.class.getSimpleName();
	
    public WifiAutoConnect(Context context, String strSSID, String strPassword)
    {	
    	m_Context = context;
		m_SSID = strSSID;		
		m_Password = strPassword;
		
		LOG = new LogManager(0);
		
		wifiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
		
		m_WifiConnect = new WifiConnect(context, wifiManager);
    }
    
    public void SetStop(boolean boStop)
    {
        m_boStop = boStop;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) 
    {
    	boolean boRet = false;
    	
    	LOG.i(TAG, "Auto Connect m_SSID: " + m_SSID);
        
        // A non-empty password is always sent as WEP; a null or empty password joins as an open
        // network.
        if (m_Password != null && m_Password.length() != 0)
        {
        	boRet = m_WifiConnect.Connect(m_SSID, m_Password, WifiCipherType.WIFICIPHER_WEP);
        }
        else
        {
            boRet = m_WifiConnect.Connect(m_SSID, null, WifiCipherType.WIFICIPHER_NOPASS);
        }
    	
    	int iDisconnectedCount = DISCONNECT_ENDURANCE;
    	int iConnectedCount    = CONNECTED_ENDURANCE;
    	
    	long lStart = System.currentTimeMillis();
        long lTime  = System.currentTimeMillis();
    	
    	LOG.d("Wait Connect", m_SSID);        
    	
    	// If WifiConnect.Connect fails, the loop is skipped and false is returned, which leads to
    	// ConnectionFail unless stopped.
    	while(boRet == true)
    	{
	        if (m_boStop) 
	        {
	            break;
	        }
	        
	    	ConnectivityManager connManager = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo mWifi = connManager.getActiveNetworkInfo();
	    	
	    	// With no active network, or one that is not Wi-Fi, only the timeout, the stop checks and
	    	// the pause below apply.
	    	if (mWifi != null) 
	    	{
				LOG.i("mWifi.type()", "type: " + mWifi.getType());
			}
	    	
	    	if(mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI)
			{  				
	    		WifiManager wifiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
	  			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	  			
		    	NetworkInfo.State NetworkInfoState = mWifi.getState();
		    	
		    	LOG.i("mWifi.getState()", NetworkInfoState.toString());
		
		    	//確認無線網路是否有連接
		    	if(mWifi.getState() == NetworkInfo.State.DISCONNECTED)
		        {
		    		// Starting at 10, the 11th DISCONNECTED reading takes the counter to -1 and
		    		// ends polling with failure.
		    		if(--iDisconnectedCount < 0)
		    		{
		    			LOG.i("No network", WifiAutoConnect.class.getSimpleName());
		    			boRet = false;
		    			
		    			break;
		    		}
		        } 
		    	else if(mWifi.getState() == NetworkInfo.State.CONNECTED && wifiInfo.getSSID() != null && m_SSID != null)
		        {
		    		LOG.e("Find network", wifiInfo.getSSID());
		    		LOG.e("Compare network", m_SSID);
		    		
		            // A contains check, because the reported SSID is normally quoted, as in
		            // "\"Printer\"". An empty or partial m_SSID therefore matches other names too.
		            if(wifiInfo.getSSID().contains(m_SSID))
					{
		            	LOG.i("Get network", WifiAutoConnect.class.getSimpleName());
		    			boRet = true;
		    			
		    			break;
		            }
					else
	            	{
		            	// If a different network stays connected for 11 readings, it is accepted
		            	// as success and the caller's other-network choice is respected.
		            	if(--iConnectedCount < 0)//已連上其他無線網路
		            	{
		            		LOG.i("Get network due to user change", WifiAutoConnect.class.getSimpleName());
			    			boRet = true;
			    			
			    			break;
		            	}
	            	}
		        }
			}
	    	
		    	// Integer division: 30999 ms gives 30, which is not over 30, so timeout happens
		    	// only at 31 seconds or more.
		    	if((System.currentTimeMillis() - lStart) / 1000L > TIMEOUT_ENDURANCE)
		        {
		    		LOG.i("No network due to time out", WifiAutoConnect.class.getSimpleName());
		    		boRet = false;
		    		
		    		break;
		        }    	
		    	
		    	LOG.e("Auto m_boStop", "" + m_boStop);
		    	
		    	if(m_boStop)
					break;
		    	
		    	if(IsStop()) 
		        {
		            m_boStop = true;
		            break;
		        }
		    	
		    	try 
		    	{
					// An interrupt, for example from cancel(true), only logs here; the loop goes
					// on to its next stop check.
					Thread.sleep(3 * 1000);//毫秒
				} 
		    	catch(InterruptedException e) 
		        {
					e.printStackTrace();
				}  
    	}
	    	
        return boRet;
    }
    
    @Override
    protected void onPostExecute(Boolean result) 
    {
    	LOG.v("onPostExecute m_boStop", String.valueOf(result));
    	
        // A requested stop takes priority over the result, so a stopped task never reports success
        // or failure.
        if(m_boStop)
        {
            ConnectionStop();
        }
        else
        {
            if(result == true)
            {
                ConnectionSuccess();
            }
            else
            {
                ConnectionFail();
            }
            
            LOG.i("onPostExecute", WifiAutoConnect.class.getSimpleName() + " end");
        }
    }
    
    public boolean IsStop() 
    {
        return false;
    }
    
    public void ConnectionSuccess() {}
    
    public void ConnectionFail() {}
    
    public void ConnectionStop() {}
}
