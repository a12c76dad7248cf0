package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the Android Support Library's ContextCompat (not served by any registry here):
 * the permission check, handed on to the framework's Context.
 */
public class ContextCompat
{
	public static int checkSelfPermission(Context context, String permission)
	{
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
