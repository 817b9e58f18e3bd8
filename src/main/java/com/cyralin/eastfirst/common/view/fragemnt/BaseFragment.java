/*
 * Gives each subclass fragment a LoadingPage as its root view, with the content view, data loading
 * and refresh handed to three abstract methods. The page is kept across view destruction:
 * onDestroyView detaches it from its container and onCreateView hands the same instance back, so
 * its state survives.
 */
package com.cyralin.eastfirst.common.view.fragemnt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyralin.eastfirst.common.view.widget.LoadingPage;
import com.cyralin.eastfirst.utils.AppUtils;

/**
 * Fragment基类<br>
 * 加载成功之后显示的视图、加载数据以及刷新视图的行为都由子类决定。<br>
 * LoadingPage只创建一次，再次创建视图时直接返回已有的LoadingPage。
 */
public abstract class BaseFragment extends Fragment {
	/** Fragment自定义的LoadingPage,Fragment的各种状态对应的View由它管理 */
	private LoadingPage loadingPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 若loadingPage已存在就直接返回它，否则创建一个新的LoadingPage
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		if (loadingPage != null) {
			return loadingPage;
		}
		// Built with the application context from AppUtils, not the inflater's context; each
		// callback forwards to the subclass.
		loadingPage = new LoadingPage(AppUtils.getContext()) {
			/** 初始化成功的界面由子类决定 */
			@Override
			public View onCreateSuccessedView() {
				return BaseFragment.this.createContentView();
			}
			/** 初始化加载数据由子类决定 */
			@Override
			public ResultState onLoad(String channelType) {
				return BaseFragment.this.loadData(channelType);
			}

			@Override
			public void refreshListView() {
				BaseFragment.this.refreshContent();
			}
		};

		return loadingPage;
	}

	/**
	 * 视图销毁时把loadingPage从父控件中移除，属性本身不置空
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loadingPage != null) {

			// A view can have only one parent, so this detach must happen before the cached page
			// is returned and attached again.
			final ViewGroup parent = (ViewGroup) loadingPage.getParent();
			if (parent != null)
				parent.removeView(loadingPage);
		}
	}

	/**
	 * 创建成功的视图（由子类实现）.
	 */
	public abstract View createContentView();

	/**
	 * 子类自己加载数据填充数据.
	 */
	public abstract LoadingPage.ResultState loadData(String channelType);

	/**
	 * 下拉刷新内容.
	 */
	public abstract void refreshContent();

}
