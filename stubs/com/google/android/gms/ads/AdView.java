// Stand-in for AdMob's banner AdView. No ad network is reached: the banner keeps its unit id and
// request and shows as a plain placeholder. d1.i_2 is this class.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import d1.f_2;

public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private f_2 request;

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
    public f_2 getRequest() {
        return request;
    }

    public void loadAd(f_2 request) {
        this.request = request;
        setText("Ad " + adUnitId);
    }

    public void b(f_2 request) {
        loadAd(request);
    }

    /** Frees the banner: it drops its request and shows nothing more. */
    public void destroy() {
        request = null;
        setText(null);
    }
}
