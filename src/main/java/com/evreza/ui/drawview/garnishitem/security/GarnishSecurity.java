package com.evreza.ui.drawview.garnishitem.security;

import android.content.Context;
import android.util.Xml;

import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.utility.FileUtility;
import com.evreza.utility.UserInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Guards the catalogs downloaded into the app folder. The download centre installs a pack's
 * KIND/catthumb/NAME.png and its items in KIND/NAME, and keeps the pack's config.xml as
 * KIND/config/NAME.xml; besides the path it names the account the pack was bought for and its
 * last day:
 * <pre>
 * &lt;config&gt;&lt;path&gt;IMG_PRINGO/cgarnish&lt;/path&gt;&lt;user&gt;account&lt;/user&gt;&lt;expire&gt;2030-12-31&lt;/expire&gt;&lt;/config&gt;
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
		// A path that is not on storage is a bundled catalog and always passes.
		if(!FileUtility.IsFromSDCard(m_Context, strCatalogThumbPath))
		{
			return true;
		}

		HashMap<String, String> config = ReadConfig(GetConfigPath(strCatalogThumbPath));
		String strUser = UserInfo.GetUser(m_Context);
		// This fails when the config cannot be read, no one is logged in, the account differs, or
		// the day has passed. A date that does not parse also fails.
		return config != null && strUser != null && strUser.equals(config.get("user")) && !IsExpired(config, false);
	}

	/**
	 * Removes the downloaded catalogs whose day has passed, given their config files.
	 */
	public void CheckExpire(ArrayList<String> strConfigPathList)
	{
		for(String strConfigPath : strConfigPathList)
		{
			HashMap<String, String> config = ReadConfig(strConfigPath);
			// Here an unreadable date counts as not expired, so nothing is deleted on a doubt.
			if(config != null && IsExpired(config, true))
			{
				String strName = GarnishItemUtility.GetCatalogFolderName(strConfigPath);
				// The parent of the config folder, KIND. The thumbnails, the item folder and the
				// config of the catalog are all removed.
				String strKindFolder = FileUtility.GetFolderFullPath(FileUtility.GetFolderFullPath(strConfigPath));
				for(String strThumb : ListFolder(strKindFolder + "/catthumb"))
				{
					// Every thumbnail with the catalog's name is deleted, whatever its extension.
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
			// The paths are sorted by name; sub-folders are left out. A missing folder gives an
			// empty list.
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
	 * KIND/catthumb/NAME.png gives KIND/config/NAME.xml.
	 */
	private static String GetConfigPath(String strCatalogThumbPath)
	{
		return FileUtility.GetFolderFullPath(FileUtility.GetFolderFullPath(strCatalogThumbPath)) + "/config/"
				+ GarnishItemUtility.GetCatalogFolderName(strCatalogThumbPath) + ".xml";
	}

	/**
	 * The text of each element of the config, by name; null when it cannot be read.
	 */
	private static HashMap<String, String> ReadConfig(String strConfigPath)
	{
		try(InputStream in = new FileInputStream(strConfigPath))
		{
			HashMap<String, String> config = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String strTag = null;
			for(int iEvent = parser.getEventType(); iEvent != XmlPullParser.END_DOCUMENT; iEvent = parser.next())
			{
				if(iEvent == XmlPullParser.START_TAG)
					strTag = parser.getName();
				else if(iEvent == XmlPullParser.END_TAG)
					strTag = null;
				else if(iEvent == XmlPullParser.TEXT && strTag != null)
					config.put(strTag, parser.getText().trim());
			}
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
	private static boolean IsExpired(HashMap<String, String> config, boolean boSureOnly)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try
		{
			// A missing expire element becomes the text "null", which fails to parse.
			Date expire = format.parse(String.valueOf(config.get("expire")));
			// The text of yyyy-MM-dd sorts in date order. The last day itself still counts as not
			// expired, because only a later day compares greater than 0.
			return format.format(new Date()).compareTo(format.format(expire)) > 0;
		}
		catch(ParseException e)
		{
			return !boSureOnly;
		}
	}
}
