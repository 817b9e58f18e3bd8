package com.cyralin.eastfirst.common.view.fragemnt;

/**
 * 标记：该页面是嵌在首页 ViewPager 里的频道列表
 */
public interface FragmentView {
}
