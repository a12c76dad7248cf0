/*
 * A runnable entry point rather than a check. It builds MainActivity, idles the main looper so
 * posted work has run, prints the text of each shown, non-empty TextView depth first, then draws
 * the decor view into a bitmap and writes it as a PNG. Native graphics mode makes draw produce
 * real pixels.
 */
package com.evreza.pringo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: builds MainActivity under Robolectric, prints the visible texts of its screen and
 * saves a picture of it to target/main-screen.png. Run with {@code mvn -B test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		PrintTexts(screen);

		// The size is the decor view's laid-out size after setup; a width or height of zero would
		// make createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or the stream fails to open.
		try(FileOutputStream out = new FileOutputStream("target/main-screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/main-screen.png");
	}

	static void PrintTexts(View view)
	{
		// isShown is false if this view or any ancestor is not visible, so a hidden group skips
		// its whole subtree.
		if(!view.isShown())
			return;
		if(view instanceof TextView && ((TextView)view).getText().length() > 0)
			System.out.println(((TextView)view).getText());
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				PrintTexts(((ViewGroup)view).getChildAt(i));
	}
}
