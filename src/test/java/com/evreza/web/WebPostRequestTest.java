/*
 * Checks how WebPostRequest reads the server's JSON replies. A code of s01 counts as success and
 * its msg comes back as text, other codes fail, and a null or non-JSON reply gives a null code.
 * GetResponseToken maps each object in the data array to an IabServerToken, reading product ID,
 * price and title under the three key names passed in.
 */
package com.evreza.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evreza.vending.util.IabServerToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebPostRequestTest
{
	private final WebPostRequest request = new WebPostRequest();

	@Test
	public void replyWithS01IsSuccessAndE03IsNot()
	{
		assertTrue(request.Success("{\"code\":\"s01\",\"msg\":\"120\"}"));
		assertEquals("120", request.GetResponseMSG("{\"code\":\"s01\",\"msg\":\"120\"}"));

		assertFalse(request.Success("{\"code\":\"e03\",\"msg\":\"user invalid\"}"));
		assertEquals("e03", request.GetResponseCode("{\"code\":\"e03\",\"msg\":\"user invalid\"}"));
	}

	@Test
	public void noReplyOrAnErrorPageHasNoCode()
	{
		assertNull(request.GetResponseCode(null));
		// An HTML error page is expected to give null rather than an exception from the JSON
		// parsing.
		assertNull(request.GetResponseCode("<html>502 Bad Gateway</html>"));
		assertFalse(request.Success("<html>502 Bad Gateway</html>"));
		// A success reply with no data array gives null, not an empty list.
		assertNull(request.GetResponseToken("{\"code\":\"s01\"}", new String[]{"tokenid", "price", "token"}));
	}

	@Test
	public void productsAreReadUnderTheGivenNames()
	{
		ArrayList<IabServerToken> tokens = request.GetResponseToken(
				"{\"code\":\"s01\",\"data\":[{\"tokenid\":\"coupon_30\",\"price\":\"30\",\"token\":\"30 coupons\"}]}",
				new String[]{"tokenid", "price", "token"});

		assertEquals(1, tokens.size());
		assertEquals("coupon_30", tokens.get(0).GetProductID());
		assertEquals("30", tokens.get(0).GetPrice());
		assertEquals("30 coupons", tokens.get(0).GetTitle());
	}
}
