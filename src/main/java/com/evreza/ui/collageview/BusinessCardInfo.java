/*
 * Each getter reads one value back from what CollageParser stored for the BusinessCard element: it
 * looks the element up by name through CardInfo.Get and returns one field of that Item. Nothing is
 * cached, so every call is a map lookup. An element the template lacks gives a fresh Item, so
 * every value reads 0.
 */
package com.evreza.ui.collageview;

/**
 * Where a business card template puts the QR code of the card and its eight texts (the elements
 * QRCode, Name, Telephone, MobilePhone, Email, Website, Company, Title and MISC inside the
 * template's BusinessCard element; see CardInfo).
 */
public class BusinessCardInfo extends CardInfo
{
	/**
	 * Only the QR code has getters for width and height. Its align comes from the same align
	 * attribute as the texts and is 0 when absent.
	 */
	public int GetQRCodeAlign()
	{
		return Get("QRCode").m_iAlign;
	}

	public float GetQRCodeLeft()
	{
		return Get("QRCode").m_fLeft;
	}

	public float GetQRCodeTop()
	{
		return Get("QRCode").m_fTop;
	}

	/**
	 * Returns the QRCode element's width attribute in print pixels, e.g. width="300" gives 300, or
	 * 0 without it.
	 */
	public int GetQRCodeWidth()
	{
		return Get("QRCode").m_iWidth;
	}

	public int GetQRCodeHeight()
	{
		return Get("QRCode").m_iHeight;
	}

	/**
	 * Keys match the element names exactly as the parser reported them, so a template writing name
	 * instead of Name gives 0 here.
	 */
	public int GetNameAlign()
	{
		return Get("Name").m_iAlign;
	}

	public int GetTelephoneAlign()
	{
		return Get("Telephone").m_iAlign;
	}

	public int GetMobilePhoneAlign()
	{
		return Get("MobilePhone").m_iAlign;
	}

	public int GetEmailAlign()
	{
		return Get("Email").m_iAlign;
	}

	public int GetWebsiteAlign()
	{
		return Get("Website").m_iAlign;
	}

	public int GetCompanyAlign()
	{
		return Get("Company").m_iAlign;
	}

	public int GetTitleAlign()
	{
		return Get("Title").m_iAlign;
	}

	public int GetMISCAlign()
	{
		return Get("MISC").m_iAlign;
	}

	/**
	 * Left and top are floats, so a template may give left="60.5". A missing left attribute on an
	 * element that is present still gives 0.
	 */
	public float GetNameLeft()
	{
		return Get("Name").m_fLeft;
	}

	public float GetTelephoneLeft()
	{
		return Get("Telephone").m_fLeft;
	}

	public float GetMobilePhoneLeft()
	{
		return Get("MobilePhone").m_fLeft;
	}

	public float GetEmailLeft()
	{
		return Get("Email").m_fLeft;
	}

	public float GetWebsiteLeft()
	{
		return Get("Website").m_fLeft;
	}

	public float GetCompanyLeft()
	{
		return Get("Company").m_fLeft;
	}

	public float GetTitleLeft()
	{
		return Get("Title").m_fLeft;
	}

	public float GetMISCLeft()
	{
		return Get("MISC").m_fLeft;
	}

	public float GetNameTop()
	{
		return Get("Name").m_fTop;
	}

	public float GetTelephoneTop()
	{
		return Get("Telephone").m_fTop;
	}

	public float GetMobilePhoneTop()
	{
		return Get("MobilePhone").m_fTop;
	}

	public float GetEmailTop()
	{
		return Get("Email").m_fTop;
	}

	public float GetWebsiteTop()
	{
		return Get("Website").m_fTop;
	}

	public float GetCompanyTop()
	{
		return Get("Company").m_fTop;
	}

	public float GetTitleTop()
	{
		return Get("Title").m_fTop;
	}

	public float GetMISCTop()
	{
		return Get("MISC").m_fTop;
	}

	/**
	 * Size is a whole number as written in the template. The colour is the ARGB int that
	 * Color.parseColor made from a string such as #FF000000.
	 */
	public int GetNameFontSize()
	{
		return Get("Name").m_iFontSize;
	}

	public int GetTelephoneFontSize()
	{
		return Get("Telephone").m_iFontSize;
	}

	public int GetMobilePhoneFontSize()
	{
		return Get("MobilePhone").m_iFontSize;
	}

	public int GetEmailFontSize()
	{
		return Get("Email").m_iFontSize;
	}

	public int GetWebsiteFontSize()
	{
		return Get("Website").m_iFontSize;
	}

	public int GetCompanyFontSize()
	{
		return Get("Company").m_iFontSize;
	}

	public int GetTitleFontSize()
	{
		return Get("Title").m_iFontSize;
	}

	public int GetMISCFontSize()
	{
		return Get("MISC").m_iFontSize;
	}

	/**
	 * A missing element or color attribute gives 0, which as an ARGB colour is fully transparent.
	 */
	public int GetNameFontColor()
	{
		return Get("Name").m_iFontColor;
	}

	public int GetTelephoneFontColor()
	{
		return Get("Telephone").m_iFontColor;
	}

	public int GetMobilePhoneFontColor()
	{
		return Get("MobilePhone").m_iFontColor;
	}

	public int GetEmailFontColor()
	{
		return Get("Email").m_iFontColor;
	}

	public int GetWebsiteFontColor()
	{
		return Get("Website").m_iFontColor;
	}

	public int GetCompanyFontColor()
	{
		return Get("Company").m_iFontColor;
	}

	public int GetTitleFontColor()
	{
		return Get("Title").m_iFontColor;
	}

	public int GetMISCFontColor()
	{
		return Get("MISC").m_iFontColor;
	}
}
