package com.cyralin.eastfirst.business.share.view;

import android.content.Context;

import com.cyralin.eastfirst.business.share.core.helper.ShareListener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.HashMap;

/**
 * Shows a toast for each share outcome, using one string resource per outcome. It ignores the
 * platform name, status code, error and result map it receives.
 */
public class ShareResultHandler implements ShareListener {
    private Context context;

    public ShareResultHandler(Context context) {
        this.context = context;
    }


    @Override
    public void onShareFailed(String platform, int stCode, Throwable t) {
        // The throwable is neither logged nor shown; only the generic failure text appears.
        AppUtils.showToast(this.context.getResources().getString(R.string.share_failed));
    }

    @Override
    public void onShareCompleted(String platform, int stCode, HashMap<String, Object> result) {
        AppUtils.showToast(this.context.getResources().getString(R.string.share_completed));

    }

    @Override
    public void onShareCanceled(String platform, int stCode) {
        AppUtils.showToast(this.context.getResources().getString(R.string.share_canceled));

    }
}
