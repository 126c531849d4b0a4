// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner that fetches
// nothing; once loaded it shows as a grey strip and leaves a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
        Log.i("Ads", "banner cargado");
    }
}
