/* Stand-in for Google Mobile Ads' PublisherAdView (not served by any registry here): shows no ad; keeps its ad
   unit id, the last request and whether it is paused or destroyed. The adUnitId XML attribute is not read. */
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

    public void loadAd(PublisherAdRequest request) {
        this.request = request;
    }

    public void destroy() {
        destroyed = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
