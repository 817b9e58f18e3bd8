package com.cyralin.eastfirst.business.newsstream.channel.presenter;

/**
 * A channel's news loader; init must run before any load.
 */
public interface ChannelPresenter {

    void init();
}
