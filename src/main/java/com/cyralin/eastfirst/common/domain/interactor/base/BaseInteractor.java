package com.cyralin.eastfirst.common.domain.interactor.base;

/**
 * 业务用例（interactor）的标记接口
 */
public interface BaseInteractor {
}
