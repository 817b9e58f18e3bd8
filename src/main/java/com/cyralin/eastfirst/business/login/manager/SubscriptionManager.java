package com.cyralin.eastfirst.business.login.manager;

import e.h_2;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManager {
    private static SubscriptionManager instance;
    private List<h_2> subscriptions;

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

    public void addSubscription(h_2 sub) {
        subscriptions.add(sub);
    }

    public void clearSubscriptions() {
        for (h_2 sub : subscriptions) {
            sub.unsubscribe();
        }
        subscriptions.clear();
    }
}
