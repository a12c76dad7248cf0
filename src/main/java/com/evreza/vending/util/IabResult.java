/*
 * Pairs an IabError code with a readable message that is built once, in the constructor.
 * GetErrorResponse turns most codes into localized string resources through the supplied Context.
 * TransBillingCode converts a raw integer response into an IabError before a result is built.
 * Success is decided only by the code, never by the message, and exactly two codes count as
 * success.
 */
package com.evreza.vending.util;

import android.content.Context;

import com.evreza.prinfan.R;

public class IabResult
{
	/**
	 * Set once in the constructor; isSuccess and getCode read it, so a result never changes its
	 * outcome.
	 */
	IabError mcode;
	/**
	 * Computed eagerly from mcode, so the Context is needed only during construction and is not
	 * kept.
	 */
	String     mMessage;
	
	public IabResult(Context context, IabError code)
	{
		mcode = code;
		// context must be non-null whenever the code maps to a string resource, otherwise
		// getString throws.
		mMessage = GetErrorResponse(context,code);
	}
	
	public boolean isSuccess() 
	{
		// Any other code, including every SERVER_ERROR and IABHELPER value, makes the result a
		// failure.
		if( IabError.BILLING_RESPONSE_RESULT_OK == mcode 
			|| IabError.SERVER_CONNECT_RESPONSE_OK == mcode )
			return true;
		else
			return false;
	}
	
	public boolean isFailure() 
	{
		return !isSuccess();
	}

	public IabError getCode()
	{
		return mcode;
	}
	
	public String getMessage()
	{
		return mMessage;
	}

	@Override
	public String toString()
	{
		return mMessage;
	}

