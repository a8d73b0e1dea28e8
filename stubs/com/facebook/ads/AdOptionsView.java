// Stand-in for the Facebook Audience Network SDK (audience-network-sdk): its ad servers can't be reached here.
// Shows the AdChoices mark as text.
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
        setSingleIcon(false);
    }

    public void setIconColor(int color) { setTextColor(color); }

    public void setSingleIcon(boolean single) { setText(single ? "\u24d8" : "\u24d8 AdChoices"); }

    public void setIconSizeDp(int dp) { setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp); }
}
