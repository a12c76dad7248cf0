/*
 * Tracks and requests Android runtime permissions keyed by small integer request codes, which
 * GetPermission maps to manifest permission strings. Static helpers check or request a single
 * permission, while an instance keeps remembered ask states for camera and storage, a busy flag
 * and a list of permissions still missing. RequestList sets the busy flag and asks for every
 * missing permission at once, first showing an explanation dialog when the system says phone-state
 * rationale should be shown. The busy flag stays set once a request is sent, so callers must call
 * SetRequestState(false) before RequestList can ask again. CheckAskedState replays a remembered
 * answer to an IState listener.
 */
package com.evreza.utility.permissionRequest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;

public class PermissionAsk {
	/**
	 * Busy flag; while true, RequestList returns true at once without asking again.
	 */
	boolean IsRequesting = false;
	
	/**
	 * Ask states run 1, 2 and 3 for not asked, denied and granted.
	 */
	public final static int ask_not_yet = 1;
	public final static int asked_denied = ask_not_yet+1;
	public final static int asked_grant = ask_not_yet+2;
	
	public final static int WRITE_EXTERNAL_STORAGE = 1;
	public final static int ACCESS_FINE_LOCATION = 2;
	public final static int CAMERA = 3;
	public final static int READ_PHONE_STATE = 4;
	
	/**
	 * Codes from here up are not single permissions; CAMERA_CLICK, which is 6, stands for camera
	 * plus storage together.
	 */
	public final static int PAGE_START = READ_PHONE_STATE+1;
	
	// method
	public final static int CAMERA_CLICK = PAGE_START+1;
	
	/**
	 * Plain holder for the caller's current request code; nothing else in this class reads it.
	 */
	int mRequestCode = 0;
	
	int bCameraState = ask_not_yet;
	int bSDcardState = ask_not_yet;
	
	ArrayList<String> notGrantedPermissionList = null;
	
