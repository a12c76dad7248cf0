package com.evreza.vending.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The product details and the owned, not yet consumed purchases that one query returned.
 */
public class Inventory
{
	/**
	 * Keyed by productId. Details with the same ID replace the earlier ones.
	 */
	Map<String, SkuDetails> m_SkuMap = new HashMap<String, SkuDetails>();
	ArrayList<Purchase> m_PurchaseList = new ArrayList<Purchase>();

	/**
	 * Returns null when Google Play sent no details for this product ID.
	 */
	public SkuDetails getSkuDetails(String sku)
	{
		return m_SkuMap.get(sku);
	}

	public boolean HavePurchaseItem()
	{
		return !m_PurchaseList.isEmpty();
	}

	public Purchase getPurchase(int index)
	{
		// Indexed in the order Google Play listed the purchases. Throws IndexOutOfBoundsException
		// past the end.
		return m_PurchaseList.get(index);
	}

	/**
	 * Drops the first purchase, the one that was just consumed.
	 */
	public void RemovePurchase()
	{
		// Throws on an empty list, so check HavePurchaseItem first.
		m_PurchaseList.remove(0);
	}

	void addSkuDetails(SkuDetails details)
	{
		m_SkuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase)
	{
		m_PurchaseList.add(purchase);
	}
}
