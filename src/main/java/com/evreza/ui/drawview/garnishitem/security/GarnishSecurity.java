package com.evreza.ui.drawview.garnishitem.security;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.utility.FileUtility;
import com.evreza.utility.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Guards the catalogs downloaded into the app folder. A pack installs, beside KIND/catthumb/NAME.png
 * and its items in KIND/NAME, the file KIND/config/NAME.cfg with the account it was bought for
 * and its last day:
 * <pre>
 * USER=account
 * EXPIRE=2030-12-31
 * </pre>
 * A downloaded catalog is shown only while that account is logged in and the day has not passed;
 * a bundled one (in the assets) needs no check.
 */
public class GarnishSecurity
{
	private Context m_Context = null;

	public GarnishSecurity(Context context)
	{
		m_Context = context;
	}

	public boolean CheckItemVerify(String strCatalogThumbPath)
	{
		if(!FileUtility.IsFromSDCard(m_Context, strCatalogThumbPath))
		{
			return true;
		}

		Properties config = ReadConfig(GetConfigPath(strCatalogThumbPath));
		String strUser = UserInfo.GetUser(m_Context);
		return config != null && strUser != null && strUser.equals(config.getProperty("USER")) && !IsExpired(config, false);
	}

	/**
	 * Removes the downloaded catalogs whose day has passed, given their config files.
	 */
	public void CheckExpire(ArrayList<String> strConfigPathList)
	{
		for(String strConfigPath : strConfigPathList)
		{
			Properties config = ReadConfig(strConfigPath);
			if(config != null && IsExpired(config, true))
			{
				String strName = GarnishItemUtility.GetCatalogFolderName(strConfigPath);
				String strKindFolder = FileUtility.GetFolderFullPath(FileUtility.GetFolderFullPath(strConfigPath));
				for(String strThumb : ListFolder(strKindFolder + "/catthumb"))
				{
					if(GarnishItemUtility.GetCatalogFolderName(strThumb).equals(strName))
					{
						FileUtility.DeleteFile(strThumb);
					}
				}
				FileUtility.DeleteFolder(strKindFolder + "/" + strName);
				FileUtility.DeleteFile(strConfigPath);
			}
		}
	}

	/**
	 * The catalog thumbnails in the folder that pass CheckItemVerify.
	 */
	public ArrayList<String> GetAllVerifyItemName(String strCatThumbFolder)
	{
		ArrayList<String> strVerifyList = new ArrayList<String>();
		for(String strPath : ListFolder(strCatThumbFolder))
		{
			if(CheckItemVerify(strPath))
			{
				strVerifyList.add(strPath);
			}
		}
		return strVerifyList;
	}

	private static ArrayList<String> ListFolder(String strFolder)
	{
		ArrayList<String> strPathList = new ArrayList<String>();
		File[] files = new File(strFolder).listFiles();
		if(files != null)
		{
			Arrays.sort(files);
			for(File file : files)
			{
				if(file.isFile())
				{
					strPathList.add(file.getPath());
				}
			}
		}
		return strPathList;
	}

	/**
	 * KIND/catthumb/NAME.png gives KIND/config/NAME.cfg.
	 */
	private static String GetConfigPath(String strCatalogThumbPath)
	{
		return FileUtility.GetFolderFullPath(FileUtility.GetFolderFullPath(strCatalogThumbPath)) + "/config/"
				+ GarnishItemUtility.GetCatalogFolderName(strCatalogThumbPath) + ".cfg";
	}

	private static Properties ReadConfig(String strConfigPath)
	{
		try(InputStream in = new FileInputStream(strConfigPath))
		{
			Properties config = new Properties();
			config.load(in);
			return config;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * A date that does not parse counts as expired for showing, but removes nothing.
	 */
	private static boolean IsExpired(Properties config, boolean boSureOnly)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try
		{
			Date expire = format.parse(config.getProperty("EXPIRE", ""));
			return format.format(new Date()).compareTo(format.format(expire)) > 0;
		}
		catch(ParseException e)
		{
			return !boSureOnly;
		}
	}
}
