/*
 * Declares the single callback through which a view receives AoYunModelInfo updates.
 */
package com.cyralin.eastfirst.common.view.fragemnt;

import com.cyralin.eastfirst.common.domain.model.AoYunModelInfo;

/**
 * 显示奥运专题数据（奖牌数和专题链接）的页面
 */
public interface AoYunFragment {

    void updateAoYunInfo(AoYunModelInfo aoYunModelInfo);
}
