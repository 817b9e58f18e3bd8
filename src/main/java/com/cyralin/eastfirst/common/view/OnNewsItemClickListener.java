package com.cyralin.eastfirst.common.view;

/**
 * 新闻条目点击回调，data 为被点击的 NewsEntity
 */
public interface OnNewsItemClickListener extends ItemClickListener {
}
