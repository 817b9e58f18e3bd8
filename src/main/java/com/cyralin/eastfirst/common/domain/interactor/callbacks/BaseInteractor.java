/*
 * Gives implementers a constant, shared context that is read from AppUtils when the interface is
 * initialized.
 */
package com.cyralin.eastfirst.common.domain.interactor.callbacks;

import android.content.Context;

import com.cyralin.eastfirst.utils.AppUtils;

/**
 * 业务用例（interactor）的基础接口，实现类通过 context 使用应用的 Context
 */
public interface BaseInteractor {

    Context context = AppUtils.getContext();
}
