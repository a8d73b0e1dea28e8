// Stand-in for the Facebook Audience Network SDK (audience-network-sdk): its ad servers can't be reached here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) { super(context, placementId); }

    public void registerViewForInteraction(View view, MediaView media, MediaView icon, List<View> clickable) { register(clickable); }
}
