package com.evreza.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details Google Play gives for one product. The price is the formatted text, for example
 * "NT$30.00".
 */
public class SkuDetails
{
	String m_Sku;
	String m_Title;
	String m_Price;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		// Malformed JSON throws JSONException, which QueryInventory reports as
		// IABHELPER_BAD_RESPONSE. Missing fields read as "".
		JSONObject json = new JSONObject(jsonSkuDetails);
		m_Sku = json.optString("productId");
		m_Title = json.optString("title");
		m_Price = json.optString("price");
	}

	public String getSku() { return m_Sku; }
	public String getTitle() { return m_Title; }
	public String getPrice() { return m_Price; }
}
