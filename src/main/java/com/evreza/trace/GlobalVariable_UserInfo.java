/*
 * Keeps the verify flag and two hint values from one preference file. RestoreGlobalVariable reads
 * them with 0 as the default, setters change a field and mark the object edited, and
 * SaveGlobalVariableForever writes all three in one commit only when edited.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted user state: the verified (logged-in) flag and the one-time hints.
 */
public class GlobalVariable_UserInfo extends BaseGlobalVariable
{
	/**
	 * Every field starts at 0, matching its restore default, so ClearGlobalVariable brings them
	 * all back to 0.
	 */
	private int m_iVerify = 0;
	private int m_iShowEditHint = 0;
	private int m_iShowSnowGlobeHint = 0;

	public GlobalVariable_UserInfo(Context context)
	{
		super(context);

		m_fsp = context.getSharedPreferences("pref_gv_user_info", Context.MODE_PRIVATE);

		LOG.i("GlobalVariable_UserInfo", "Create");
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			m_iVerify = m_fsp.getInt("GV_M_VERIFY", 0);
			LOG.i("m_iVerify", String.valueOf(m_iVerify));
			m_iShowEditHint = m_fsp.getInt("GV_M_SHOW_EDIT_HINT", 0);
			LOG.i("m_iShowEditHint", String.valueOf(m_iShowEditHint));
			m_iShowSnowGlobeHint = m_fsp.getInt("GV_M_SHOW_SNOW_GLOBE_HINT", 0);
			LOG.i("m_iShowSnowGlobeHint", String.valueOf(m_iShowSnowGlobeHint));

			// Reached only when all three reads succeed; on an exception the flag keeps its
			// earlier value.
			SetEdit(false);
			LOG.i("GlobalVariable_UserInfo", "RestoreGlobalVariable");
		}
		catch(Exception e)
		{
			LOG.e("GlobalVariable_UserInfo", "RestoreGlobalVariable Fail");
			e.printStackTrace();
		}
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		// Saving right after a restore writes nothing, since the restore cleared the flag.
		if(IsEdit())
		{
			SharedPreferences.Editor spe = m_fsp.edit();

			spe.putInt("GV_M_VERIFY", m_iVerify);
			spe.putInt("GV_M_SHOW_EDIT_HINT", m_iShowEditHint);
			spe.putInt("GV_M_SHOW_SNOW_GLOBE_HINT", m_iShowSnowGlobeHint);

			Commit(spe);
		}
	}

	public int GetVerify(){return m_iVerify;}
	public void SetVerify(int value){m_iVerify = value;SetEdit(true);}
	public int GetShowEditHint(){return m_iShowEditHint;}
	public void SetShowEditHint(int value){m_iShowEditHint = value;SetEdit(true);}
	public int GetShowSnowGlobeHint(){return m_iShowSnowGlobeHint;}
	public void SetShowSnowGlobeHint(int value){m_iShowSnowGlobeHint = value;SetEdit(true);}
}
