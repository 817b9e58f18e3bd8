/*
 * Pairs a presenter that starts loading the mall with a view that receives the final URL to
 * display.
 */
package com.cyralin.eastfirst.business.webmall.presenter;

import com.cyralin.eastfirst.common.presentation.mvp.base.BasePresenter;
import com.cyralin.eastfirst.common.view.BaseView;

public interface MallContract {

    interface Presenter extends BasePresenter {

        void loadMall();

    }

    interface View2 extends BaseView<Presenter> {

        void showUrl(String url);
    }

}
