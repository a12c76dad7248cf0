/*
 * GetHandleTop picks the handle's top from the open flag and the offset. onMeasure gives the
 * content all the height below that, and onLayout stacks the two. The handle's touch listener
 * turns drags and taps into SetTopOffset or close, and each of these changes the flag and the
 * content's visibility and then asks for a new layout.
 */
package com.evreza.ui.dragslidingdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A drawer rising from the bottom, declared like the framework's SlidingDrawer with
 * android:handle and android:content. Closed, only the handle shows at the bottom; open, the
 * handle stands at the top offset with the content below it. A tap on the handle opens or
 * closes it, dragging the handle moves it.
 */
public class DragSlidingDrawer extends ViewGroup
{
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int m_iHandleID;
	private final int m_iContentID;
	private View m_Handle = null;
	private View m_Content = null;
	private boolean m_boOpened = false;
	private int m_iTopOffset = 0;

	public DragSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The ids come from attributes in the android namespace; an absent one reads as 0.
		m_iHandleID = attrs.getAttributeResourceValue(ANDROID_NS, "handle", 0);
		m_iContentID = attrs.getAttributeResourceValue(ANDROID_NS, "content", 0);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		m_Handle = findViewById(m_iHandleID);
		m_Content = findViewById(m_iContentID);
		// Hiding the content with m_boOpened false means GetHandleTop puts the handle at the
		// bottom.
		m_Content.setVisibility(View.GONE);

		final int iTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		m_Handle.setOnTouchListener(new OnTouchListener()
		{
			float m_fDownY = 0;
			int m_iDownTop = 0;
			boolean m_boDrag = false;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float fDY = event.getRawY() - m_fDownY;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						m_fDownY = event.getRawY();
						m_iDownTop = m_Handle.getTop();
						m_boDrag = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// Once past the touch slop, the gesture stays a drag to its end. The new
						// offset is the handle's top at the down plus the finger's travel: top 800
						// moved up 300 gives 500, which also opens the drawer.
						if(m_boDrag || Math.abs(fDY) > iTouchSlop)
						{
							m_boDrag = true;
							SetTopOffset((int) (m_iDownTop + fDY));
						}
						break;
					case MotionEvent.ACTION_UP:
						if(!m_boDrag)
						{
							// A tap closes an open drawer, or opens a closed one at the last
							// offset, which is 0 on the first tap.
							if(m_boOpened)
								close();
							else
								SetTopOffset(m_iTopOffset);
						}
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Opens the drawer with the handle's top at the offset.
	 */
	public void SetTopOffset(int iTopOffset)
	{
		m_iTopOffset = iTopOffset;
		m_boOpened = true;
		m_Content.setVisibility(View.VISIBLE);
		requestLayout();
	}

	public boolean isOpened()
	{
		return m_boOpened;
	}

	public View getHandle()
	{
		return m_Handle;
	}

	public void close()
	{
		m_boOpened = false;
		m_Content.setVisibility(View.GONE);
		requestLayout();
	}

	public void animateClose()
	{
		// Resetting the translation before close makes the next open show the content in place.
		m_Content.animate().translationY(m_Content.getHeight()).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				m_Content.setTranslationY(0);
				close();
			}
		});
	}

	private int GetHandleTop(int iHeight)
	{
		// When open, the offset is clamped so the whole handle stays inside: with height 1000 and
		// handle 100, 950 becomes 900 and -50 becomes 0.
		int iBottomTop = iHeight - m_Handle.getMeasuredHeight();
		return m_boOpened ? Math.max(0, Math.min(m_iTopOffset, iBottomTop)) : iBottomTop;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int iWidth = MeasureSpec.getSize(widthMeasureSpec);
		int iHeight = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(m_Handle, widthMeasureSpec, heightMeasureSpec);
		// When closed, this height is 0, since the handle then sits at the bottom.
		m_Content.measure(MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(iHeight - m_Handle.getMeasuredHeight() - GetHandleTop(iHeight), MeasureSpec.EXACTLY));
		setMeasuredDimension(iWidth, iHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int iHandleTop = GetHandleTop(bottom - top);
		m_Handle.layout(0, iHandleTop, m_Handle.getMeasuredWidth(), iHandleTop + m_Handle.getMeasuredHeight());
		// This reads the handle's bottom just set above, so the handle must be laid out first.
		m_Content.layout(0, m_Handle.getBottom(), m_Content.getMeasuredWidth(), m_Handle.getBottom() + m_Content.getMeasuredHeight());
	}
}
