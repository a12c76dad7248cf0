package com.evreza.libactivity;

import android.app.Activity;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.pringo.R;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.horizontallistview.HorizontalListView;
import java.util.ArrayList;

public class PictureEditActivity extends Activity 
{
	//----------------------------------------------------------------------------------------------------
	// Objects
	//----------------------------------------------------------------------------------------------------
	int m_iFilterCount = 0;
	
	/**
	 * The item width and height must be set before the first call. Otherwise the caption height is
	 * computed from zeros and stays 0 on later calls.
	 */
	int m_iFilterItemSizeWidth 		= 0;
	int m_iFilterItemSizeHeight 	= 0;
	int m_iFilterItemNameSizeHeight	= 0;
	
	//----------------------------------------------------------------------------------------------------
	// UI Objects
	//----------------------------------------------------------------------------------------------------
	HorizontalListView				m_FilterHorizontalListView	= null;

	/**
	 * Entries are created here and then filled in place by index, so the list holds 36 entries in
	 * display order.
	 */
	ArrayList<FilterColorValue> 	m_FilterColorValueList 		= null;
	FilterAdapter 					m_FilterAdapter 			= null;

    //----------------------------------------------------------------------------------------------------
	// Methods
	//----------------------------------------------------------------------------------------------------
	/** 
	 * Fill the filter list with the built-in filter names and types,
	 * then size the filter list view and bind its adapter
	 */
	void FakeLoadFilterFromSDCard()
	{
		// This count must equal the number of name and type assignments below: one entry for no
		// filter, then 35 named filters. Each assignment uses get() by index, so a count lower
		// than the assignments throws IndexOutOfBoundsException. A higher count leaves entries
		// with the default name and type from FilterColorValue.
		m_iFilterCount = 36;
		
		// The list is built only on the first call, and the caption height is computed inside this
		// block. If the item sizes change afterwards, a later call resizes the list view with the
		// new item height but keeps the old caption height.
		if(m_FilterColorValueList == null)
		{
			m_FilterColorValueList = new ArrayList<FilterColorValue>();
			
			for(int i=0; i<m_iFilterCount; i++)
				m_FilterColorValueList.add(new FilterColorValue());
			
			// The name block and the type block below each walk the same indices from 0. Entry i
			// gets the i-th name and the i-th type, so inserting, removing or reordering a filter
			// must be done at the same position in both blocks.
			int iArrayIndex = 0;
			
			// first entry (no filter) has no name resource
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = -1;
			
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DREAM;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_PINK;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DEW;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BLOOM;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_MORNING;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_MODEL;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_NIGHT;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_NEPTUNE;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DAWN;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_FOREST;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BABY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_JOYFUL;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_FOOD;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_FOG;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_HAPPY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_STRONG;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BRIGHT;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_WARM;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SHY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_CANDY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DARK;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_FAIRY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SMILE;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_GREEN;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_WORN;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_LIGHT;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BEIGE;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SUNSET;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_STAR;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BLUSH;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_LOVE;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SNOW;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DUSK;
			
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SEPIA;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_RANDW;
						
			// The index is rewound so the type block pairs with the name block, entry by entry.
			iArrayIndex = 0;
			// Index 0 is the no-filter entry. It pairs with the name of -1 set above.
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_NON;
			
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_28;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_29;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_30;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_31;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_32;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_33;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_34;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_35;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_36;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_37;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_38;
			
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP1;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP2;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP3;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP4;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP5;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP6;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP7;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP8;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP9;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP10;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP11;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP12;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP13;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP14;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP15;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP16;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP17;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP18;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP19;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP20;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP21;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP22;
			
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_OLD1;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_GRAY1;
			
			// The caption height is one seventh of the larger item side. For example, a 140 wide
			// by 100 high item gives 140 / 7 = 20, and a 100 by 140 item also gives 20. Integer
			// division truncates, so sides under 7 give a caption height of 0.
			m_iFilterItemNameSizeHeight = m_iFilterItemSizeHeight / 7;
			
			if(m_iFilterItemSizeHeight < m_iFilterItemSizeWidth)
				m_iFilterItemNameSizeHeight = m_iFilterItemSizeWidth / 7;
		}
		
		// The list view is made exactly one item high plus its caption, for example 100 + 20 =
		// 120. This runs on every call. It needs the list view and its layout params to be
		// non-null, or it throws NullPointerException.
		m_FilterHorizontalListView.getLayoutParams().height = (m_iFilterItemSizeHeight + m_iFilterItemNameSizeHeight);
		
		// Both binding and notification run on every call, so the view reflects the list even when
		// the list was already built. The adapter must be non-null before the first call.
		m_FilterHorizontalListView.setAdapter(m_FilterAdapter);
		m_FilterAdapter.notifyDataSetChanged();
	}
}
