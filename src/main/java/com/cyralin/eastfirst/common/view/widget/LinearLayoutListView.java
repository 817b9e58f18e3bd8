/*
 * A vertical LinearLayout that shows every row of a BaseAdapter as a direct child view, with no
 * scrolling or row recycling of its own. setAdapter builds the rows at once. refresh, and the
 * three public methods that call it, rebuild them through an RxJava chain and swap in all the new
 * rows together when the chain completes.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyralin.common.utils.log.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutListView extends LinearLayout {

	private BaseAdapter mAdapter;

	public LinearLayoutListView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		if (mAdapter != null) {
			this.removeAllViews();
			final int n = mAdapter.getCount();
			for (int i = 0; i < n; i++) {
				// Passing a null convertView and a null parent makes the adapter create a new view
				// for every row.
				View view = mAdapter.getView(i, null, null);
				this.addView(view, i);
			}
		}
	}

	/**
	 * A null adapter clears the stored reference but leaves the current rows on screen.
	 */
	public void notifyDataSetChanged(BaseAdapter adapter) {
		mAdapter = adapter;
		if (mAdapter != null) {
			refresh();
		}
	}

	public void refresh() {
		if (mAdapter != null) {

			// just emits the adapter once and then completes. Because of observeOn, onNext and
			// onCompleted both run on the main thread, so getView and addView happen there.
			rx.Observable.just(mAdapter).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.unsubscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Adapter>() {

				final List<View> list = new ArrayList<>();

				@Override
						public void onNext(Adapter adapter) {
							for (int i = 0; i < adapter.getCount(); i++) {
								View view = adapter.getView(i, null, null);
								list.add(view);
							}
						}

				@Override
				public void onCompleted() {
					// Old rows are removed only after the whole new list has been built. If
					// onError runs instead, the old rows stay and the error is only logged.
					removeAllViews();
					int n = list.size();
					for (int i = 0; i < n; i++) {
						addView(list.get(i), i);
					}
				}

				@Override
				public void onError(Throwable e) {
					Logger.logError(e);
				}
			});
		}
	}

	public void insertNotifyDataSetChanged(BaseAdapter adapter) {
		mAdapter = adapter;
		if (mAdapter != null) {
			refresh();
		}
	}

	public void updateNightView(){
		if (mAdapter != null) {
			refresh();
		}
	}
}
