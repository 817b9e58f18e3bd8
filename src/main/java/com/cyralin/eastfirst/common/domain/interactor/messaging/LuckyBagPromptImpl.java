/*
 * Shows the lucky-bag prompt at most until a shown flag is recorded. It uses a FavoritesOperations
 * object for the shown flags, the login state and a server status check that answers through a
 * callback.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.Condition;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesOperations;
import com.cyralin.eastfirst.common.domain.interactor.LuckyBagPromptListener;
import com.cyralin.eastfirst.common.domain.interactor.LuckyBagPromptRegistry;

public class LuckyBagPromptImpl implements LuckyBagPromptRegistry {
    private FavoritesOperations status;

    public LuckyBagPromptImpl(FavoritesOperations status) {
        this.status = status;
    }

    @Override
    public void registerPromptListener(LuckyBagPromptListener promptListener) {
        // Once either flag is recorded, nothing happens. Logged-out users see the prompt at once.
        // For logged-in users it appears only if the asynchronous check passes. Both paths record
        // the outer flag.
        if (!this.status.wasPromptShown()) {
            if (this.status.isLoggedIn()) {
                LuckyBagPromptCallback callback = new LuckyBagPromptCallback(1, promptListener);
                this.status.requestStatus(callback);
            } else {
                promptListener.displeyLucklyBagPrompt();
                this.status.markShownOut();
            }
        }
    }

    class LuckyBagPromptCallback implements OnResultCallback<Condition> {
        LuckyBagPromptListener listener;
        int mode;

        public LuckyBagPromptCallback(int mode, LuckyBagPromptListener listener) {
            this.listener = listener;
            this.mode = mode;
        }

        @Override
        public void onResult(Condition result) {
            if (result.test()) {
                this.listener.displeyLucklyBagPrompt();
                // Mode 0 records the inner flag and mode 1 the outer one, and the shown code
                // passes only 1. A failed test shows and records nothing, so a later registration
                // can try again.
                if(0 == this.mode) {
                    LuckyBagPromptImpl.this.status.markShownInner();
                } else if(1 == this.mode) {
                    LuckyBagPromptImpl.this.status.markShownOut();
                }
            }
        }
    }
}
