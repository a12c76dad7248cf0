/*
 * Checked exception carrying an IabResult; every constructor funnels into the (IabResult,
 * Exception) one, so the exception message always equals the result's text and getResult returns
 * that same result.
 */
package com.evreza.vending.util;

import android.content.Context;

public class IabException extends Exception 
{
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}
	
	public IabException(Context context, IabError response)
	{
		this(new IabResult(context, response));
	}
	
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	
	public IabException(Context context, IabError response, Exception cause) {
		this(new IabResult(context, response) , cause);
	}
	
	public IabResult getResult() { return mResult; }
}
