/*
 * Turns error enums from the download, install and upload code into text to show the user. Each
 * method switches on the value and either looks up a string resource through the given Context or
 * returns a fixed code label. The methods share no state and can be called in any order. Each
 * needs a non-null enum, since switching on null throws a NullPointerException.
 */
package com.evreza.errorstring;

import android.content.Context;

import com.evreza.multiupload.WEB_UPLOAD_ERROR;
import com.evreza.prinfan.R;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

public class HitiErrorString
{
    /**
     * retString starts as null and the default branch leaves it alone, so any value without a case
     * returns null, not an empty string.
     */
    public static String WebDownloadErrorToString(Context context , WEB_DOWNLOAD_ERROR lastError)
    {
        String retString = null;

        switch(lastError)
        {
            case NON:
                retString =  context.getString(R.string.WEB_DOWNLOAD_ERROR_PATH);
                break;
            case ERROR_OPEN_CONNECTION:
                retString =  context.getString(R.string.WEB_DOWNLOAD_ERROR_OPEN_CONNECTION);
                break;
            case ERROR_SOCKET_CONNECTTION:
                retString =  context.getString(R.string.WEB_DOWNLOAD_ERROR_SOCKET_CONNECTTION);
                break;
            case ERROR_GET_FILE:
                retString =  context.getString(R.string.WEB_DOWNLOAD_ERROR_GET_FILE);
                break;
            case ERROR_SAVE_FILE:
                retString =  context.getString(R.string.WEB_DOWNLOAD_ERROR_SAVE_FILE);
                break;
            case ERROR_UNKNOWN:
                retString =  context.getString(R.string.WEB_DOWNLOAD_ERROR_UNKNOWN);
                break;
            default:
                break;
        }

        return retString;
    }

    public static String DownloadFrameInstallErrorToString(Context context , ZIP_AND_COPY_INSTALLER_ERROR lastError)
    {
        // Starts as an empty string, so an install error with no matching case returns "" rather
        // than null.
        String retString = "";

        switch (lastError)
        {
            // Only the unzip failure gets localized text; the other cases return a bare code label
            // such as "(code:402)" with no message.
            case ERROR_UNZIP:
                retString = context.getString(R.string.DOWNLOAD_FRAME_ERROR_401);
                break;
            case ERROR_COPY_FILE_CONFIG_XML_NOT_FOUND_PATH:
                retString = "(code:402)";
                break;
            case ERROR_COPY_FILE_CONFIG_XML_PARSE_FAIL:
                retString = "(code:403)";
                break;
            case ERROR_COPY_FILE_RESPONSE_BACK_FAIL:
                retString = "(code:404)";
                break;
            case ERROR_USER_INVALID:
                retString = "(code:405)";
                break;
            case ERROR_COPY_FILE_RESPONSE_SERVER_REJECT:
                retString = "(code:406)";
                break;
        }

        return retString;
    }

    public static String WebUploadErrorToString(Context context , WEB_UPLOAD_ERROR errorCode)
    {
        // Any value other than UPLOAD_INTERNET_FAIL falls through the switch and yields an empty
        // string.
        String retString = "";

        switch (errorCode)
        {
            case UPLOAD_INTERNET_FAIL:
                retString = context.getString(R.string.UPLOAD_INTERNET_FAIL);
                break;
        }

        return retString;
    }

}
