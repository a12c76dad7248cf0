package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the Android Support Library's SwipeRefreshLayout (not served by any registry
 * here): a FrameLayout that calls its listener when its content, scrolled to the top, is pulled
 * down, and shows a framework ProgressBar while refreshing.
 */
public class SwipeRefreshLayout extends FrameLayout
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	private OnRefreshListener m_Listener = null;
	private final ProgressBar m_ProgressBar;
	private float m_fDownY = -1;

	public SwipeRefreshLayout(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_ProgressBar = new ProgressBar(context);
		m_ProgressBar.setVisibility(View.GONE);
		addView(m_ProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		m_Listener = listener;
	}

	public void setColorSchemeResources(int... colorResIds)
	{
		if(colorResIds.length > 0)
		{
			// Only the first colour is used; the support library's spinner cycles through all of
			// them.
			m_ProgressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0])));
		}
	}

	public void setRefreshing(boolean refreshing)
	{
		m_ProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		m_ProgressBar.bringToFront();
	}

	public boolean isRefreshing()
	{
		return m_ProgressBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(!isEnabled() || isRefreshing())
		{
			return false;
		}

		View content = getChildCount() > 1 ? getChildAt(1) : null;

		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_fDownY = (content != null && content.canScrollVertically(-1)) ? -1 : ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Fires mid-drag once the pull passes a quarter of the height; the library fires
				// on release past its trigger distance.
				if(m_fDownY >= 0 && ev.getY() - m_fDownY > getHeight() / 4f)
				{
					m_fDownY = -1;
					setRefreshing(true);
					if(m_Listener != null)
					{
						m_Listener.onRefresh();
					}
				}
				break;
			default:
				m_fDownY = -1;
				break;
		}
		return false;
	}
}
