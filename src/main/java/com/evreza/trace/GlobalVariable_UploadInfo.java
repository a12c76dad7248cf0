/*
 * Keeps the upload switch, upload method and uploader in fields backed by one preference file.
 * RestoreGlobalVariable loads them, and SaveGlobalVariableForever writes them back only after a
 * setter has marked the object edited.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted cloud upload options (-1 unset, 0 off, 1 on; the method) and the account that uploads.
 */
public class GlobalVariable_UploadInfo extends BaseGlobalVariable
{
	/**
	 * The start value equals the restore default, so a missing or cleared key reads as unset
	 * rather than off.
	 */
	private int m_iUpload = -1;
	private int m_iUploadMethod = 0;
	private String m_strUploader = "";

	public GlobalVariable_UploadInfo(Context context)
	{
		super(context);

		m_fsp = context.getSharedPreferences("pref_gv_upload_info", Context.MODE_PRIVATE);

		LOG.i("GlobalVariable_UploadInfo", "Create");
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			m_iUpload = m_fsp.getInt("GV_M_UPLOAD", -1);
			LOG.i("m_iUpload", String.valueOf(m_iUpload));
			m_iUploadMethod = m_fsp.getInt("GV_M_UPLOAD_METHOD", 0);
			LOG.i("m_iUploadMethod", String.valueOf(m_iUploadMethod));
			// An unset uploader reads as the empty string.
			m_strUploader = m_fsp.getString("GV_M_UPLOADER", "");
			LOG.i("m_strUploader", String.valueOf(m_strUploader));

			SetEdit(false);
			LOG.i("GlobalVariable_UploadInfo", "RestoreGlobalVariable");
		}
		catch(Exception e)
		{
			LOG.e("GlobalVariable_UploadInfo", "RestoreGlobalVariable Fail");
			e.printStackTrace();
		}
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		if(IsEdit())
		{
			SharedPreferences.Editor spe = m_fsp.edit();

			spe.putInt("GV_M_UPLOAD", m_iUpload);
			spe.putInt("GV_M_UPLOAD_METHOD", m_iUploadMethod);
			// The three keys are put in one editor and committed together.
			spe.putString("GV_M_UPLOADER", m_strUploader);

			Commit(spe);
		}
	}

	public int GetUpload(){return m_iUpload;}
	/**
	 * Any value is stored as given; nothing checks it against -1, 0 or 1.
	 */
	public void SetUpload(int value){m_iUpload = value;SetEdit(true);}
	public int GetUploadMethod(){return m_iUploadMethod;}
	public void SetUploadMethod(int value){m_iUploadMethod = value;SetEdit(true);}
	public String GetUploader(){return m_strUploader;}
	public void SetUploader(String value){m_strUploader = value;SetEdit(true);}
}
