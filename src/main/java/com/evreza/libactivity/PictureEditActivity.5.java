package com.evreza.libactivity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.LogManager;
import java.util.ArrayList;
import java.util.Hashtable;

public class PictureEditActivity extends Activity
{
	LogManager LOG;
	
	float m_ViewScale = 0f;
	
	DrawView m_EditDrawView = null;

    /**
     * Joins the non-empty business card fields into one text, one per line, in a fixed order:
     * name, telephone, mobile, email, website, company, title, misc. Null and empty fields are
     * skipped. Each kept field ends with "\n", so the result is "" when all fields are empty,
     * otherwise it ends in a newline.
     */
    String MakeBusinessCardInfoString(Bundle dataBundle)
    {
        String outputString = "";

        String strTemp = dataBundle.getString("BUNDLE_MSG_BCI_NAME");

        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_TELEPHONE");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_EMAIL");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_WEBSITE");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";


        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_COMPANY");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_TITLE");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_MISC");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        return outputString;
    }

    /**
     * Builds the business card text into a QR garnish placed at the bundle's QR position. Returns
     * the result of InitQRCodeGarnishItem, or -1 when there is no text, no matrix, or an
     * exception.
     */
    int CreateBCIQRCordGarnishItem( Bundle garnishBundle, GarnishItem garnishItem )
    {
        QRCodeWriter Writer = new QRCodeWriter();

        try
        {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();

            String bcInfoString = MakeBusinessCardInfoString( garnishBundle );

            // With no non-empty field there is nothing to encode, so -1 is returned before the
            // writer is called.
            if( bcInfoString.length() <= 0 )
            {
                return -1;
            }

            // UTF-8 is set explicitly because names and addresses may hold characters outside the
            // writer's default encoding.
            hints.put( EncodeHintType.CHARACTER_SET, "UTF-8" );

            // A 1x1 size is requested so the matrix comes back at its natural module size. Width
            // and height for the drawn item are passed separately below.
            BitMatrix cBitMatrix = Writer.encode( bcInfoString, BarcodeFormat.QR_CODE, 1, 1, hints );

            if ( cBitMatrix == null )
            {
                return -1;
            }

            // When a key is missing, align, size and position fall back to 0.
            int qrCodeAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", 0);

            // Bundle positions are in view units. Dividing by m_ViewScale and adding the DrawView
            // bound origin gives draw-surface coordinates. Example: left 50 at scale 0.5 with
            // GetBoundX 20 gives 50/0.5 + 20 = 120. m_ViewScale starts at 0, so it must be set
            // before this runs, or every position becomes Infinity or NaN.
            float qrCodeLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_QRCODE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float qrCodeTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_QRCODE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int iQRCodeWidth = garnishBundle.getInt("BUNDLE_MSG_BCI_QRCODE_WIDTH", 0);
            int iQRCodeHeight = garnishBundle.getInt("BUNDLE_MSG_BCI_QRCODE_HEIGHT", 0);

            int iRetCode = InitQRCodeGarnishItem( garnishItem, new PointF(qrCodeLeft, qrCodeTop), cBitMatrix, Color.BLACK, null, qrCodeAlign, iQRCodeWidth, iQRCodeHeight );
            return iRetCode;

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        // Reached only when encoding or item setup throws. The trace is printed and the same -1 as
        // the other failure paths is returned.
        return -1;
    }

    /**
     * The align key doubles as a presence flag. When the key is absent, getInt returns the -999
     * sentinel, so any stored value, including 0, means a QR code was requested.
     */
    boolean NeedCreateQRCode( Bundle garnishBundle )
    {
        int qrCodeAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", -999);
        if( qrCodeAlign != -999 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Adds one text garnish per non-empty field: business card fields first, in the same order as
     * MakeBusinessCardInfoString, then the greeting card fields to, content and from. Items are
     * appended to the caller's list. The first nonzero init code is returned at once, and items
     * already added stay in the list. Returns 0 when every present field succeeds, including when
     * none are present.
     */
    int CreateTextGarnishItemList( Bundle garnishBundle, ArrayList<GarnishItem> garnishItemList )
    {
        // An empty font path selects the default font in InitTextGarnishItem.
        String strDefaultFont = "";

        // garnish type of a text item
        int iGarnishType = 3;

        // =================================================================================
        // business card
        // =================================================================================
        // name
        String strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_NAME");
        if( strTemp!= null && strTemp.length() > 0 )
        {
            // create graphic Item
            LOG.e("name strMSG", strTemp);
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_NAME_ALIGN", 0);

            // Same view-to-draw mapping as for the QR code. Every field below repeats it and needs
            // a nonzero m_ViewScale.
            float bciNameLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_NAME_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciNameTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_NAME_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            // Missing size or color keys give 0, and color 0 is fully transparent in Android's
            // ARGB form.
            int bciNameSize = garnishBundle.getInt("BUNDLE_MSG_BCI_NAME_FONT_SIZE", 0);
            int bciNameColor = garnishBundle.getInt("BUNDLE_MSG_BCI_NAME_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciNameLeft, bciNameTop), strTemp, strDefaultFont, bciNameSize, bciNameColor, iTextAlign, false );
            // Only a zero code counts as success, and only then is the item kept.
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }

        }

        // Telephone
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_TELEPHONE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            // create graphic Item
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_ALIGN", 0);

            float bciTelephoneLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_TELEPHONE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciTelephoneTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_TELEPHONE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciTelephoneSize = garnishBundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_SIZE", 0);
            int bciTelephoneColor = garnishBundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciTelephoneLeft, bciTelephoneTop), strTemp, strDefaultFont, bciTelephoneSize, bciTelephoneColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // Mobile Phone
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            // create graphic Item
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_ALIGN", 0);

            float bciMobilePhoneLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciMobilePhoneTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciMobilePhoneSize = garnishBundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_SIZE", 0);
            int bciMobilePhoneColor = garnishBundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciMobilePhoneLeft, bciMobilePhoneTop), strTemp, strDefaultFont, bciMobilePhoneSize, bciMobilePhoneColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // email
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_EMAIL");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_EMAIL_ALIGN", 0);

            float bciEmailLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_EMAIL_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciEmailTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_EMAIL_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciEmailSize = garnishBundle.getInt("BUNDLE_MSG_BCI_EMAIL_FONT_SIZE", 0);
            int bciEmailColor = garnishBundle.getInt("BUNDLE_MSG_BCI_EMAIL_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciEmailLeft, bciEmailTop), strTemp, strDefaultFont, bciEmailSize, bciEmailColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // website
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_WEBSITE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_WEBSITE_ALIGN", 0);

            float bciWebsiteLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_WEBSITE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciWebsiteTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_WEBSITE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciWebsiteSize = garnishBundle.getInt("BUNDLE_MSG_BCI_WEBSITE_FONT_SIZE", 0);
            int bciWebsiteColor = garnishBundle.getInt("BUNDLE_MSG_BCI_WEBSITE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciWebsiteLeft, bciWebsiteTop), strTemp, strDefaultFont, bciWebsiteSize, bciWebsiteColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // Company
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_COMPANY");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_COMPANY_ALIGN", 0);

            float bciCompanyLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_COMPANY_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciCompanyTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_COMPANY_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciCompanySize = garnishBundle.getInt("BUNDLE_MSG_BCI_COMPANY_FONT_SIZE", 0);
            int bciCompanyColor = garnishBundle.getInt("BUNDLE_MSG_BCI_COMPANY_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciCompanyLeft, bciCompanyTop), strTemp, strDefaultFont, bciCompanySize, bciCompanyColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // Title
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_TITLE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_TITLE_ALIGN", 0);

            float bciTitleLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_TITLE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciTitleTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_TITLE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciTitleSize = garnishBundle.getInt("BUNDLE_MSG_BCI_TITLE_FONT_SIZE", 0);
            int bciTitleColor = garnishBundle.getInt("BUNDLE_MSG_BCI_TITLE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciTitleLeft, bciTitleTop), strTemp, strDefaultFont, bciTitleSize, bciTitleColor, iTextAlign, false );
            if( iRetCode == 0 )
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // misc
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_MISC");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_MISC_ALIGN", 0);

            float bciMiscLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_MISC_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciMiscTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_BCI_MISC_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciMiscSize = garnishBundle.getInt("BUNDLE_MSG_BCI_MISC_FONT_SIZE", 0);
            int bciMiscColor = garnishBundle.getInt("BUNDLE_MSG_BCI_MISC_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciMiscLeft, bciMiscTop), strTemp, strDefaultFont, bciMiscSize, bciMiscColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // =================================================================================
        // greeting card
        // =================================================================================
        // to someone
        strTemp = garnishBundle.getString("BUNDLE_MSG_GCI_TOSOMEONE");
        // Greeting card fields share the list and the early return with the business card fields,
        // so a failure above skips all of these.
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_ALIGN", 0);

            float gciTosomeoneLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_GCI_TOSOMEONE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float gciTosomeoneTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_GCI_TOSOMEONE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int gciTosomeoneSize = garnishBundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_SIZE", 0);
            int gciTosomeoneColor = garnishBundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(gciTosomeoneLeft, gciTosomeoneTop), strTemp, strDefaultFont, gciTosomeoneSize, gciTosomeoneColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // Content : greeting card
        strTemp = garnishBundle.getString("BUNDLE_MSG_GCI_CONTENTTYPE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN", 0);

            float gciContentTypeLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_GCI_CONTENTTYPE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float gciContentTypeTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_GCI_CONTENTTYPE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int gciContentTypeSize = garnishBundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_SIZE", 0);
            int gciContentTypeColor = garnishBundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(gciContentTypeLeft, gciContentTypeTop), strTemp, strDefaultFont, gciContentTypeSize, gciContentTypeColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // from someone
        strTemp = garnishBundle.getString("BUNDLE_MSG_GCI_FROMSOMEONE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_ALIGN", 0);

            float gciFromsomeoneLeft = ((float) garnishBundle.getFloat("BUNDLE_MSG_GCI_FROMSOMEONE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float gciFromsomeoneTop = ((float) garnishBundle.getFloat("BUNDLE_MSG_GCI_FROMSOMEONE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int gciFromsomeoneSize = garnishBundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_SIZE", 0);
            int gciFromsomeoneColor = garnishBundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(gciFromsomeoneLeft, gciFromsomeoneTop), strTemp, strDefaultFont, gciFromsomeoneSize, gciFromsomeoneColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        return 0;
    }
}
