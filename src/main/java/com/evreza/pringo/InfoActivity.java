/*
 * Shows the installed version name in the info text and closes when the back button is pressed.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The app's information: its name and version, with a button back to the main screen.
 */
public class InfoActivity extends Activity
{
	private TextView m_InfoVersionTextView = null;
	private Button m_InfoBackButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		// If the package lookup fails, the version stays "" and the info text still shows, just
		// without a version.
		String strVersion = "";
		try
		{
			strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		m_InfoVersionTextView = (TextView) findViewById(R.id.m_InfoVersionTextView);
		m_InfoVersionTextView.setText(getString(R.string.INFO_VERSION, strVersion));

		m_InfoBackButton = (Button) findViewById(R.id.m_InfoBackButton);
		m_InfoBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishing returns to whichever activity started this screen.
				finish();
			}
		});
	}
}
