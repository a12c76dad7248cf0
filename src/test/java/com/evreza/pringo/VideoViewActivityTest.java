/*
 * Plays an ad video to its end in VideoViewActivity against a WebStandIn server on a temporary
 * folder, then checks the text the activity shows while sending and after the answer. setUp writes
 * the server's ads.properties and points WebRequestNew at the server through a system property.
 * tearDown clears that property and stops the server, so each test starts with its own folder and
 * port.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evreza.ui.advideoview.ADVideoView;
import com.evreza.web.WebRequestNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest
{
	private File folder;
	private WebStandIn server;

	@Before
	public void setUp() throws Exception
	{
		folder = Files.createTempDirectory("webstandin").toFile();
		// The only entry written is for id 7; the tests expect 12 points for id 7 and the failure
		// text for id 8, which has no entry.
		Files.write(new File(folder, "ads.properties").toPath(), "7=12\n".getBytes(StandardCharsets.UTF_8));
		server = new WebStandIn(0, folder);
		// The port is read back with GetPort rather than fixed, so the address is built only once
		// the server is running.
		System.setProperty(WebRequestNew.SERVER_ADDRESS_PROPERTY, "http://127.0.0.1:" + server.GetPort());
	}

	@After
	public void tearDown()
	{
		System.clearProperty(WebRequestNew.SERVER_ADDRESS_PROPERTY);
		server.Stop();
	}

	/** Plays ad id to its end, as the player would, and gives the text shown once the server answered. */
	private String WatchToTheEnd(String id) throws InterruptedException
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
				.putExtra("BUNDLE_MSG_AD_VIDEO_PATH", "https://www.printshop.example/files/ad.mp4")
				.putExtra("BUNDLE_MSG_AD_VIDEO_ID", id)
				.putExtra("BUNDLE_MSG_AD_VIDEO_COUNTRY", "886")
				.putExtra("BUNDLE_MSG_AD_VIDEO_WATCH_POINT", "5");
		VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
		ADVideoView video = activity.findViewById(R.id.m_ADVideoView);
		TextView text = activity.findViewById(R.id.m_VideoTextView);

		// Calling the completion listener directly ends playback without playing the file; the
		// text read right after, before any looper run, must be the sending message.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		String sending = text.getText().toString();
		// At most 500 rounds with a 10 ms sleep, about 5 s, each idling the main looper so the
		// answer posted there can change the text; if nothing changes, the sending text is
		// returned and the caller's assertion fails.
		for(int i = 0; i < 500 && text.getText().toString().equals(sending); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(activity.getString(R.string.SENDDINF_AD_POINT), sending);
		return text.getText().toString();
	}

	@Test
	public void watchedVideoShowsThePointsTheServerCredited() throws Exception
	{
		assertEquals("You got: 12 points", WatchToTheEnd("7"));
	}

	@Test
	public void unknownAdOrServerDownShowsTheFailure() throws Exception
	{
		assertEquals("The points could not be sent.", WatchToTheEnd("8"));

		server.Stop();
		// With the server stopped, the same id 7 that earned points above must now give the
		// failure text.
		assertEquals("The points could not be sent.", WatchToTheEnd("7"));
	}
}
