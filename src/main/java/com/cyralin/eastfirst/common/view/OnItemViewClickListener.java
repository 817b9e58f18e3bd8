package com.cyralin.eastfirst.common.view;

/**
 * 分享面板中条目点击回调，与 ItemClickListener 相同
 */
public interface OnItemViewClickListener extends ItemClickListener {
}
