/*
 * Thin wrapper over android.util.Log whose four methods forward a message only while the flag is
 * enabled.
 */
package com.evreza.utility;

import android.util.Log;

public class LogManager 
{
	private int m_iEnble = 0;
	
	public LogManager(int iEnable)
	{
		SetEnable(iEnable);
	}
	
	public void SetEnable(int iEnable)
	{
		m_iEnble = iEnable;
	}
	
	public void i(String strTag, String strMsg)
	{
		// Only the exact value 1 enables output; 0, 2 or a negative value silences every method.
		if(m_iEnble == 1)
			Log.i(strTag, strMsg);
	}
	
	public void e(String strTag, String strMsg)
	{
		if(m_iEnble == 1)
			Log.e(strTag, strMsg);
	}
	
	public void v(String strTag, String strMsg)
	{
		if(m_iEnble == 1)
			Log.v(strTag, strMsg);
	}
	
	public void d(String strTag, String strMsg)
	{
		if(m_iEnble == 1)
			Log.d(strTag, strMsg);
	}
}
