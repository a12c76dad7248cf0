/*
 * Holds eight business card text fields in memory and mirrors them to a private SharedPreferences
 * file. RestoreGlobalVariable loads every field, using an empty string for any key that is absent,
 * and then clears the inherited edit flag. Each setter sets that flag. SaveGlobalVariable and
 * SaveGlobalVariableForever write to disk only while the flag is set, rewriting the whole file and
 * then clearing the flag again. Callers should therefore restore first, then set fields, then
 * save.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalVariable_BusinessCardInfo extends BaseGlobalVariable
{
	/**
	 * Fields start as empty strings, so getters return "" before any restore or set.
	 */
	private String m_Name = "";
	private String m_Telephone = "";
	private String m_Mobile = "";
	private String m_Email = "";
	private String m_Website ="";
	private String m_Company = "";
	private String m_Title = "";
	private String m_Misc = "";
	
	
	public GlobalVariable_BusinessCardInfo(Context context)
	{
		super(context);
		
		// Each card class uses its own preference file, so the clear() on save cannot wipe another
		// class's keys.
		m_fsp = context.getSharedPreferences("pref_gv_business_card_info", Context.MODE_PRIVATE);
		
		LOG.i("GlobalVariable_PrinterInfo", "Create");
	}
	

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// getString returns the "" default for a missing key, so a first run restores all
			// fields as empty.
			m_Name = m_fsp.getString("GV_M_BUSINESS_CARD_NAME", "");
			LOG.i("m_Name", m_Name);
			
			m_Telephone = m_fsp.getString("GV_M_BUSINESS_CARD_TELEPHONE", "");
			LOG.i("m_Telephone", m_Telephone);
			
			m_Mobile = m_fsp.getString("GV_M_BUSINESS_CARD_MOBILE", "");
			LOG.i("m_Mobile", m_Mobile);
			
			m_Email = m_fsp.getString("GV_M_BUSINESS_CARD_EMAIL", "");
			LOG.i("m_Email", m_Email);
			
			m_Website = m_fsp.getString("GV_M_BUSINESS_CARD_WEBSITE", "");
			LOG.i("m_Website", m_Website);
			
			m_Company = m_fsp.getString("GV_M_BUSINESS_CARD_COMPANY", "");
			LOG.i("m_Company", m_Company);
			
			m_Title = m_fsp.getString("GV_M_BUSINESS_CARD_TITLE", "");
			LOG.i("m_Title", m_Title);
			
			// The key is "GV_M_BUSINESS_CARD_MIS" and must stay identical to the one used on save,
			// or the stored misc value is never read back.
			m_Misc = m_fsp.getString("GV_M_BUSINESS_CARD_MIS", "");
			LOG.i("m_Misc", m_Misc);
			
			// Loaded values count as unedited, so a save right after a restore writes nothing.
			SetEdit(false);
			LOG.i("GlobalVariable_BusinessCardInfo", "RestoreGlobalVariable");
		}
        catch(Exception e)
        {
        	LOG.e("GlobalVariable_PrinterInfo", "RestoreGlobalVariable Fail");
        	e.printStackTrace();
        }
		
	}

	@Override
	public void SaveGlobalVariable()
	{
		// Both save entry points do the same synchronous write.
		SaveGlobalVariableForever();
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		// When no setter has run since the last restore or save, nothing is written.
		if(IsEdit())
		{
			 try
			 {
				 SharedPreferences.Editor spe = m_fsp.edit();
			     // The clear is applied before the puts when committed, so the file ends up
			     // holding exactly the eight keys below.
			     spe.clear();
			     
			     spe.putString("GV_M_BUSINESS_CARD_NAME", m_Name);
			     spe.putString("GV_M_BUSINESS_CARD_TELEPHONE", m_Telephone);
			     spe.putString("GV_M_BUSINESS_CARD_MOBILE", m_Mobile);
			     spe.putString("GV_M_BUSINESS_CARD_EMAIL", m_Email);
			     spe.putString("GV_M_BUSINESS_CARD_WEBSITE", m_Website);
			     spe.putString("GV_M_BUSINESS_CARD_COMPANY", m_Company);
			     spe.putString("GV_M_BUSINESS_CARD_TITLE", m_Title);
			     spe.putString("GV_M_BUSINESS_CARD_MIS", m_Misc);
			     
			     
				// commit() writes synchronously and returns false if the write fails.
				if(!spe.commit())
				{
					LOG.e("GlobalVariable_BusinessCardInfo", "SaveGlobalVariableForever Fail");
				}
				
				// The flag is reset even when commit returned false, so the next save is skipped
				// unless a setter runs again.
				SetEdit(false);
				LOG.i("GlobalVariable_BusinessCardInfo", "SaveGlobalVariableForever");
				
				
			 }
			 catch(Exception ex)
			 {
				LOG.e("GlobalVariable_BusinessCardInfo", "SaveGlobalVariableForever Fail");
				ex.printStackTrace();
			 }
		}
	}
	
	public String GetBusinessCardName(){return m_Name;}
	/**
	 * Setters do not compare against the current value, so setting an unchanged value still causes
	 * a full rewrite on the next save.
	 */
	public void SetBusinessCardName(String Name){m_Name = Name;SetEdit(true);}


	public String GetBusinessCardTelephone(){return m_Telephone;}
	public void SetBusinessCardTelephone(String Telephone){m_Telephone = Telephone;SetEdit(true);}


	public String GetBusinessCardMobile(){return m_Mobile;}
	public void SetBusinessCardMobile(String Mobile){m_Mobile = Mobile;SetEdit(true);}


	public String GetBusinessCardEmail(){return m_Email;}
	public void SetBusinessCardEmail(String Email){m_Email = Email;SetEdit(true);}


	public String GetBusinessCardWebsite(){return m_Website;}
	public void SetBusinessCardWebsite(String Website){m_Website = Website;SetEdit(true);}


	public String GetBusinessCardCompany(){return m_Company;}
	public void SetBusinessCardCompany(String Company){m_Company = Company;SetEdit(true);}


	public String GetBusinessCardTitle(){return m_Title;}
	public void SetBusinessCardTitle(String Title){m_Title = Title;SetEdit(true);}


	public String GetBusinessCardMisc(){return m_Misc;}
	public void SetBusinessCardMisc(String Misc){m_Misc = Misc;SetEdit(true);}

	

}
