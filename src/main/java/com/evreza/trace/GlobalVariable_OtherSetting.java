/*
 * Mirrors eight settings in fields backed by one preference file. RestoreGlobalVariable reads them
 * all, each setter changes one field and raises the edit flag, and SaveGlobalVariableForever
 * writes all eight in a single commit only while that flag is up. Until a restore runs, getters
 * return the field start values.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted other settings: beacon and push switches, the pending push type, the ad load method, the "do not ask again" flags and the day of the last new-photo notice.
 */
public class GlobalVariable_OtherSetting extends BaseGlobalVariable
{
	/**
	 * Each start value equals the default its key gets on restore, so an empty file and a fresh
	 * object agree, and after ClearGlobalVariable the fields come back to these values.
	 */
	private int m_iBLENotify = 1;
	private int m_iApplyBLE = 1;
	private int m_iApplyGCM = 1;
	/**
	 * -1 is the default here, unlike the other ints.
	 */
	private int m_iGCMType = -1;
	private int m_iLoadADMethod = 0;
	private boolean m_bEditPrintNotAskAgain = false;
	private boolean m_bSnapPrintNotAskAgain = false;
	private String m_strNewPhotoAddTime = "";

	public GlobalVariable_OtherSetting(Context context)
	{
		super(context);

		m_fsp = context.getSharedPreferences("pref_gv_other_setting", Context.MODE_PRIVATE);

		LOG.i("GlobalVariable_OtherSetting", "Create");
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// If any read throws, say on a key stored under another type, the fields read before
			// it keep their new values, the rest keep their old ones, and the edit flag is left as
			// it was.
			m_iBLENotify = m_fsp.getInt("GV_M_BLE_NOTIFY", 1);
			LOG.i("m_iBLENotify", String.valueOf(m_iBLENotify));
			m_iApplyBLE = m_fsp.getInt("GV_M_APPLY_BLE", 1);
			LOG.i("m_iApplyBLE", String.valueOf(m_iApplyBLE));
			m_iApplyGCM = m_fsp.getInt("GV_M_APPLY_GCM", 1);
			LOG.i("m_iApplyGCM", String.valueOf(m_iApplyGCM));
			m_iGCMType = m_fsp.getInt("GV_M_GCM_TYPE", -1);
			LOG.i("m_iGCMType", String.valueOf(m_iGCMType));
			m_iLoadADMethod = m_fsp.getInt("GV_M_LOAD_AD_METHOD", 0);
			LOG.i("m_iLoadADMethod", String.valueOf(m_iLoadADMethod));
			m_bEditPrintNotAskAgain = m_fsp.getBoolean("GV_M_EDIT_PRINT_NOT_ASK_AGAIN", false);
			LOG.i("m_bEditPrintNotAskAgain", String.valueOf(m_bEditPrintNotAskAgain));
			m_bSnapPrintNotAskAgain = m_fsp.getBoolean("GV_M_SNAP_PRINT_NOT_ASK_AGAIN", false);
			LOG.i("m_bSnapPrintNotAskAgain", String.valueOf(m_bSnapPrintNotAskAgain));
			m_strNewPhotoAddTime = m_fsp.getString("GV_M_NEW_PHOTO_ADD_TIME", "");
			LOG.i("m_strNewPhotoAddTime", String.valueOf(m_strNewPhotoAddTime));

			SetEdit(false);
			LOG.i("GlobalVariable_OtherSetting", "RestoreGlobalVariable");
		}
		catch(Exception e)
		{
			LOG.e("GlobalVariable_OtherSetting", "RestoreGlobalVariable Fail");
			e.printStackTrace();
		}
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		// A save with no setter since the last restore or save writes nothing.
		if(IsEdit())
		{
			SharedPreferences.Editor spe = m_fsp.edit();

			spe.putInt("GV_M_BLE_NOTIFY", m_iBLENotify);
			spe.putInt("GV_M_APPLY_BLE", m_iApplyBLE);
			spe.putInt("GV_M_APPLY_GCM", m_iApplyGCM);
			spe.putInt("GV_M_GCM_TYPE", m_iGCMType);
			spe.putInt("GV_M_LOAD_AD_METHOD", m_iLoadADMethod);
			spe.putBoolean("GV_M_EDIT_PRINT_NOT_ASK_AGAIN", m_bEditPrintNotAskAgain);
			spe.putBoolean("GV_M_SNAP_PRINT_NOT_ASK_AGAIN", m_bSnapPrintNotAskAgain);
			// All eight keys go into one editor, so the commit writes them together.
			spe.putString("GV_M_NEW_PHOTO_ADD_TIME", m_strNewPhotoAddTime);

			Commit(spe);
		}
	}

	public int GetBLENotify(){return m_iBLENotify;}
	/**
	 * Every setter raises the flag even when the value is unchanged, so the next save writes.
	 */
	public void SetBLENotify(int value){m_iBLENotify = value;SetEdit(true);}
	public int GetApplyBLE(){return m_iApplyBLE;}
	public void SetApplyBLE(int value){m_iApplyBLE = value;SetEdit(true);}
	public int GetApplyGCM(){return m_iApplyGCM;}
	public void SetApplyGCM(int value){m_iApplyGCM = value;SetEdit(true);}
	public int GetGCMType(){return m_iGCMType;}
	public void SetGCMType(int value){m_iGCMType = value;SetEdit(true);}
	public int GetLoadADMethod(){return m_iLoadADMethod;}
	public void SetLoadADMethod(int value){m_iLoadADMethod = value;SetEdit(true);}
	public boolean GetEditPrintNotAskAgain(){return m_bEditPrintNotAskAgain;}
	public void SetEditPrintNotAskAgain(boolean value){m_bEditPrintNotAskAgain = value;SetEdit(true);}
	public boolean GetSnapPrintNotAskAgain(){return m_bSnapPrintNotAskAgain;}
	public void SetSnapPrintNotAskAgain(boolean value){m_bSnapPrintNotAskAgain = value;SetEdit(true);}
	public String GetNewPhotoAddTime(){return m_strNewPhotoAddTime;}
	public void SetNewPhotoAddTime(String value){m_strNewPhotoAddTime = value;SetEdit(true);}
}
