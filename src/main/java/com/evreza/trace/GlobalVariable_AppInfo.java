/*
 * Holds the app mode from its own preference file: RestoreGlobalVariable loads it, and
 * SaveGlobalVariableForever writes it back only while the edit flag is set.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted app information: the app mode.
 */
public class GlobalVariable_AppInfo extends BaseGlobalVariable
{
	private int m_iAppMode = 0;

	public GlobalVariable_AppInfo(Context context)
	{
		super(context);

		m_fsp = context.getSharedPreferences("pref_gv_app_info", Context.MODE_PRIVATE);

		LOG.i("GlobalVariable_AppInfo", "Create");
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// An unset key gives 0, the same as the field's start value.
			m_iAppMode = m_fsp.getInt("GV_M_APP_MODE", 0);
			LOG.i("m_iAppMode", String.valueOf(m_iAppMode));

			SetEdit(false);
			LOG.i("GlobalVariable_AppInfo", "RestoreGlobalVariable");
		}
		catch(Exception e)
		{
			LOG.e("GlobalVariable_AppInfo", "RestoreGlobalVariable Fail");
			e.printStackTrace();
		}
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		if(IsEdit())
		{
			SharedPreferences.Editor spe = m_fsp.edit();

			spe.putInt("GV_M_APP_MODE", m_iAppMode);

			Commit(spe);
		}
	}

	/**
	 * With no setter here, a save writes only after an outside SetEdit(true).
	 */
	public int GetAppMode(){return m_iAppMode;}
}
