/*
 * Holds one print job's settings as public mutable fields that callers read and write directly,
 * with no checks on their values.
 */
package com.evreza.printerprotocol;

public class JobInfo {
	
	public int        shJobId;
	public int        iTotal;
	public byte       bFrmt;
	public short      shCopies;
	public long       lSize;
	public byte       bQlty;
	public byte       bType;
	public byte       bMSize;
	public byte       bTxtr;
	public int        iMaskSize;
	public int        iTotalSize;
	public byte       boMaskColor;
	
	public JobInfo() {
		
		shJobId = 0;
		// iTotal is the only field that does not start at zero; it starts at 1.
		iTotal = 1;
		bFrmt = 0;
		shCopies = 0;
		lSize = 0;
		bQlty = 0;
		bType = 0;
		bMSize = 0;
		bTxtr = 0;
		iMaskSize = 0;
		iTotalSize = 0;
		boMaskColor = 0;
		
	}
}
