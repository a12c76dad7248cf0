/*
 * Checks that ChangeUserDueToOtherApp keeps an existing login when the other app reports the same
 * account name, and ends it when the name differs.
 */
package com.evreza.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void otherAppsAccountLogsOutOnlyADifferentAccount()
	{
		UserInfo.UserLogin(context, "member", "pw");
		UserInfo.ChangeUserDueToOtherApp(context, "member");
		assertTrue(UserInfo.HaveLogin(context));

		UserInfo.ChangeUserDueToOtherApp(context, "another");
		assertFalse(UserInfo.HaveLogin(context));
	}
}
