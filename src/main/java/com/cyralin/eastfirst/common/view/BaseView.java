package com.cyralin.eastfirst.common.view;

/**
 * MVP 中 View 的基础接口，由 Presenter 注入
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
