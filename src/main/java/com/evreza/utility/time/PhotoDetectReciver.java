/*
 * Receives a broadcast whose data URI points to a new image, looks up the image's file path, and
 * posts a notification if SchedualCheck.IsNewCameraPhotoDueTime allows it. Tapping the
 * notification opens MainActivity with the path in the "BUNDLE_MSG_NEW_PHOTO_PATH" extra. The
 * static helpers read that extra back, pass it on to another activity, or wrap it with album
 * details. That one extra key links the notification, the launched screen and the screens after
 * it.
 */
package com.evreza.utility.time;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.pringo.MainActivity;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.utility.LogManager;
import com.evreza.utility.MediaUtil;

public class PhotoDetectReciver extends BroadcastReceiver
{
	/**
	 * A fixed id means each new-photo notification replaces the previous one instead of adding
	 * another.
	 */
	private static final int notifyID = 2;
	
    GlobalVariable_OtherSetting otherInfo = null;
    
    boolean bFake = false;
    
    LogManager LOG = null;
    String TAG = PhotoDetectReciver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	LOG = new LogManager(0);
    	
        // Without write-storage permission, the broadcast is dropped silently: nothing is queried
        // or logged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
	        // A null cursor, a URI with no rows or a missing "_data" column means the broadcast
	        // is ignored.
	        Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
	        if (cursor == null)
	        	return;
	        int dataIndex = cursor.getColumnIndex("_data");
	        if (!cursor.moveToFirst() || dataIndex < 0)
	        {
	        	cursor.close();
	        	return;
	        }
	        // The path is read before the cursor is closed; with no matching row or column, the
	        // method returned above.
	        String image_path = cursor.getString(dataIndex);//取得在手機上的路徑
	        cursor.close();
	        {        	
		        LOG.i(TAG, "new photo: " + image_path);
		        
				//在符合規定的時間後若有拍照通知符Pringo頁面做相片的篩選
				if(SchedualCheck.IsNewCameraPhotoDueTime(context))
				{
					 // When the check returns true it also stores today's date. Later photos
					 // inside the window therefore return false and post no notification.
					 showNotification(context, R.drawable.gcm_icon, context.getString(R.string.NEW_PHOTO_TITLE), context.getString(R.string.NEW_PHOTO_MSG), image_path);
				}
	        }
        }
    }
    
    public void showNotification(Context context, int icon, String title, String msg, String strPhotoPath)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("BUNDLE_MSG_NEW_PHOTO_PATH", strPhotoPath);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing matching
        // PendingIntent, so a tap opens with the most recent path.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // If decoding fails, the notification is still posted as plain text; the big-picture style
        // below is only added on success.
        BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(strPhotoPath, true);
        
        Notification.Builder builder = new Notification.Builder(context);
        
        builder.setSmallIcon(icon)//设置通知图标
               .setContentTitle(title)//设置通知标题
               .setContentText(msg)//设置通知内容
               .setAutoCancel(true)
               .setContentIntent(contentIntent);
        
        LOG.i(TAG, "new photo: " + bmr.GetResult());
        if(bmr.IsSuccess())
        	builder.setStyle(new Notification.BigPictureStyle().bigPicture(bmr.GetBitmap()).setSummaryText(msg));
               
        Notification notification = builder.build();
        
        notificationManager.notify(notifyID, notification);
    }
    
    /**
     * Returns null for a null intent, a missing extra or an empty string, so callers need only one
     * null check.
     */
    public static String PhotoDetectGetBundle(Intent intent)
    {
    	String strNewPhotoPath = null;
    	if(intent == null)
    	{
    		strNewPhotoPath = null;
    	}
    	else
    	{
    		strNewPhotoPath = 
    			intent.getStringExtra("BUNDLE_MSG_NEW_PHOTO_PATH");
    		
    		if(strNewPhotoPath == null || strNewPhotoPath.isEmpty())
    			strNewPhotoPath = null;
    	}
    	
    	return strNewPhotoPath;
    }
    
    /**
     * REQUEST_NEW_PHOTO_DETECT identifies this flow in the caller's onActivityResult.
     */
    public static void ToNewPhotoDetectFlow(Activity activity, Class<?> classActivity, String strNewPhotoPath)
    {
        Intent intent = new Intent(activity, classActivity);
        // Uses the same extra key as the notification, so the target activity can read it with
        // PhotoDetectGetBundle.
        intent.putExtra("BUNDLE_MSG_NEW_PHOTO_PATH", strNewPhotoPath);
        activity.startActivityForResult(intent, JumpInfo.REQUEST_NEW_PHOTO_DETECT);
    }
    
    /**
     * The path must contain at least one '/'. The album name is the last directory:
     * "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera" and then "Camera". The returned
     * intent has no target set, so the caller must add one.
     */
    public static Intent ToNewPhotoDetectAlbum(Context context, String strNewPhotoPath)
    {
    	Intent intent = new Intent();
    	
        String strAlbumName = strNewPhotoPath.substring(0, strNewPhotoPath.lastIndexOf("/"));
        strAlbumName = strAlbumName.substring(strAlbumName.lastIndexOf("/") + 1);
        String strAlbumID   = MediaUtil.GetAlbumID(context, strNewPhotoPath);
        
        intent.putExtra("BUNDLE_MSG_ALBUM_NAME", strAlbumName);
        intent.putExtra("BUNDLE_MSG_ALBUM_ID", strAlbumID);
        intent.putExtra("BUNDLE_MSG_NEW_PHOTO_PATH", strNewPhotoPath);
        
		return intent;
    }
}
