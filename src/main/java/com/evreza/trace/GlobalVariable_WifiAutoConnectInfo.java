/*
 * Keeps an SSID and password from one preference file. RestoreGlobalVariable reads both with the
 * empty string as default, and SaveGlobalVariableForever writes them back together once a setter
 * has marked the object edited.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted SSID and password of the last printer Wi-Fi that connected.
 */
public class GlobalVariable_WifiAutoConnectInfo extends BaseGlobalVariable
{
	private String m_strSSID = "";
	private String m_strPassword = "";

	public GlobalVariable_WifiAutoConnectInfo(Context context)
	{
		super(context);

		m_fsp = context.getSharedPreferences("pref_gv_wifi_auto_connect_info", Context.MODE_PRIVATE);

		LOG.i("GlobalVariable_WifiAutoConnectInfo", "Create");
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// A missing key gives the empty string, the same as the start value.
			m_strSSID = m_fsp.getString("GV_M_WIFI_SSID", "");
			LOG.i("m_strSSID", String.valueOf(m_strSSID));
			m_strPassword = m_fsp.getString("GV_M_WIFI_PASSWORD", "");
			LOG.i("m_strPassword", String.valueOf(m_strPassword));

			SetEdit(false);
			LOG.i("GlobalVariable_WifiAutoConnectInfo", "RestoreGlobalVariable");
		}
		catch(Exception e)
		{
			LOG.e("GlobalVariable_WifiAutoConnectInfo", "RestoreGlobalVariable Fail");
			e.printStackTrace();
		}
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		if(IsEdit())
		{
			SharedPreferences.Editor spe = m_fsp.edit();

			// Both keys go in one editor, so they are committed together.
			spe.putString("GV_M_WIFI_SSID", m_strSSID);
			spe.putString("GV_M_WIFI_PASSWORD", m_strPassword);

			Commit(spe);
		}
	}

	public String GetSSID(){return m_strSSID;}
	/**
	 * The setters store the value as given and mark the edit flag.
	 */
	public void SetSSID(String value){m_strSSID = value;SetEdit(true);}
	public String GetPassword(){return m_strPassword;}
	public void SetPassword(String value){m_strPassword = value;SetEdit(true);}
}
