/*
 * Date checks for scheduling. IsNewCameraPhotoDueTime limits new-photo notifications using a
 * stored last-notified date, and IsDueTime tests whether a yyyyMMdd string is already in the past.
 */
package com.evreza.utility.time;

import android.content.Context;

import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.utility.MobileInfo;

import java.sql.Date;
import java.util.Calendar;

public class SchedualCheck 
{
	public static boolean IsNewCameraPhotoDueTime(Context mContext)
	{
		final int iPeriodDay = 6;
		
		GlobalVariable_OtherSetting otherInfo = new GlobalVariable_OtherSetting(mContext);
		otherInfo.RestoreGlobalVariable();
		
		String strLastDate = otherInfo.GetNewPhotoAddTime();
		
		// On the first call no date is stored yet: today is saved and true is returned at once.
		if(strLastDate.isEmpty())
		{
			otherInfo.SetNewPhotoAddTime(MobileInfo.GetSQLDateStamp());
			otherInfo.SaveGlobalVariable();
			
			return true;
		}
		else
		{
			// A stored string that Date.valueOf cannot parse throws, the exception is swallowed
			// and the method returns false. The stored value is never replaced, so every later
			// call also returns false.
			try
			{
				Date date = Date.valueOf(strLastDate);
			    Calendar lastCal = Calendar.getInstance();
			    lastCal.setTime(date);
			    
				// The stored date parses to midnight. Adding 6 days means a date stored on day 1
				// is due only after midnight of day 7; a true result then stores the new date.
				lastCal.add(Calendar.DATE, iPeriodDay);
			    
			    Calendar nowCal = Calendar.getInstance();
			    
			    if(nowCal.after(lastCal) == true)
			    {
			    	otherInfo.SetNewPhotoAddTime(MobileInfo.GetSQLDateStamp());
					otherInfo.SaveGlobalVariable();
					
					return true;
			    }
			}
			catch(IllegalArgumentException e)
			{
			}
		}
		
		return false;
	}
	
	public static boolean IsDueTime(String strAvTime)
	{
		Calendar mavTime = Calendar.getInstance();
		
		// Expects at least eight leading digits in yyyyMMdd form. A shorter string throws
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
		int iYear  = Integer.parseInt(strAvTime.substring(0, 4));
		int iMonth = Integer.parseInt(strAvTime.substring(4, 6));
		int iDay   = Integer.parseInt(strAvTime.substring(6, 8));
		
		// Calendar months start at zero, hence iMonth - 1. Hour, minute and second keep the
		// current time of day.
		mavTime.set(iYear, iMonth - 1, iDay);
		
		Calendar mnow = Calendar.getInstance();
		
		return mnow.after(mavTime);
	}
}
