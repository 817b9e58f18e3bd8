/*
 * Uses LiveAnchorPresenter unchanged for the anchor home page; it adds no behaviour.
 */
package com.cyralin.eastfirst.business.live.presenter;

import com.cyralin.eastfirst.business.live.view.AnchorInfoView;

/**
 * 主播主页的资料与关注
 */
public class AnchorInfoPresenter extends LiveAnchorPresenter {

    public AnchorInfoPresenter(AnchorInfoView view) {
        super(view);
    }
}
