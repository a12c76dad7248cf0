package com.evreza.pringo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the beacon notification: hands the notification's extras on to its parent activity
 * (MainActivity, from the manifest), which reads them with BeaconReciver.CheckBLEBundle.
 */
public class NotificationActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent intent = getParentActivityIntent();
		Bundle bundle = getIntent().getExtras();
		// Without extras the parent starts with nothing to read.
		if(bundle != null)
			intent.putExtras(bundle);

		startActivity(intent);
		// Finished at once, so this screen does not stay in the back stack.
		finish();
	}
}
