package com.evreza.printerprotocol.utility;

import android.content.Context;
import com.evreza.utility.FileUtility;
import android.util.Pair;

import com.evreza.printerprotocol.WirelessType;
import com.evreza.utility.PringoConvenientConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the newest firmware image for a printer model. An image starts with the line
 * "version TAB CRC32 of the rest in hex", the version dotted with one digit a part ("1.0.5.0").
 */
public class BurnFWUtility
{
	/**
	 * Model 4 is the P-231, 5 the P-232, 17 the P-235. first is 0 for the image in the assets and 1
	 * for a newer one downloaded under the app folder; second is its version, digits only when
	 * boNumber is set ("1050"), dotted otherwise.
	 */
	public static Pair<Integer, String> GetTheNewestFWVersion(Context context, int iModel, boolean boNumber)
	{
		String strName = PringoConvenientConst.FIRMWARE_NAME;
		// Any other model, 4 included, uses FIRMWARE_NAME.
		if(iModel == 5)
		{
			strName = PringoConvenientConst.FIRMWARE_NAME_P232;
		}
		else if(iModel == 17)
		{
			strName = PringoConvenientConst.FIRMWARE_NAME_P235;
		}

		int iWhere = 0;
		// Kept when the image in the assets cannot be read.
		String strVersion = "0.0.0.0";
		try
		{
			strVersion = ReadVersion(context.getAssets().open(PringoConvenientConst.ROOT_FIRMWARE + "/" + strName));

			File file = new File(FileUtility.GetSDAppRootPath(context), PringoConvenientConst.ROOT_FIRMWARE + "/" + strName);
			if(file.exists())
			{
				String strDownloaded = ReadVersion(new FileInputStream(file));
				if(Integer.parseInt(strDownloaded.replace(".", "")) > Integer.parseInt(strVersion.replace(".", "")))
				{
					iWhere = 1;
					strVersion = strDownloaded;
				}
			}
		}
		catch(IOException | NumberFormatException e)
		{
			// A downloaded file that cannot be read or parsed leaves the assets version in place.
			e.printStackTrace();
		}

		return new Pair<>(iWhere, boNumber ? strVersion.replace(".", "") : strVersion);
	}

	public static Pair<Integer, String> GetTheNewestFWVersion(Context context, String strProductID, boolean boNumber)
	{
		// Any other product ID counts as model 4.
		int iModel = 4;
		if(WirelessType.TYPE_P232.equals(strProductID))
		{
			iModel = 5;
		}
		else if(WirelessType.TYPE_P235.equals(strProductID))
		{
			iModel = 17;
		}

		return GetTheNewestFWVersion(context, iModel, boNumber);
	}

	static String ReadVersion(InputStream is) throws IOException
	{
		StringBuilder version = new StringBuilder();
		try
		{
			int iByte;
			// Stops at the first tab or at the end of the stream. Each byte becomes one char, so
			// the version must be ASCII.
			while((iByte = is.read()) >= 0 && iByte != '\t')
			{
				version.append((char) iByte);
			}
		}
		finally
		{
			// Closed on every path, a failed read included.
			is.close();
		}

		return version.toString();
	}
}
