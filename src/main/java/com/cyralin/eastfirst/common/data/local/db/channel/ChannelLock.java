/*
 * A marker class that cannot be instantiated, because its only constructor is private.
 */
package com.cyralin.eastfirst.common.data.local.db.channel;

/**
 * 频道与定位初始化共用的锁对象（以 ChannelLock.class 加锁）。
 */
public final class ChannelLock {

    private ChannelLock() {
    }
}
