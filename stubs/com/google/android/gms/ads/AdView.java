// Stand-in for AdMob's banner AdView. No ad network is reached: the banner keeps its unit id and
// request and shows as a plain placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The request of the last load. */
    public AdRequest getRequest() {
        return request;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        setText("Ad " + adUnitId);
    }

    /** Frees the banner: it drops its request and shows nothing more. */
    public void destroy() {
        request = null;
        setText(null);
    }
}
