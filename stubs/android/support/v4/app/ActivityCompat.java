package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the Android Support Library's ActivityCompat (not served by any registry here):
 * the two calls the app makes, handed on to the framework's Activity; before Android 6 the
 * permissions come with the install and nothing is asked.
 */
public class ActivityCompat extends ContextCompat
{
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
	{
		// Below API 23 no onRequestPermissionsResult follows, unlike the library.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			activity.requestPermissions(permissions, requestCode);
		}
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
	}
}
