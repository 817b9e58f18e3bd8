/*
 * Single-method contract; VideoAdManager implements it to destroy its ad loader.
 */
package com.cyralin.eastfirst.business.video.contract;

/**
 * 资源释放，防止占用
 */
public interface Releasable {

    void release();
}
