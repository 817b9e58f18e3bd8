package com.cyralin.eastfirst.common.view;

/**
 * 视图点击回调，与 ItemClickListener 相同
 */
public interface OnViewClickListener extends ItemClickListener {
}
