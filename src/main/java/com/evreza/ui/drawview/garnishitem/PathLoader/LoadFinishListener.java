/*
 * Callback that each loader's LoadFinish calls when a listener is set.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

public abstract class LoadFinishListener {
	public abstract void LoadFinish();
}
