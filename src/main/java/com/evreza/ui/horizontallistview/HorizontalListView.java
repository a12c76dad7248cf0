/*
 * Does all its work in onLayout, driven by one scroll offset. Dragging, flinging and setSelection
 * only change m_iScrollX and request a layout. onLayout clamps the offset, works out the first and
 * last positions in sight from the fixed item width, keeps the children still in range, puts the
 * rest on the recycle list and fetches views for the new positions at either end. Child i always
 * shows adapter position m_iFirstPosition + i, and tap handling relies on this. Adapter changes
 * set m_boDataChanged, so the next layout recycles every child and rebuilds the row.
 */
package com.evreza.ui.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list that lays its items out in a row and scrolls sideways. The items are taken to be as
 * wide as the first one; only those in sight have a view, and views leaving sight are handed
 * back to the adapter for reuse. A tap on an item goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter m_Adapter = null;
	/**
	 * Pixels from the left edge of item 0 to the view's left edge; onLayout clamps it to
	 * 0..GetMaxScrollX().
	 */
	private int m_iScrollX = 0;
	/**
	 * 0 means not measured yet; onLayout then measures position 0 and uses that width for every
	 * item.
	 */
	private int m_iItemWidth = 0;
	/**
	 * Adapter position of child 0.
	 */
	private int m_iFirstPosition = 0;
	private boolean m_boDataChanged = true;
	private final ArrayList<View> m_RecycleViewList = new ArrayList<View>();
	private final Scroller m_Scroller;
	private final GestureDetector m_GestureDetector;

	private final DataSetObserver m_DataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			m_boDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			onChanged();
		}
	};

	private final Runnable m_FlingRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(m_Scroller.computeScrollOffset())
			{
				m_iScrollX = m_Scroller.getCurrX();
				requestLayout();
				// Reposts itself every frame until the scroller finishes; onDown's forceFinished
				// makes computeScrollOffset return false, which ends the chain.
				post(this);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_Scroller = new Scroller(context);
		m_GestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				m_Scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float fDistanceX, float fDistanceY)
			{
				// distanceX is positive when the finger moves left, which raises the offset and
				// brings later items into view.
				m_iScrollX += (int) fDistanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float fVelocityX, float fVelocityY)
			{
				// Velocity is negated because a leftward fling has negative velocity but should
				// scroll toward later items; the bounds keep it within 0..GetMaxScrollX().
				m_Scroller.fling(m_iScrollX, 0, (int) -fVelocityX, 0, 0, GetMaxScrollX(), 0, 0);
				post(m_FlingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				for(int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					// Only x is compared, since every child sits in the same row from the top.
					if(e.getX() >= child.getLeft() && e.getX() < child.getRight())
					{
						int iPosition = m_iFirstPosition + i;
						performItemClick(child, iPosition, m_Adapter.getItemId(iPosition));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter()
	{
		return m_Adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if(m_Adapter != null)
		{
			m_Adapter.unregisterDataSetObserver(m_DataObserver);
		}
		m_Adapter = adapter;
		if(m_Adapter != null)
		{
			m_Adapter.registerDataSetObserver(m_DataObserver);
		}
		m_RecycleViewList.clear();
		m_iScrollX = 0;
		m_iItemWidth = 0;
		// Marks the data changed and requests a layout, because installing an adapter does not
		// notify the observer on its own.
		m_DataObserver.onChanged();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int iPosition)
	{
		// Before the first layout m_iItemWidth is 0, so this scrolls to 0 whatever the position.
		m_iScrollX = iPosition * m_iItemWidth;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return m_GestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private int GetMaxScrollX()
	{
		// For example, 10 items 100 wide in a 400-wide view give 1000 - 400 = 600.
		return m_Adapter == null ? 0 : Math.max(0, m_Adapter.getCount() * m_iItemWidth - getWidth());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if(m_boDataChanged)
		{
			// With no children left, iKeepTo below always falls under iKeepFrom, so the whole
			// visible range is fetched from the adapter again.
			RecycleChildren(0, getChildCount());
			m_boDataChanged = false;
		}
		if(m_Adapter == null || m_Adapter.getCount() == 0)
		{
			return;
		}
		if(m_iItemWidth == 0)
		{
			View first = ObtainView(0, 0);
			// The view for position 0 stays as child 0; Math.max keeps the width at least 1, so
			// the divisions below cannot divide by zero.
			m_iItemWidth = Math.max(1, first.getMeasuredWidth());
			m_iFirstPosition = 0;
		}

		m_iScrollX = Math.max(0, Math.min(m_iScrollX, GetMaxScrollX()));
		int iFirst = m_iScrollX / m_iItemWidth;
		// For example, offset 250, width 400 and item width 100 give iFirst 2 and iLast 6, which
		// counts the partly visible item at the right edge.
		int iLast = Math.min(m_Adapter.getCount() - 1, (m_iScrollX + getWidth()) / m_iItemWidth);

		// keep the views still in sight, recycle the others, add the ones coming in
		int iKeepFrom = Math.max(iFirst, m_iFirstPosition);
		int iKeepTo = Math.min(iLast, m_iFirstPosition + getChildCount() - 1);
		// No overlap with the old children: all are recycled, and iKeepTo = iFirst - 1 makes the
		// second loop fetch iFirst..iLast.
		if(iKeepFrom > iKeepTo)
		{
			RecycleChildren(0, getChildCount());
			iKeepFrom = iFirst;
			iKeepTo = iFirst - 1;
		}
		else
		{
			// The tail is removed before the head, so the child indices of the second call are not
			// yet shifted.
			RecycleChildren(iKeepTo - m_iFirstPosition + 1, getChildCount());
			RecycleChildren(0, iKeepFrom - m_iFirstPosition);
		}
		for(int iPosition = iKeepFrom - 1; iPosition >= iFirst; iPosition--)
		{
			// Inserted at index 0 in falling position order, which keeps the children in rising
			// position order.
			ObtainView(iPosition, 0);
		}
		for(int iPosition = iKeepTo + 1; iPosition <= iLast; iPosition++)
		{
			ObtainView(iPosition, -1);
		}
		m_iFirstPosition = iFirst;

		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int iLeft = (m_iFirstPosition + i) * m_iItemWidth - m_iScrollX;
			child.layout(iLeft, 0, iLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	private View ObtainView(int iPosition, int iIndex)
	{
		// Views are reused oldest first; the adapter may return a different view instead.
		View convertView = m_RecycleViewList.isEmpty() ? null : m_RecycleViewList.remove(0);
		View child = m_Adapter.getView(iPosition, convertView, this);
		LayoutParams params = child.getLayoutParams();
		if(params == null)
		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// The true flag adds the child without requesting another layout while this one is still
		// running.
		addViewInLayout(child, iIndex, params, true);
		// Unspecified width lets the item take its own width; its height is capped at the list's
		// height.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		return child;
	}

	private void RecycleChildren(int iFrom, int iTo)
	{
		// Walks from the end, so each removal leaves the indices still to be visited unchanged.
		for(int i = iTo - 1; i >= iFrom; i--)
		{
			m_RecycleViewList.add(getChildAt(i));
			removeViewInLayout(getChildAt(i));
		}
	}
}
