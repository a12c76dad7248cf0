package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

import com.evreza.utility.LogManager;

/**
 * Base of the values kept in memory and persisted to preferences: the context, the log, the
 * preference file a subclass opens and the flag telling that a setter ran since the last save.
 */
public abstract class BaseGlobalVariable implements BaseGlobalVariableInterface
{
	/**
	 * Set by the subclass constructor to its own preference file; null until then.
	 */
	protected Context m_Context = null;
	protected SharedPreferences m_fsp = null;
	protected LogManager LOG = null;
	/**
	 * Set by every subclass setter and cleared by Restore and Commit. SaveGlobalVariableForever
	 * writes nothing while it is false.
	 */
	private boolean m_bEdit = false;

	protected BaseGlobalVariable(Context context)
	{
		m_Context = context;
		LOG = new LogManager(0);
	}

	public void SetEdit(boolean bEdit)
	{
		m_bEdit = bEdit;
	}

	public boolean IsEdit()
	{
		return m_bEdit;
	}

	/**
	 * Saving and saving forever are the same for the values that hold no temporary state.
	 */
	@Override
	public void SaveGlobalVariable()
	{
		SaveGlobalVariableForever();
	}

	/**
	 * Writes the edited values; a failed commit is logged, and the edit flag is cleared either way.
	 */
	protected void Commit(SharedPreferences.Editor spe)
	{
		if(!spe.commit())
		{
			LOG.e(getClass().getSimpleName(), "SaveGlobalVariableForever Fail");
		}

		// Cleared even after a failed commit, so the next save writes nothing unless a setter runs
		// again.
		SetEdit(false);
	}

	@Override
	public void ClearGlobalVariable()
	{
		if(m_fsp != null)
		{
			// Empties the file first, so the restore below reads every key's default.
			m_fsp.edit().clear().commit();
		}
		RestoreGlobalVariable();
	}
}
