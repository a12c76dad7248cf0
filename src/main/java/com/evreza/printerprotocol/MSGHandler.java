/*
 * Adds a boolean stop flag to an Android Handler, which callers set through SetStop and read
 * through IsStop.
 */
package com.evreza.printerprotocol;

import android.os.Handler;

public class MSGHandler extends Handler {
	
	public final static String MSG = "MSG";
	/**
	 * Starts false and changes only through SetStop.
	 */
	private boolean m_boStop = false;
	
	public MSGHandler() {
		
		
	}
	
	public void SetStop(boolean boStop) {
		
		m_boStop = boStop;
		
	}
	
	public boolean IsStop() {
		
		return m_boStop;
		
	}
}
