/*
 * Adapts a list of photos to a list or grid, building one view holder per position and loading
 * some thumbnails through a queue that one GetThumbnail task at a time works through.
 * PenddingReflash adds a holder to m_PenddingGroup and starts a task only when none is running.
 * When a task reports back, ThumbnailListener.Next shows the bitmap, records the position, drops
 * the holder from the queue and starts a task for the next holder. SetImageData should run before
 * any task asks for the default picture, and after Stop no holder is queued again.
 */
package com.evreza.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evreza.ui.cacheadapter.PenddingGroup;
import com.evreza.ui.cacheadapter.viewholder.AlbumViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GalleryViewHolder;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class ImageAdapter extends BaseAdapter
{    
	/**
	 * Passed as the PenddingGroup constructor argument when the queue is built.
	 */
	public static final int PENDDING_SIZE        = 40;
	public static final int CATCH_BITMAP_SIZE    = 32;

	static public enum Type
	{
		Album, Gallery, 
	};
	
	Context                             mContext                = null;        
	/**
	 * Queue of holders waiting for a thumbnail; its head is the holder that the current
	 * GetThumbnail task was started with.
	 */
	final PenddingGroup<BaseViewHolder> m_PenddingGroup;
    Type                                mType                   = Type.Gallery;
    boolean                             mStop                   = false;
    Bitmap                              m_bpDefaultErrorPicture = null;
    GetThumbnail                        mGetThumbnail           = null;
    ArrayList<Long>                     mPhotoIdList            = null;        
	/**
	 * Positions reported through ThumbnailListener.Next; getView sends these back to the queue
	 * instead of calling SetImageView.
	 */
	ArrayList<Integer>                  mErrorThumbnailList     = null; 
    
    private LayoutInflater mInflater;
    
    public ImageAdapter(Context context, Type type)
    {
    	mContext    = context;
    	mType       = type;
        mInflater   = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        m_PenddingGroup = new PenddingGroup<BaseViewHolder>(PENDDING_SIZE);
        
        mPhotoIdList        = new ArrayList<Long>();      
        mErrorThumbnailList = new ArrayList<Integer>(); 
    }
    
	/**
	 * Decodes the raw resource into the fallback bitmap, then appends the ids, so a second call
	 * adds to the earlier ids rather than replacing them.
	 */
	public void SetImageData(ArrayList<Long> photoIdList, int defautlPhotoId)
	{
		// Set default picture.
        InputStream is                      = mContext.getResources().openRawResource(defautlPhotoId);
        m_bpDefaultErrorPicture             = BitmapFactory.decodeStream(is);
        
        for(long id : photoIdList) {
        	mPhotoIdList.add((Long) id);
        }
	}
    
	public void ClearCache()
	{
		m_PenddingGroup.ClearPendding();
	}
	
	/**
	 * mStop is set first so PenddingReflash queues nothing new; the running task is then stopped
	 * and cancelled, and cancel(true) may interrupt its thread.
	 */
	public void Stop()
    {      
    	mStop = true;
    	
    	if(mGetThumbnail != null)
    	{
    		mGetThumbnail.Stop();
			mGetThumbnail.cancel(true);
    	}
    	
    	mGetThumbnail = null;
    }     
	
    public abstract long GetPhotoID(int position);       
    
    public abstract void SetImageView(BaseViewHolder baseViewHolder);

    public abstract void SetItem(BaseViewHolder baseViewHolder);

    public abstract View SetHodler(LayoutInflater mInflater, BaseViewHolder baseViewHolder);
    
    public abstract int SetTotalCount();    
    
    /**
     * The row count comes only from the subclass, through SetTotalCount.
     */
    public int getCount()
    {
    	return SetTotalCount();
    }

    /**
     * Both item and id are just the position, so callers map positions to photos through
     * GetPhotoID.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {             	
    	BaseViewHolder baseViewHolder = null;
       	
    	if(mType == Type.Album)
        {
    		baseViewHolder = new AlbumViewHolder();
        }
        else
        {
        	baseViewHolder = new GalleryViewHolder();
        }
    	
        // Only a newly inflated view keeps the holder built above; a recycled view brings back the
        // holder stored in its tag, and the new one is dropped.
        if (convertView == null)
        {                  	
        	convertView = SetHodler(mInflater, baseViewHolder);
        	convertView.setTag( baseViewHolder );
        }
        else 
        {
        	baseViewHolder = (BaseViewHolder)convertView.getTag();
        }

        // A recycled holder may still carry an earlier position, so its id is reset before SetItem
        // and the thumbnail code read it.
        baseViewHolder.m_iID = position;	// Keep my location.
        SetItem(baseViewHolder);        
		        
        if(HaveErrorPhoto(position))
        {
        	// Have error thumbnail when, show default picture and add operation.
        	PenddingReflash(baseViewHolder);
        }
        else
        {
        	SetImageView(baseViewHolder);
        } 

        return convertView;
    }   
    
    boolean HaveErrorPhoto(int id)
    {
    	// The int is boxed to an Integer and the list is scanned linearly.
    	return mErrorThumbnailList.contains(id);
    }
    
    void ErrorPhotoAdd(int id)
    {
    	if(!HaveErrorPhoto(id))
    	{
    		mErrorThumbnailList.add(id);
    	}
    }
    
    public void PenddingReflash(BaseViewHolder baseViewHolder)
    {
		if(mStop != true)
		{
			m_PenddingGroup.AddPendding(baseViewHolder);

			// A running task reaches later entries through Next, so a second task starts only when
			// none exists or the last has finished; this keeps tasks from running side by side.
			if(mGetThumbnail == null || mGetThumbnail.getStatus() == AsyncTask.Status.FINISHED)
			{
				Check(m_PenddingGroup.GetFirstPenddingViewHolder());
			}
		}
    } 
        
    /**
     * Each call makes a new task, because an AsyncTask can be executed only once.
     */
    void Check(BaseViewHolder baseViewHolder)
    {                   
        mGetThumbnail = new GetThumbnail(mContext, new ThumbnailListener());
        mGetThumbnail.execute(baseViewHolder);             
    }
    
    class ThumbnailListener implements GetThumbnail.IThumbnailCheck
    {        
		@Override
		public void Next(BaseViewHolder baseViewHolder, Bitmap bmpDownLoadThumbnail) 
		{
			baseViewHolder.m_HolderImageView.setImageBitmap( bmpDownLoadThumbnail );
			
			// The position is recorded only once, e.g. two Next calls for position 5 leave a
			// single entry 5.
			ErrorPhotoAdd(baseViewHolder.m_iID);
			m_PenddingGroup.RemoveFirstPenddingViewHolder();
			
			// The next task is chained from inside the callback, so the queue drains one holder at
			// a time until it is empty.
			if(m_PenddingGroup.HavePendding())
			{
				Check(m_PenddingGroup.GetFirstPenddingViewHolder());
			}
		}

		@Override
		public Bitmap GetDefaultPhoto() 
		{
			return m_bpDefaultErrorPicture;
		}

		@Override
		public long GetPhotoId(int position) 
		{
			return GetPhotoID(position);
		}		        	            	 
    }
}
