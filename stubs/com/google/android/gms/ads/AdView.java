// Stand-in for the ads service's banner view: ads are not rebuilt here. It lets the layout inflate the
// banner and onCreate call loadAd; it shows no ad and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
