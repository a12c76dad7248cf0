package com.evreza.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evreza.trace.GlobalVariable_UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	private int Verify()
	{
		GlobalVariable_UserInfo userInfo = new GlobalVariable_UserInfo(context);
		userInfo.RestoreGlobalVariable();
		return userInfo.GetVerify();
	}

	@Test
	public void loginMakesTheAccountTheUploaderUntilLogout()
	{
		UserInfo.UserLogin(context, "member", "pw");

		assertTrue(UserInfo.HaveLogin(context));
		assertEquals("member", UserInfo.GetUploader(context));
		assertEquals("pw", UserInfo.GetUP(context, UserInfo.GetUploader(context)).second);
		assertNull(UserInfo.GetUP(context, "someone else"));
		assertEquals(1, Verify());

		UserInfo.UserLogout(context);

		assertFalse(UserInfo.HaveLogin(context));
		assertNull(UserInfo.GetUP(context, UserInfo.GetUploader(context)));
		assertEquals(0, Verify());
		assertEquals("", UserInfo.GetPublicUP(context).first);
	}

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
