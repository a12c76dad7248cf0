/*
 * Gathers log lines in memory and writes them, under a user header, to a file in a folder made for
 * each instance; MakeTempThumbnail saves JPEG thumbnails into that same folder.
 */
package com.evreza.utility;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogBuffer 
{	
	StringBuilder  mLogContainer    = null;
	String         mRootPath        = null;
	
	public LogBuffer(Context context)
	{
		mLogContainer = new StringBuilder();
		
		// <app root>/.thumb/<time stamp>
		mRootPath   = FileUtility.GetSDAppRootPath(context) + File.separator + ".thumb";
		// The .thumb parent must exist before the stamped subfolder can be created inside it.
		FileUtility.CreateFolder(mRootPath);
		mRootPath   = mRootPath + File.separator + MobileInfo.GetHmsSStamp();
		FileUtility.CreateFolder(mRootPath);
	}
	
	public void MakeTempThumbnail(String preName, String strPhotoPath, Bitmap thumbnails)
	{
		// The saved name is preName followed by the file name taken from the photo path.
		String strPath = mRootPath + File.separator + preName + FileUtility.GetFileName(strPhotoPath);
		FileUtility.SaveBitmapAndroidVersion(strPath, thumbnails, Bitmap.CompressFormat.JPEG);
		StringBuilder mLogContainer = new StringBuilder();
		mLogContainer.append( " \n album photo path: " + FileUtility.GetFileName(strPhotoPath) + "\n");
	}
		
	public void Add(String strData)
	{
		mLogContainer.append("\n" + strData);					
	}
	
	public void SaveLogFile(Context context, String fileName)
	{
		// Nothing is written when no line was added or when the folder is missing.
		if(mLogContainer.length() == 0)
			return ;
		
		if(!FileUtility.FileExist(mRootPath))
			return;
		
		File logFile; 
	  
		logFile = new File(mRootPath + File.separator + fileName); 
		
		try 
		{			
			FileWriter write = null;
			// FileWriter opened without the append flag replaces any earlier file of the same
			// name.
			write = new FileWriter(logFile);
			
			// The header names the signed-in user if there is one, else the first item of the
			// public pair, else nothing.
			write.append( "\n =====" + (UserInfo.GetUser(context) == null   
					? (UserInfo.GetPublicUP(context) == null ? "" : UserInfo.GetPublicUP(context).first) 
                    : UserInfo.GetUser(context))
                  + "====\n" );						
			write.append(mLogContainer);
			write.close();
		} 
		catch (IOException e) 
		{
		   e.printStackTrace();
		}
	}
	
	public static void Clear(Context context)
	{
		// Static, so it removes the Log folder under the app root without needing an instance.
		FileUtility.DeleteALLFolder(
				FileUtility.GetSDAppRootPath(context) + File.separator + "Log");
	}
}
