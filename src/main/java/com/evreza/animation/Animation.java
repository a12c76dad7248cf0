/*
 * Plays a view animation on a target view and, for the shine animation, loops it. AnimationShine
 * shows the view, restarts the animation and schedules AnimationShineSusppend after 3400 ms. That
 * runnable hides the view and schedules AnimationShine again after 1000 ms. Set stores the view
 * and type the runnables read and clears mStop, so it must run before the loop. Remove sets mStop
 * and, for shine, drops pending callbacks.
 */
package com.evreza.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.evreza.prinfan.R;
import com.evreza.utility.LogManager;

public class Animation
{	
	Context mContext = null ;
	
	
	/**
	 * Both runnables check this at each step, so a callback that is already queued ends the loop
	 * instead of rescheduling.
	 */
	boolean mStop = false ;

	int mType = 0 ;
	
	static private int Animation_shine_last_time = 3400 ;
	static private int Animation_susppend_last_time = 1000 ;
	
	View mTargetView = null ;

	LogManager LOG = null ;
	String TAG = null ;
	
	public Animation(Context context)
	{
		mContext = context ;
		
		LOG = new LogManager( 0 );
		TAG = Animation.class.getSimpleName() ;
	}
	
	Runnable 	AnimationShine = new Runnable()
	{				
		@Override
		public void run() 
		{
			LOG.i(TAG, "run stop: " + mStop);
			
			if( mStop )
			{
				return ;
			}
			
			// Restores visibility after the suspend phase left alpha at 0.
			mTargetView.setAlpha(1.f);
			
			mTargetView.startAnimation(AnimationUtils.loadAnimation(mContext, mType));
			
			mTargetView.postOnAnimationDelayed(AnimationShineSusppend, Animation_shine_last_time);
		}
	};

	
	Runnable 	AnimationShineSusppend = new Runnable()
	{				
		@Override
		public void run() 
		{
			if( mStop )
			{
				return ;
			}
			
			mTargetView.clearAnimation();
			
			mTargetView.setAlpha(0.f);
		
			mTargetView.postOnAnimationDelayed(AnimationShine, Animation_susppend_last_time);
		}
	};
	
	
	public void Set(View view, int animationType )
	{
		mType = animationType ;
		mTargetView = view ;
		
		mStop = false ;
		
		if( view.getVisibility() != View.VISIBLE )
		{
			view.setVisibility(View.VISIBLE);
		}
		
		LOG.i(TAG, "Set animationType: " + animationType);
		
		android.view.animation.Animation anim =  AnimationUtils.loadAnimation(mContext, mType);
		
		mTargetView.startAnimation(anim);
		
		// Only the shine type loops; any other type plays once.
		if( animationType == R.anim.shine )
		{
			view.postOnAnimation(AnimationShine); 	
		}
	}
	
	
	public boolean IsStop()
	{
		LOG.i(TAG, "IsStop: " + mStop);
		return mStop ;
	}
	
	public void Remove( View view , int iType )
	{
		LOG.i(TAG, "Remove: " + iType);
		
		// Set before callbacks are removed, so a runnable that still runs returns at once.
		mStop = true ;				
		
		if( iType == R.anim.shine )
		{
			view.clearAnimation();
			
			view.removeCallbacks(AnimationShine);
			view.removeCallbacks(AnimationShineSusppend);
			
			// The suspend phase may have left alpha at 0, so it is reset for the next Set.
			view.setAlpha(1.f);
		}
		
		view.setVisibility(View.GONE);
	}
}
