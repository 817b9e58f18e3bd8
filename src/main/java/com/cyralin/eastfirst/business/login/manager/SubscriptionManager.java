/*
 * Process-wide registry of Rx subscribers, created lazily through getInstance. Callers add each
 * subscriber they start and later cancel them all with one call.
 */
package com.cyralin.eastfirst.business.login.manager;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManager {
    private static SubscriptionManager instance;
    private List<Subscriber> subscriptions;

    private SubscriptionManager() {
        this.subscriptions = new ArrayList<>();
    }

    public static SubscriptionManager getInstance() {
        if (instance == null) {
            synchronized (SubscriptionManager.class) {
                if (instance == null) {
                    instance = new SubscriptionManager();
                }
            }
        }
        return instance;
    }

    public void addSubscription(Subscriber sub) {
        subscriptions.add(sub);
    }

    /**
     * Unsubscribes every registered subscriber and then empties the list, so a later clear does
     * not touch them again.
     */
    public void clearSubscriptions() {
        for (Subscriber sub : subscriptions) {
            sub.unsubscribe();
        }
        subscriptions.clear();
    }
}
