// Stand-in for the ad SDKs' ad tag (com.ad.sdk.model.AdTag), the handle a delivered ad carries
// for exposure/click reporting. The ad stand-ins deliver no ad, so no tag is ever attached; the
// methods only count calls and never consume a click.
package com.ad.sdk.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class AdTag {

    private int exposures;
    private int clicks;

    public void onExposure(View view) {
        exposures++;
    }

    public void bindView(View view) {
        exposures++;
    }

    public boolean reportShow(View view) {
        exposures++;
        return true;
    }

    public void reportClick(View view) {
        clicks++;
    }

    /** @return true when the SDK handled the click itself */
    public boolean handleClick(View view) {
        clicks++;
        return false;
    }

    public void showAdLogo(Activity activity, ImageView logoView) {
        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
        }
    }

    public int getExposures() {
        return exposures;
    }

    public int getClicks() {
        return clicks;
    }
}
