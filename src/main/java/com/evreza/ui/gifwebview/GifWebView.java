package com.evreza.ui.gifwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that plays an animation page from the assets (ANIM_PRINGO, HINT_PRINGO); its
 * callers set it up and load the page.
 */
public class GifWebView extends WebView
{
	public GifWebView(Context context, AttributeSet attrs)
	{
		// Only the two-argument constructor exists, the one layout inflation calls.
		super(context, attrs);
	}
}
