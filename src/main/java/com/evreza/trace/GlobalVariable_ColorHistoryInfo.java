package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Persisted list of the recently used brush and text colours, the newest first.
 */
public class GlobalVariable_ColorHistoryInfo extends BaseGlobalVariable
{
	/**
	 * The history holds at most 10 colours.
	 */
	private static final int MAX_COLOR_HISTORY = 10;

	private ArrayList<Integer> m_ColorList = new ArrayList<Integer>();

	public GlobalVariable_ColorHistoryInfo(Context context)
	{
		super(context);

		m_fsp = context.getSharedPreferences("pref_gv_color_history_info", Context.MODE_PRIVATE);

		LOG.i("GlobalVariable_ColorHistoryInfo", "Create");
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			m_ColorList.clear();
			// Stored as comma-separated ints, newest first, e.g. "-65536,-16776961" for red then
			// blue.
			String strColors = m_fsp.getString("GV_M_COLOR_HISTORY", "");
			LOG.i("m_ColorList", strColors);

			// A piece that is not a number throws into the catch, which leaves the colours read so
			// far and the edit flag unchanged.
			for(String strColor : strColors.split(","))
			{
				// Splitting "" yields one empty piece, which is skipped, so no saved history gives
				// an empty list.
				if(strColor.length() > 0)
					m_ColorList.add(Integer.valueOf(strColor));
			}

			SetEdit(false);
		}
		catch(Exception e)
		{
			LOG.e("GlobalVariable_ColorHistoryInfo", "RestoreGlobalVariable Fail");
			e.printStackTrace();
		}
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		if(IsEdit())
		{
			StringBuilder strColors = new StringBuilder();
			for(int i = 0; i < m_ColorList.size(); i++)
			{
				if(i > 0)
					strColors.append(',');
				strColors.append(m_ColorList.get(i));
			}

			SharedPreferences.Editor spe = m_fsp.edit();
			spe.putString("GV_M_COLOR_HISTORY", strColors.toString());

			Commit(spe);
		}
	}

	/**
	 * Puts the colour first; a colour already in the list moves up instead of standing twice, and
	 * the oldest falls off past the limit.
	 */
	public void AddNewColor(int color)
	{
		// Removes by value, not by index: the Integer argument picks the remove(Object) overload.
		m_ColorList.remove(Integer.valueOf(color));
		m_ColorList.add(0, color);

		while(m_ColorList.size() > MAX_COLOR_HISTORY)
			m_ColorList.remove(m_ColorList.size() - 1);

		SetEdit(true);
	}
}
