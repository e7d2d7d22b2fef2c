// Stand-in for the outside library (not the real one): it loads and shows no ads and calls no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest lastAdRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the request and loads nothing. */
    public void loadAd(AdRequest adRequest) {
        lastAdRequest = adRequest;
    }

    public AdRequest getLastAdRequest() {
        return lastAdRequest;
    }
}
