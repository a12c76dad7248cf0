/*
 * Each getter reads one value back from what CollageParser stored for the GreetingCard element,
 * looking it up by exact element name through CardInfo.Get. Unlike a business card, there is no QR
 * code and no width or height.
 */
package com.evreza.ui.collageview;

/**
 * Where a greeting card template puts its three texts (the elements ToSomeone, ContentType and
 * FromSomeone inside the template's GreetingCard element; see CardInfo).
 */
public class GreetingCardInfo extends CardInfo
{
	/**
	 * Align uses the same 0, 1, 2 code as the business card texts. An absent ToSomeone element
	 * gives 0, laid from the left.
	 */
	public int GetToSomeoneAlign()
	{
		return Get("ToSomeone").m_iAlign;
	}

	public int GetContentTypeAlign()
	{
		return Get("ContentType").m_iAlign;
	}

	public int GetFromSomeoneAlign()
	{
		return Get("FromSomeone").m_iAlign;
	}

	public float GetToSomeoneLeft()
	{
		return Get("ToSomeone").m_fLeft;
	}

	public float GetContentTypeLeft()
	{
		return Get("ContentType").m_fLeft;
	}

	public float GetFromSomeoneLeft()
	{
		return Get("FromSomeone").m_fLeft;
	}

	public float GetToSomeoneTop()
	{
		return Get("ToSomeone").m_fTop;
	}

	public float GetContentTypeTop()
	{
		return Get("ContentType").m_fTop;
	}

	public float GetFromSomeoneTop()
	{
		return Get("FromSomeone").m_fTop;
	}

	public int GetToSomeoneFontSize()
	{
		return Get("ToSomeone").m_iFontSize;
	}

	public int GetContentTypeFontSize()
	{
		return Get("ContentType").m_iFontSize;
	}

	public int GetFromSomeoneFontSize()
	{
		return Get("FromSomeone").m_iFontSize;
	}

	public int GetToSomeoneFontColor()
	{
		return Get("ToSomeone").m_iFontColor;
	}

	public int GetContentTypeFontColor()
	{
		return Get("ContentType").m_iFontColor;
	}

	public int GetFromSomeoneFontColor()
	{
		return Get("FromSomeone").m_iFontColor;
	}
}
