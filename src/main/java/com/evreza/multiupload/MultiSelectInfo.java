/*
 * The list is stored as one JSON array string under KEY_PHOTO_LIST and mirrored in m_strPhotoList.
 * A new instance starts empty: RestorePhotoList must run before GetItem or GetListSize see the
 * stored list. SavePhotoList, RemoveItem and ClearInfo each rewrite the whole stored array with
 * commit.
 */
package com.evreza.multiupload;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The paths of the photos picked for the cloud upload, kept in the app's preferences: the picker
 * (MultiContainer) saves them, MultiUpload reads them back and removes each one uploaded.
 */
public class MultiSelectInfo
{
	private static final String KEY_PHOTO_LIST = "PHOTO_LIST";

	private final SharedPreferences m_Pref;
	private ArrayList<String> m_strPhotoList = new ArrayList<String>();

	public MultiSelectInfo(Context context)
	{
		m_Pref = context.getSharedPreferences("pref_multi_select_info", Context.MODE_PRIVATE);
	}

	public void RestorePhotoList()
	{
		m_strPhotoList = new ArrayList<String>();
		try
		{
			// A missing key reads as "[]", an empty list; malformed JSON leaves whatever entries
			// were read before the error.
			JSONArray list = new JSONArray(m_Pref.getString(KEY_PHOTO_LIST, "[]"));
			for(int i = 0; i < list.length(); i++)
			{
				m_strPhotoList.add(list.getString(i));
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void SavePhotoList(ArrayList<String> strPhotoList)
	{
		// Copied, so later changes to the caller's list are neither kept nor stored.
		m_strPhotoList = new ArrayList<String>(strPhotoList);
		m_Pref.edit().putString(KEY_PHOTO_LIST, new JSONArray(m_strPhotoList).toString()).commit();
	}

	public String GetItem(int index)
	{
		return m_strPhotoList.get(index);
	}

	public int GetListSize()
	{
		return m_strPhotoList.size();
	}

	public void RemoveItem(int index)
	{
		// An index out of range throws here, before anything is saved.
		ArrayList<String> strPhotoList = new ArrayList<String>(m_strPhotoList);
		strPhotoList.remove(index);
		SavePhotoList(strPhotoList);
	}

	public void ClearInfo()
	{
		SavePhotoList(new ArrayList<String>());
	}
}
