/*
 * Declares restore, save and clear operations for a holder of persisted values.
 */
package com.evreza.trace;

public interface BaseGlobalVariableInterface
{
	public void RestoreGlobalVariable();
	public void SaveGlobalVariableForever();
	public void SaveGlobalVariable();
	public void ClearGlobalVariable();
}
