/*
 * Wraps a pager page in a LoadingPage that shows loading, empty, error or content states, with the
 * content view and the loader supplied by subclasses. The constructor calls getView so loadingPage
 * exists once the object is built, and the show and notify methods forward to it.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cyralin.eastfirst.utils.AppUtils;

import java.util.List;

/**
 * 基础封装页面
 */
public abstract class BaseIntroducePager extends BasePager  {
	/** 初始化的时候显示加载页面 */
	private LoadingPage loadingPage;

	public BaseIntroducePager(Activity activity) {
		super(activity);
		this.getView();
	}

	// 加载成功后显示的视图由子类决定
	public abstract View onSuccessedView();

	// 子类可以重写该方法来处理数据
	public abstract LoadingPage.ResultState onLoad(String channelType);

	// 刷新数据
	public abstract void onRefresh();

	/**
	 * 初始化首次显示页面
	 *
	 * @return View loadingPage
	 */
	public View getView() {
		// Each call builds a new LoadingPage and replaces the field; pull refresh does nothing
		// here.
		loadingPage = new LoadingPage(AppUtils.getContext()) {
			@Override
			public View onCreateSuccessedView() {
				return BaseIntroducePager.this.onSuccessedView();
			}

			@Override
			public ResultState onLoad(String channelType) {
				return BaseIntroducePager.this.onLoad(channelType);
			}

			@Override
			public void refreshListView() {

			}
		};
		return this.loadingPage;
	}

	/**
	 * Clears every child of the page's current parent, not only the page, so the page must be
	 * attached when this runs.
	 */
	public void onDestroyView() {
		((ViewGroup) loadingPage.getParent()).removeAllViews();
	}

	public void baseShow(String channelType) {
		if (loadingPage != null) {
			System.out.println("fragments");
			loadingPage.show(channelType,false);
		}
	}
	public void showNotifyInfo(String info) {
		if (loadingPage != null) {
			loadingPage.showNotifyInfo(info);
		}
	}

	public void hiddenNotifyInfo() {
		if (loadingPage != null) {
			loadingPage.hiddenNotifyInfo(false);
		}
	}

	/**
	 * Null or a non-List gives STATE_ERROR, a non-empty list STATE_SUCCESSED and an empty list
	 * STATE_EMPTY.
	 */
	public LoadingPage.ResultState check(Object result){
		if (result == null || !(result instanceof List)) {
			return LoadingPage.ResultState.STATE_ERROR;
		} else if (((List) result).size() > 0) {
			return LoadingPage.ResultState.STATE_SUCCESSED;
		} else if (((List) result).size() == 0) {
			return LoadingPage.ResultState.STATE_EMPTY;
		}
		return LoadingPage.ResultState.STATE_ERROR;
	}
}
