// Stand-in for the ad SDKs' ad tag (com.ad.sdk.model.AdTag), the handle a delivered ad carries
// for exposure/click reporting. The ad stand-ins deliver no ad, so no tag is ever attached; the
// methods report nothing and never consume a click.
package com.ad.sdk.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class AdTag {

    public void onExposure(View view) {
    }

    public void bindView(View view) {
    }

    public boolean reportShow(View view) {
        return true;
    }

    public void reportClick(View view) {
    }

    /** @return true when the SDK handled the click itself */
    public boolean handleClick(View view) {
        return false;
    }

    public void showAdLogo(Activity activity, ImageView logoView) {
        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
        }
    }
}
