/*
 * Reuses the hardware-accelerated news detail screen for video, with the share buttons, text size
 * changes and loading-state reset all turned into no-ops.
 */
package com.cyralin.eastfirst.business.video.view.activity;

import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;

public class VideoDetailHardwareActivity extends NewsDetailHardwareActivity {

    @Override
    public void updateShareButtons(int count) {
        //ignore
    }

    @Override
    public void animateShareButton(int distance) {
        //ignore
    }

    @Override
    public void setTextSizeLevel(int current_text_size_level) {
        //ignore
    }

    @Override
    public void resetLoadingState() {
        // ignore
    }
}
