/*
 * Turns push payloads into a status-bar notification. onXGPReciveMessage takes a JSON string and
 * onFCMReciveMessage takes a key/value map. Both return early when the stored apply-GCM setting is
 * 0, then save any "type" value into the persisted settings. Each then either posts through
 * SendNotification with an optional scaled large icon, or hands a rebuilt field map to GCMphoto
 * when an "icon" value is present. Settings are read from GlobalVariable_OtherSetting on each
 * call, so the class keeps no state of its own.
 */
package com.evreza.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.MainActivity;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_OtherSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNotification
{
	/**
	 * Restores the saved settings on every call, so a changed apply-GCM value takes effect on the
	 * next message; 0 blocks notifications and any other value allows them.
	 */
	static boolean IsGCMNotPermitted(Context context)
	{
		GlobalVariable_OtherSetting mGVOtherSetting;
		mGVOtherSetting = new GlobalVariable_OtherSetting(context);
		mGVOtherSetting.RestoreGlobalVariable();

		if(mGVOtherSetting.GetApplyGCM() == 0)
			return true;
		else
			return false;
	}

	static void SetGCMType(Context context, String strType)
	{
		int iType = -1;
		// Integer.valueOf throws NumberFormatException for text that is not a whole number, and
		// that reaches the caller; a type of "-1" parses but is not saved.
		iType = Integer.valueOf(strType);

		if(iType != -1)
		{
			GlobalVariable_OtherSetting mGVOtherSetting;
			mGVOtherSetting = new GlobalVariable_OtherSetting(context);
			// Restoring first loads the current settings, so only the GCM type changes before they
			// are saved.
			mGVOtherSetting.RestoreGlobalVariable();
			mGVOtherSetting.SetGCMType(iType);
			mGVOtherSetting.SaveGlobalVariableForever();
		}
	}

	public static void onXGPReciveMessage(Context context, String data) throws JSONException
	{
		if(IsGCMNotPermitted(context)) return;
		if(data == null) return;

		JSONObject jRoot = new JSONObject(data);// 取得json物件
		// getJSONObject throws JSONException when the payload has no "data" object; each field
		// inside it is optional and stays an empty string when absent.
		JSONObject json_Data = jRoot.getJSONObject("data");

		String title = "";
		String ticker = "";
		String message = "";
		String image = "";
		String type = "";
		String icon = "";
		String picture = "";

		if(json_Data.has("ticker"))
		{
			ticker = json_Data.getString("ticker");
		}

		if(json_Data.has("title"))
		{
			title = json_Data.getString("title");
		}

		if(json_Data.has("message"))
		{
			message = json_Data.getString("message");
		}

		if(json_Data.has("image"))
		{
			image = json_Data.getString("image");
		}

		if(json_Data.has("type"))
		{
			type = json_Data.getString("type");
		}

		if(json_Data.has("icon"))
		{
			icon = json_Data.getString("icon");
		}

		if(json_Data.has("picture"))
		{
			picture = json_Data.getString("picture");
		}

		// The type is stored before any notification is built, so it is saved even when nothing is
		// posted.
		if(!TextUtils.isEmpty(type))
		{
			SetGCMType(context, type);
		}

		// A non-empty "image" takes precedence over "icon". When the image cannot be decoded or
		// scaled, MakeLargeIcon returns null, nothing is posted, and the icon branch is not tried.
		if(!TextUtils.isEmpty(image))
		{
			Bitmap bmp = MakeLargeIcon(context, image);
			if(bmp != null)
				SendNotification(context, R.drawable.gcm_icon, ticker, title, message, bmp, null);
		}
		else if(!TextUtils.isEmpty(icon))
		{
			GCMphoto mGCMphoto = new GCMphoto(context);
			Map<String, String> map = SetData(ticker, title, message, image, icon, picture);
			mGCMphoto.SendNotificaiton(map);
		}
	}

	public static void onFCMReciveMessage(Context context, Map data)
	{
		if(IsGCMNotPermitted(context)) return;
		if(data == null) return;

		Object object = data.get("ticker");
		String strTicker = object == null ? "" : object.toString();

		object = data.get("title");
		String strTitle = object == null ? "" : object.toString();

		object = data.get("message");
		String strMSG = object == null ? "" : object.toString();

		object = data.get("image");
		String strLargeIcon = object == null ? "" : object.toString();
		// The image is decoded here, before the icon check, so the decode runs even when the icon
		// path below handles the message.
		Bitmap largeIcon = MakeLargeIcon(context, strLargeIcon);

		String strType = null;
		object = data.get("type");
		// A missing "type" leaves strType null and the stored type unchanged.
		if(object != null)
			strType = object.toString();

		if(strType != null)
			SetGCMType(context, strType);

		// HaveIconByUrl hands off to GCMphoto and returns true when an "icon" value is present;
		// only otherwise is the plain notification sent here.
		if(!HaveIconByUrl(context, data, strTicker, strTitle, strMSG))
		{
			SendNotification(context, R.drawable.gcm_icon, strTicker, strTitle, strMSG, largeIcon, null);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected static void SendNotification(Context context, int iSmallIconID, String strTicker, String strTitle, String strMSG, Bitmap largeIcon, Bitmap largePicture)
	{
		// Every notification uses ID 1, so NotificationManager replaces the previous one instead
		// of adding another.
		int iMsgID = 1;
		NotificationManager m_NotificationManager;
		Notification m_Notification = null;

		m_NotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Below Honeycomb this whole body is skipped and nothing is posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Notification.Builder m_Notification_Builder = new Notification.Builder(context);
			Intent intent = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("BUNDLE_MSG_GCM_NOTIFICATIO_CLICKED", true);
			intent.putExtras(bundle);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras, so a tap opens MainActivity with the clicked flag set.
			PendingIntent contentIndent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			m_Notification_Builder.setContentIntent(contentIndent);
			m_Notification_Builder.setPriority(Notification.PRIORITY_HIGH);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				m_Notification_Builder.setVibrate(new long[0]);

			if(largeIcon != null)
				m_Notification_Builder.setLargeIcon(largeIcon);

			if(iSmallIconID != 0)
				m_Notification_Builder.setSmallIcon(iSmallIconID);

			m_Notification_Builder.setTicker(strTicker);
			m_Notification_Builder.setWhen(System.currentTimeMillis());
			m_Notification_Builder.setAutoCancel(true);
			m_Notification_Builder.setContentTitle(strTitle);
			m_Notification_Builder.setContentText(strMSG);

			// With a picture, the expanded view shows it and repeats the message as summary text.
			if(largePicture != null)
				m_Notification_Builder.setStyle(new Notification.BigPictureStyle().bigPicture(largePicture).setSummaryText(strMSG));

			// getNotification is the builder call for versions before Jelly Bean, where build() is
			// not available.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				m_Notification = m_Notification_Builder.getNotification();
			else
				m_Notification = m_Notification_Builder.build();

			m_NotificationManager.notify(iMsgID, m_Notification);
		}
	}

	static Bitmap MakeLargeIcon(Context context, String strLargeIcon)
	{
		Bitmap bmp = null;
		Bitmap bmpScale = null;
		BitmapMonitorResult bmr = null;

		// length() is called directly, so callers must pass a non-null string; both callers pass
		// "" when the field is absent.
		if(strLargeIcon.length() > 0)
		{
			bmr = BitmapMonitor.DecodeImage(strLargeIcon);
			if(bmr.IsSuccess())
				bmpScale = bmr.GetBitmap();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if(bmpScale != null)
			{
				int iIconWidth = 48;
				int iIconHeight = 48;
				Resources res = context.getResources();
				// getDimension returns pixels and replaces the 48 defaults; for example, a 64dp
				// dimension on a density 2.0 screen gives 128.0, cast to 128.
				iIconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
				iIconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

				bmr = BitmapMonitor.CreateScaledBitmap(bmpScale, iIconWidth, iIconHeight, false);
				if(bmr.IsSuccess())
					bmp = bmr.GetBitmap();
			}
		}

		// Returns null when the string is empty, when decoding or scaling fails, or below
		// Honeycomb.
		return bmp;
	}

	static boolean HaveIconByUrl(Context context, Map data, String ticker, String title, String message)
	{
		Object object = data.get("icon");
		String icon = object == null ? "" : object.toString();

		object = data.get("picture");
		String picture = object == null ? "" : object.toString();

		if(!TextUtils.isEmpty(icon))
		{
			GCMphoto mGCMphoto = new GCMphoto(context);
			// The "image" argument is given as an empty string rather than taken from the incoming
			// data.
			Map<String, String> map = SetData(ticker, title, message, "", icon, picture);
			mGCMphoto.SendNotificaiton(map);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Builds the key/value map handed to GCMphoto, using the same keys that the incoming payloads
	 * carry.
	 */
	static Map<String, String> SetData(String ticker, String title, String message, String image, String icon, String picture)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("ticker", ticker);
		map.put("title", title);
		map.put("message", message);
		map.put("image", message);
		map.put("icon", icon);
		map.put("picture", picture);

		return map;
	}
}
