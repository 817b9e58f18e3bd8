/*
 * Presenter type for the video list; it adds nothing to the base presenter contract.
 */
package com.cyralin.eastfirst.business.video.contract;

import com.cyralin.eastfirst.common.presentation.mvp.base.BasePresenter;

public interface VideoListPresenter extends BasePresenter{
}
