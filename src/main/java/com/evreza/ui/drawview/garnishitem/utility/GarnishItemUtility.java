package com.evreza.ui.drawview.garnishitem.utility;

import android.content.Context;

import com.evreza.utility.FileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file-name rules of the garnish folders:
 * <ul>
 * <li>catalog thumbnail: KIND/catthumb/CATALOG.png, its items in KIND/CATALOG;</li>
 * <li>item thumbnail: KIND/CATALOG/thumb/tXY_ITEM.png, its pictures in KIND/CATALOG/ITEM;</li>
 * <li>picture: pXY_ITEM.png.</li>
 * </ul>
 * X is the kind (b border, g garnish, r roller, y snow globe), Y the layer (c colour, s GS,
 * a both). A roller's ITEM and a snow globe's CATALOG may begin with their method number,
 * "1_NAME"; without one the method is 0.
 */
public class GarnishItemUtility
{
	// index = kind: 1 border, 2 garnish, 3 roller, 4 snow globe
	private static final String KIND_LETTER = " bgry";

	/**
	 * ".../catthumb/NAME.png" gives "NAME".
	 */
	public static String GetCatalogFolderName(String strCatalogThumbPath)
	{
		String strName = FileUtility.GetFileName(strCatalogThumbPath);
		int iDot = strName.lastIndexOf('.');
		// With no dot the whole name is kept; "a.b.png" loses only ".png" and gives "a.b".
		return iDot < 0 ? strName : strName.substring(0, iDot);
	}

	/**
	 * The snow globe catalog "1_NAME.png" gives "NAME".
	 */
	public static String GetSnowGlobeCatalogFolderName(String strCatalogPath)
	{
		String strName = GetCatalogFolderName(strCatalogPath);
		// A prefix is one or more digits, an underscore and at least one more character. "1_Snow"
		// gives "Snow", while "_Snow" and "1_" stay as they are.
		return strName.matches("\\d+_.+") ? strName.substring(strName.indexOf('_') + 1) : strName;
	}

	public static int GetSnowGlobeMethod(String strCatalogPath)
	{
		return GetMethod(GetCatalogFolderName(strCatalogPath));
	}

	/**
	 * 0 keeps the roller's pieces upright, 1 turns them along the stroke.
	 */
	public static int GetRollerMethod(String strThumbnailPath)
	{
		String strItem = GetGarnishFolderName(strThumbnailPath, 3);
		return strItem == null ? 0 : GetMethod(strItem);
	}

	private static int GetMethod(String strName)
	{
		// Uses the same pattern as the folder name, so "12_Vine" gives 12 and a name without the
		// prefix gives 0.
		return strName.matches("\\d+_.+") ? Integer.parseInt(strName.substring(0, strName.indexOf('_'))) : 0;
	}

	/**
	 * The item's folder, "ITEM" of "tXY_ITEM.png", or null when the name is not a thumbnail of
	 * this kind.
	 */
	public static String GetGarnishFolderName(String strThumbnailPath, int iKind)
	{
		String strName = GetCatalogFolderName(strThumbnailPath);
		// Index 0 of KIND_LETTER is a blank placeholder, so kinds start at 1. "tbc_Leaf" passes
		// for kind 1 but not for kind 2.
		if(iKind < 1 || iKind >= KIND_LETTER.length() || !strName.matches("t" + KIND_LETTER.charAt(iKind) + "[csa]_.+"))
		{
			return null;
		}
		// The first four characters are "tXY_", so "tbc_Leaf" gives "Leaf".
		return strName.substring(4);
	}

	/**
	 * The pictures of an item, taken from its thumbnail's name: the colour one, the GS one or
	 * both. Empty when the name does not parse.
	 */
	public static ArrayList<String> GetAllGarnishPictureName(String strThumbnailPath, int iKind)
	{
		ArrayList<String> strPictureList = new ArrayList<String>();
		String strItem = GetGarnishFolderName(strThumbnailPath, iKind);
		if(strItem == null)
		{
			return strPictureList;
		}

		String strName = FileUtility.GetFileName(strThumbnailPath);
		String strExt = strName.substring(strName.lastIndexOf('.'));
		char cLayer = strName.charAt(2);
		String strPrefix = "p" + KIND_LETTER.charAt(iKind);
		// 'c' and 'a' add the colour picture, 's' and 'a' the GS one. "tba_Leaf.png" gives
		// "pbc_Leaf.png" and then "pbs_Leaf.png".
		if(cLayer != 's')
		{
			strPictureList.add(strPrefix + "c_" + strItem + strExt);
		}
		if(cLayer != 'c')
		{
			strPictureList.add(strPrefix + "s_" + strItem + strExt);
		}
		return strPictureList;
	}

	/**
	 * All the files of the item's folder, on storage or in the assets, by name: a roller lays
	 * several pieces in turn.
	 */
	public static ArrayList<String> GetAllGarnishPictureName(String strThumbnailPath, int iKind, Context context)
	{
		ArrayList<String> strPictureList = new ArrayList<String>();
		String strItem = GetGarnishFolderName(strThumbnailPath, iKind);
		if(strItem == null)
		{
			return strPictureList;
		}

		// The thumbnail sits in CATALOG/thumb and the pictures in CATALOG/ITEM, so
		// ".../Flowers/thumb/trc_Vine.png" gives ".../Flowers/Vine".
		String strFolder = FileUtility.GetFolderFullPath(strThumbnailPath).replace("/thumb", "") + "/" + strItem;
		try
		{
			String[] strNames = FileUtility.IsFromSDCard(context, strFolder) ? new File(strFolder).list() : context.getAssets().list(strFolder);
			if(strNames != null)
			{
				// Sorting fixes the order in which a roller lays its pieces: by name.
				Arrays.sort(strNames);
				strPictureList.addAll(Arrays.asList(strNames));
			}
		}
		catch(Exception e)
		{
			// A folder that cannot be listed leaves the list empty.
			e.printStackTrace();
		}
		return strPictureList;
	}

	/**
	 * A GS (metal) picture is named "pXs_...".
	 */
	public static boolean IsGSGarnish(String strPath)
	{
		// Any kind letter matches here; only the layer 's' counts.
		return FileUtility.GetFileName(strPath).matches("p.s_.+");
	}
}
