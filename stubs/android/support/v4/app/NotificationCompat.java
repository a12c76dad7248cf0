package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the Android Support Library's NotificationCompat (not served by any registry
 * here): the builder calls the app makes, handed on to the framework's Notification.Builder.
 */
public class NotificationCompat
{
	public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

	public static class Builder
	{
		private final Notification.Builder m_Builder;

		public Builder(Context context)
		{
			m_Builder = new Notification.Builder(context);
		}

		public Builder(Context context, String channelId)
		{
			// channels exist from API 26 on
			m_Builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon)
		{
			m_Builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title)
		{
			m_Builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			m_Builder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			m_Builder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			m_Builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setPriority(int priority)
		{
			m_Builder.setPriority(priority);
			return this;
		}

		public Builder setVibrate(long[] pattern)
		{
			m_Builder.setVibrate(pattern);
			return this;
		}

		public Notification build()
		{
			return m_Builder.build();
		}
	}
}
