/*
 * Holds a greeting card's recipient, message and sender text in memory and mirrors them to a
 * private SharedPreferences file. Restore reads the three keys, defaulting to empty strings, and
 * clears the inherited edit flag. Each setter marks the object edited. Save writes only when the
 * flag is set, replacing the file's contents with the three keys and then clearing the flag.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalVariable_GreetingCardInfo extends BaseGlobalVariable
{
	private String m_ToSomeone = "";
	private String m_Content = "";
	private String m_FromSomeone = "";
	
	
	public GlobalVariable_GreetingCardInfo(Context context)
	{
		super(context);
		
		// Own preference file, so that clearing it on save leaves the business card data alone
		m_fsp = context.getSharedPreferences("pref_gv_greeting_card_info", Context.MODE_PRIVATE);
		
		LOG.i("GlobalVariable_GreetingCardInfo", "Create");
	}
	

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// Absent keys restore as "", as on a first run.
			m_ToSomeone = m_fsp.getString("GV_M_GREETING_CARD_TO_SOMEONE", "");
			LOG.i("m_ToSomeone", m_ToSomeone);
			
			m_Content = m_fsp.getString("GV_M_GREETING_CARD_CONTENT", "");
			LOG.i("m_Content", m_Content);
			
			m_FromSomeone = m_fsp.getString("GV_M_GREETING_CARD_FROM_SOMEONE", "");
			LOG.i("m_FromSomeone", m_FromSomeone);
			
			
			// Restored values count as unedited, so an immediate save is a no-op.
			SetEdit(false);
			LOG.i("GlobalVariable_GreetingCardInfo", "RestoreGlobalVariable");
		}
        catch(Exception e)
        {
        	LOG.e("GlobalVariable_GreetingCardInfo", "RestoreGlobalVariable Fail");
        	e.printStackTrace();
        }
		
	}

	@Override
	public void SaveGlobalVariable()
	{
		// Both save entry points perform the same synchronous commit.
		SaveGlobalVariableForever();
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		// Skips the disk write when nothing changed since the last restore or save.
		if(IsEdit())
		{
			 try
			 {
				 SharedPreferences.Editor spe = m_fsp.edit();
			     // Clearing first drops any stray keys, leaving exactly the three below.
			     spe.clear();

			     spe.putString("GV_M_GREETING_CARD_TO_SOMEONE", m_ToSomeone);
			     spe.putString("GV_M_GREETING_CARD_CONTENT", m_Content);
			     spe.putString("GV_M_GREETING_CARD_FROM_SOMEONE", m_FromSomeone);
			     
			     
				if(!spe.commit())
				{
					LOG.e("GlobalVariable_GreetingCardInfo", "SaveGlobalVariableForever Fail");
				}
				
				// The flag is reset even if commit() returned false, so the next save is skipped
				// unless a setter runs again.
				SetEdit(false);
				LOG.i("GlobalVariable_GreetingCardInfo", "SaveGlobalVariableForever");
				
				
			 }
			 catch(Exception ex)
			 {
				LOG.e("GlobalVariable_GreetingCardInfo", "SaveGlobalVariableForever Fail");
				ex.printStackTrace();
			 }
		}
	}
	
	public String GetGreetingCardToSomeone(){return m_ToSomeone;}
	public void SetGreetingCardToSomeone(String toSomeone){m_ToSomeone = toSomeone;SetEdit(true);}


	public String GetGreetingCardContent(){return m_Content;}
	public void SetGreetingCardContent(String content){m_Content = content;SetEdit(true);}


	public String GetGreetingCardFromSomeone(){return m_FromSomeone;}
	public void SetGreetingCardFromsome(String fromSomeone){m_FromSomeone = fromSomeone;SetEdit(true);}
	

}
