/*
 * Callback for a tap on a list item or button, passing the tapped view and its data.
 */
package com.cyralin.eastfirst.common.view;

import android.view.View;

/**
 * 列表项/按钮点击回调，data 为被点击的数据（新闻、评论、位置等，可为 null）
 */
public interface ItemClickListener {

    void onClick(View view, Object data);
}