	public String GetErrorResponse(Context context, IabError code)
	{
		// Fallback for codes with no case below: the enum constant's name plus a colon, so a code
		// named X yields "X:". A null code reaches the switch and throws NullPointerException.
		String str = code + ":";
		
		switch( code ) 
		{
		case BILLING_RESPONSE_RESULT_OK:
			// Both success codes return fixed text without touching the Context.
			str = "BILLING_RESPONSE_RESULT_OK";
			break;
		case BILLING_RESPONSE_RESULT_USER_CANCELED:
			str = context.getString(R.string.BILLING_ERROR_USER_CANCEL);
			break;
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
			str = context.getString(R.string.BILLING_ERROR_BILLING_UNAVAILABLE);
			break;
		case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
			str = context.getString(R.string.BILLING_ERROR_ITEM_UNAVAILABLE);
			break;
		case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
			str = context.getString(R.string.BILLING_ERROR_DEVELOPER_ERROR);
			break;
		case BILLING_RESPONSE_RESULT_API_FATTAL_ERROR:
			str = context.getString(R.string.BILLING_ERROR_API_ACTION);
			break;
		case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
			str = context.getString(R.string.BILLING_ERROR_ITEM_ALREADY_OWNED);
			break;
		case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
			str = context.getString(R.string.BILLING_ERROR_ITEM_NOT_OWNED);
			break;
			
		case SERVER_CONNECT_RESPONSE_OK:
			str = "1200: SERVER_CONNECT_RESPONSE_OK";
			break;
		case SERVER_ERROR_SKU_INTERNET_FAIL:
			str = context.getString(R.string.SERVER_ERROR_SKU_INTERNET_FAIL);
			break;
		case SERVER_ERROR_PID_LIST_EMPTY:
			str = context.getString(R.string.SERVER_ERROR_PID_LIST_EMPTY);
			break;
		case SERVER_ERROR_VERIFY_PAYLOAD_INTERNET_FAIL:
			str = context.getString(R.string.SERVER_ERROR_VERIFY_PAYLOAD_INTERNET_FAIL);
			break;
		case SERVER_ERROR_PAYLOAD_ILLIGAL:
			str = context.getString(R.string.SERVER_ERROR_PAYLOAD_ILLIGAL);
			break;
		case SERVER_ERROR_PAYLOAD_NOT_MEATCH:
			str = context.getString(R.string.SERVER_ERROR_PAYLOAD_NOT_MEATCH);
			break;
		case SERVER_ERROR_ORDER_ID_INTERNET_FAIL:
			str = context.getString(R.string.SERVER_ERROR_ORDER_ID_INTERNET_FAIL);
			break;
		case SERVER_ERROR_COUPON_INTERNET_FAIL:
			str = context.getString(R.string.SERVER_ERROR_COUPON_INTERNET_FAIL);
			break;
		case SERVER_ERROR_SET_PAYLOAD_INTERNET_FAIL:
			str = context.getString(R.string.SERVER_ERROR_SET_PAYLOAD_INTERNET_FAIL);
			break;
			
		case IAB_ERROR_DEVICE_ROOTED:
			str = context.getString(R.string.IAB_ERROR_DEVICE_ROOTED);
			break;
		case IAB_ERROR_PUBLIC_KEY_FAIL:
			str = context.getString(R.string.IAB_ERROR_PUBLIC_KEY_FAIL);
			break;
		case IAB_ERROR_GOOGLE_SKU_DETAIL_EMPTY:
			str = context.getString(R.string.IAB_ERROR_GOOGLE_SKU_DETAIL_EMPTY);
			break;
		case IAB_ERROR_USER_VALID_SUSPPEND:
			// Unlike the other resource-based messages, this one puts a literal numeric prefix
			// ahead of the localized text.
			str = "1500:" + context.getString(R.string.MEMBER_ACCOUNT_SUSPPEND);
			break;
			
		case IABHELPER_REMOTE_EXCEPTION:
			str = context.getString(R.string.IAB_REMOTE_EXCEPTION);
			break;
		case IABHELPER_BAD_RESPONSE:
			str = context.getString(R.string.IAB_BAD_RESPONSE);
			break;
		case IABHELPER_VERIFICATION_FAILED:
			str = context.getString(R.string.IAB_VERIFICATION_FAILED);
			break;
		case IABHELPER_SEND_INTENT_FAILED:
			str = context.getString(R.string.IAB_SEND_INTENT_FAILED);
			break;
		case IABHELPER_USER_CANCELLED:
			str = context.getString(R.string.IAB_USER_CANCELLED);
			break;
		case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
			str = context.getString(R.string.IAB_UNKNOWN_PURCHASE_RESPONSE);
			break;
		case IABHELPER_MISSING_TOKEN:
			str = context.getString(R.string.IAB_MISSING_TOKEN);
			break;
		case IABHELPER_UNKNOWN_ERROR:
			str = context.getString(R.string.IAB_UNKNOWN_ERROR);
			break;
		default:
			break;
		}

		return str;
	}

	/**
	 * Static, so callers can convert a raw integer before building an IabResult. Maps 0, 1 and 3
	 * through 8 one-to-one; any other value, such as 2, 9 or a negative number, falls to
	 * BILLING_RESPONSE_RESULT_API_FATTAL_ERROR, so the result is never null and unknown codes
	 * count as failures.
	 */
	public static IabError TransBillingCode(int code)
	{
		IabError p;
		switch(code)
		{
		case 0:
			p = IabError.BILLING_RESPONSE_RESULT_OK; 
			break;
		case 1:
			p = IabError.BILLING_RESPONSE_RESULT_USER_CANCELED;
			break;
		case 3:
			p = IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
			break;
		case 4:
			p = IabError.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
			break;
		case 5:
			p = IabError.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
			break;
		case 6:
			p = IabError.BILLING_RESPONSE_RESULT_API_FATTAL_ERROR;
			break;
		case 7:
			p = IabError.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
			break;
		case 8:
			p = IabError.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
			break;
		default:
			p = IabError.BILLING_RESPONSE_RESULT_API_FATTAL_ERROR;
			break;
		}
		return p;
	}
}
