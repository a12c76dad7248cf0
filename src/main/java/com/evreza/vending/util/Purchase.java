package com.evreza.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play reports it: the purchase JSON and its signature, kept as
 * they came, so they can be passed on to the server for redeeming.
 */
public class Purchase
{
	String m_OriginalJson;
	String m_Signature;
	String m_Sku;
	String m_DeveloperPayload;
	String m_Token;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		// Kept unparsed, because the signature covers these exact characters.
		m_OriginalJson = jsonPurchaseInfo;
		m_Signature = signature;

		// Malformed JSON throws JSONException. Missing fields read as empty strings, never null,
		// which is what consumeAsync's empty-token check relies on.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		m_Sku = json.optString("productId");
		m_DeveloperPayload = json.optString("developerPayload");
		m_Token = json.optString("purchaseToken");
	}

	public String getSku() { return m_Sku; }
	public String getDeveloperPayload() { return m_DeveloperPayload; }
	public String getToken() { return m_Token; }
	public String getOriginalJson() { return m_OriginalJson; }
	public String getSignature() { return m_Signature; }
}
