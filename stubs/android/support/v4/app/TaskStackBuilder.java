package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Android Support Library's TaskStackBuilder (not served by any registry here):
 * the calls the app makes, handed on to the framework's android.app.TaskStackBuilder.
 */
public class TaskStackBuilder
{
	private final android.app.TaskStackBuilder m_Builder;

	private TaskStackBuilder(Context context)
	{
		m_Builder = android.app.TaskStackBuilder.create(context);
	}

	public static TaskStackBuilder create(Context context)
	{
		return new TaskStackBuilder(context);
	}

	public TaskStackBuilder addParentStack(Class<?> sourceActivityClass)
	{
		m_Builder.addParentStack(sourceActivityClass);
		return this;
	}

	public TaskStackBuilder addNextIntent(Intent nextIntent)
	{
		m_Builder.addNextIntent(nextIntent);
		return this;
	}
}
