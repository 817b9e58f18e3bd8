package com.cyralin.eastfirst.common.view.fragemnt;

/**
 * 详情页里评论列表、相关推荐等片段与宿主页面之间的交互
 */
public interface FragmentInteractionListener {

    // 点击了第 position 项
    void onItemClicked(int position);

    // 弹出菜单里选中了第 which 项
    void onItemSelected(int which);

    void onLoadFailed();

    void onLoadComplete();
}