	public PermissionAsk() {
		notGrantedPermissionList = new ArrayList<String>();
	}
	/**
	 * Codes other than storage, camera and CAMERA_CLICK are ignored, so location and phone-state
	 * answers are not remembered.
	 */
	public void SetAskState(int nRequestCode, int nState) {
		switch(nRequestCode) {
		case WRITE_EXTERNAL_STORAGE:
			bSDcardState = nState;
			break;
		case CAMERA:
			bCameraState = nState;
			break;
		case CAMERA_CLICK:
			bCameraState = nState;
			bSDcardState = nState;
			break;			
		}

	}
	/**
	 * Returns true only after calling the listener with a remembered answer; false means nothing
	 * is stored and the caller should still ask.
	 */
	public boolean CheckAskedState(int nRequestCode, IState listener) {
		switch(nRequestCode) {
		case WRITE_EXTERNAL_STORAGE:
			if(bSDcardState==asked_grant) {
				listener.AskStateGrant(nRequestCode);
				return true;
			}
			else if(bSDcardState==asked_denied) {
				listener.AskStateDenied(nRequestCode);
				return true;
			}
			break;
		case CAMERA:
			if(bCameraState==asked_grant) {
				listener.AskStateGrant(nRequestCode);
				return true;
			}
			else if(bCameraState==asked_denied) {
				listener.AskStateDenied(nRequestCode);
				return true;
			}
			break;
		case CAMERA_CLICK:
			// When neither permission has been asked yet, fall through and return false.
			if(bCameraState==ask_not_yet && bSDcardState==ask_not_yet){
				break;
			}
			// Any denied state wins; otherwise grant is reported, so camera granted with storage
			// not yet asked still counts as granted.
			if(bCameraState==asked_denied || bSDcardState==asked_denied) {
				listener.AskStateDenied(nRequestCode);
				return true;
			} else {
				listener.AskStateGrant(nRequestCode);
				return true;
			}
		}			
		return false;
	}
	public static boolean IsGranted(Context context, int nRequestCode) {
		return ContextCompat.checkSelfPermission(context,
				GetPermission(nRequestCode)) == PackageManager.PERMISSION_GRANTED;
	}
	public static boolean Request(Activity context, int nRequestCode) {
		// Below Android M permissions are granted at install, so this returns false there. True
		// means a system request was sent and the answer arrives in the activity's permission
		// result callback under nRequestCode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean bisHavePermission = ContextCompat.checkSelfPermission(context,
					GetPermission(nRequestCode)) == PackageManager.PERMISSION_GRANTED;
			if (!bisHavePermission) {
				ActivityCompat.requestPermissions(context,
						new String[] {GetPermission(nRequestCode)},
						nRequestCode);
				return true;
			}
		}
			
		return false;
	}
	public static void ShowExplanationDialog(final Context context, final IShowExplain listener) {
		String message = listener.getMessage( );
					
		// The dialog is not cancelable, so only OK closes it and runs explainClose.
		ContextThemeWrapper ctw = new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);		 
		new AlertDialog.Builder(ctw).setMessage(message).setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(listener != null) { listener.explainClose(); }
			}
        }).create().show();	
	}
	
	public static String GetPermission(int nRequestCode) {
		switch(nRequestCode) {
		case WRITE_EXTERNAL_STORAGE:
			return Manifest.permission.WRITE_EXTERNAL_STORAGE;
		case ACCESS_FINE_LOCATION:
			return Manifest.permission.ACCESS_FINE_LOCATION;
		case CAMERA:
			return Manifest.permission.CAMERA;
		case READ_PHONE_STATE:
			return Manifest.permission.READ_PHONE_STATE;
			}
		return "";	
	}
	public void SetRequestState(boolean bReq) {
		IsRequesting = bReq;
	}
	public boolean RequestList(final Activity context, final int requestCode, final String message, Integer... requestList) {
		if (IsRequesting) { return true; }
		
		IsRequesting = true;
		// The list is reused on every call and cleared so earlier results do not carry over.
		notGrantedPermissionList.clear();
		for(int nReq : requestList) {
			String strReq = PermissionAsk.GetPermission(nReq);			
			boolean bisHavePermission = ContextCompat.checkSelfPermission(context,
					strReq) == PackageManager.PERMISSION_GRANTED;
			if(!bisHavePermission) notGrantedPermissionList.add(strReq);			
		}
		
		if(notGrantedPermissionList.size() > 0) {
			// Only phone-state rationale triggers the explanation; the request waits until OK, and
			// reads notGrantedPermissionList at that moment.
			if(notGrantedPermissionList.contains(PermissionAsk.GetPermission(READ_PHONE_STATE))
					&& ActivityCompat.shouldShowRequestPermissionRationale(context, PermissionAsk.GetPermission(READ_PHONE_STATE))) {
				PermissionAsk.ShowExplanationDialog(context, new PermissionAsk.IShowExplain() {
					@Override
					public String getMessage() {
						return message;
					}
					@Override
					public void explainClose() {
						ActivityCompat.requestPermissions(context,
								notGrantedPermissionList.toArray(new String[notGrantedPermissionList.size()]),
								requestCode);
					}
				});
			} else {
				ActivityCompat.requestPermissions(context,
						notGrantedPermissionList.toArray(new String[notGrantedPermissionList.size()]),
						requestCode);
			}
			// True means a request is pending and IsRequesting stays set.
			return true;
		}
		
		// Everything is already granted, so the busy flag is cleared and nothing is asked.
		IsRequesting = false;
		return false;
	}
	public void SetNowRequestCheck(int nRequest) {
		mRequestCode = nRequest;
	}
	public int GetNowRequestCheck() {
		return mRequestCode;
	}
	/**
	 * Receives the request code that was passed to CheckAskedState.
	 */
	public interface IState{
		public void AskStateGrant(int nResult);
		public void AskStateDenied(int nResult);	
	}
	/**
	 * Supplies the dialog text and is called when OK closes the dialog.
	 */
	public interface IShowExplain {
		public String getMessage();
		public void explainClose();
	}
}
