/* Stand-in for Google Mobile Ads' PublisherAdView (not served by any registry here): shows no ad; keeps its ad
   unit id, the last request and whether it is paused or destroyed. a(PublisherAdRequest) is the obfuscated
   loadAd, a() destroy, b() pause, c() resume. The adUnitId XML attribute is not read. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PublisherAdView extends View {
    private String adUnitId;
    private PublisherAdRequest request;
    private boolean paused;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on PublisherAdView.");
        }
        this.adUnitId = adUnitId;
    }

    /* loadAd */
    public void a(PublisherAdRequest request) {
        this.request = request;
    }

    /* destroy */
    public void a() {
        destroyed = true;
    }

    /* pause */
    public void b() {
        paused = true;
    }

    /* resume */
    public void c() {
        paused = false;
    }
}
