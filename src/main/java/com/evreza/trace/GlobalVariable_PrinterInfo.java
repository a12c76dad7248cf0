/*
 * Keeps five printing options in memory, backed by one preference file. RestoreGlobalVariable
 * fills them, setters change them and mark the object edited, and SaveGlobalVariableForever writes
 * all five at once while the edit flag is set.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted printing options: flash card, GS mask colour, print method, metallic and mirror.
 */
public class GlobalVariable_PrinterInfo extends BaseGlobalVariable
{
	/**
	 * Start values match the restore defaults, so a cleared file gives these same values.
	 */
	private boolean m_bFlashCard = false;
	private int m_iMaskColor = 0;
	private int m_iPrintMethod = 0;
	private boolean m_bMetalEnable = false;
	private boolean m_bMirror = false;

	public GlobalVariable_PrinterInfo(Context context)
	{
		super(context);

		m_fsp = context.getSharedPreferences("pref_gv_printer_info", Context.MODE_PRIVATE);

		LOG.i("GlobalVariable_PrinterInfo", "Create");
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// Booleans and ints are read by type; a key saved under another type throws, and the
			// catch leaves the edit flag unchanged.
			m_bFlashCard = m_fsp.getBoolean("GV_M_FLASH_CARD", false);
			LOG.i("m_bFlashCard", String.valueOf(m_bFlashCard));
			m_iMaskColor = m_fsp.getInt("GV_M_MASK_COLOR", 0);
			LOG.i("m_iMaskColor", String.valueOf(m_iMaskColor));
			m_iPrintMethod = m_fsp.getInt("GV_M_PRINT_METHOD", 0);
			LOG.i("m_iPrintMethod", String.valueOf(m_iPrintMethod));
			m_bMetalEnable = m_fsp.getBoolean("GV_M_METAL_ENABLE", false);
			LOG.i("m_bMetalEnable", String.valueOf(m_bMetalEnable));
			m_bMirror = m_fsp.getBoolean("GV_M_MIRROR", false);
			LOG.i("m_bMirror", String.valueOf(m_bMirror));

			SetEdit(false);
			LOG.i("GlobalVariable_PrinterInfo", "RestoreGlobalVariable");
		}
		catch(Exception e)
		{
			LOG.e("GlobalVariable_PrinterInfo", "RestoreGlobalVariable Fail");
			e.printStackTrace();
		}
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		// Nothing is written unless a setter ran since the last restore or commit.
		if(IsEdit())
		{
			SharedPreferences.Editor spe = m_fsp.edit();

			spe.putBoolean("GV_M_FLASH_CARD", m_bFlashCard);
			spe.putInt("GV_M_MASK_COLOR", m_iMaskColor);
			spe.putInt("GV_M_PRINT_METHOD", m_iPrintMethod);
			spe.putBoolean("GV_M_METAL_ENABLE", m_bMetalEnable);
			spe.putBoolean("GV_M_MIRROR", m_bMirror);

			// Commit clears the flag even when the write fails, so the next save writes nothing
			// unless a setter runs first.
			Commit(spe);
		}
	}

	public boolean GetFlashCard(){return m_bFlashCard;}
	/**
	 * Setters mark the edit flag without comparing to the old value.
	 */
	public void SetFlashCard(boolean value){m_bFlashCard = value;SetEdit(true);}
	public int GetMaskColor(){return m_iMaskColor;}
	public void SetMaskColor(int value){m_iMaskColor = value;SetEdit(true);}
	public int GetPrintMethod(){return m_iPrintMethod;}
	public void SetPrintMethod(int value){m_iPrintMethod = value;SetEdit(true);}
	public boolean GetMetalEnable(){return m_bMetalEnable;}
	public void SetMetalEnable(boolean value){m_bMetalEnable = value;SetEdit(true);}
	public boolean GetMirror(){return m_bMirror;}
	public void SetMirror(boolean value){m_bMirror = value;SetEdit(true);}
}
