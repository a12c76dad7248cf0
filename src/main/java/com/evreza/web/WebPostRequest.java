package com.evreza.web;

import com.evreza.vending.util.IabServerToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's JSON reply: {"code": "s01", "msg": ..., "data": [ ... ]}. Code "s01" is
 * success; others, such as "e03" and "e04", are account errors.
 */
public class WebPostRequest
{
	public static final String SUCCESS = "s01";

	/**
	 * Gives null for null input or for text that is not a JSON object, so the getters return null
	 * instead of throwing.
	 */
	private static JSONObject Parse(String strResponse)
	{
		if(strResponse == null)
		{
			return null;
		}
		try
		{
			return new JSONObject(strResponse);
		}
		catch(JSONException e)
		{
			return null;
		}
	}

	/**
	 * @return the reply's code, or null when the reply is not the server's JSON
	 */
	public String GetResponseCode(String strResponse)
	{
		JSONObject reply = Parse(strResponse);
		// Null fallback: a reply without a code gives null, not "".
		return reply == null ? null : reply.optString("code", null);
	}

	public String GetResponseMSG(String strResponse)
	{
		JSONObject reply = Parse(strResponse);
		return reply == null ? null : reply.optString("msg", null);
	}

	public boolean Success(String strResponse)
	{
		// Comparing from the constant means a null code gives false.
		return SUCCESS.equals(GetResponseCode(strResponse));
	}

	/**
	 * The products listed in the reply's data, their fields read under the given names: product
	 * id, price and title, in that order.
	 *
	 * @return null when the reply has no such list
	 */
	public ArrayList<IabServerToken> GetResponseToken(String strResponse, String[] keys)
	{
		JSONObject reply = Parse(strResponse);
		JSONArray data = reply == null ? null : reply.optJSONArray("data");
		if(data == null)
		{
			return null;
		}

		ArrayList<IabServerToken> tokenList = new ArrayList<IabServerToken>();
		for(int i = 0; i < data.length(); i++)
		{
			JSONObject item = data.optJSONObject(i);
			if(item == null)
			{
				// One entry that is not an object rejects the whole list.
				return null;
			}
			IabServerToken token = new IabServerToken();
			// keys needs at least three names. A field missing from the item gives null.
			token.SetProductID(item.optString(keys[0], null));
			token.SetPrice(item.optString(keys[1], null));
			token.SetTitle(item.optString(keys[2], null));
			tokenList.add(token);
		}
		return tokenList;
	}
}
