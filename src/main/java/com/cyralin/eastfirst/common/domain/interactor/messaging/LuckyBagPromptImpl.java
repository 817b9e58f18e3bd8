package com.cyralin.eastfirst.common.domain.interactor.messaging;

import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.Condition;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesOperations;
import com.cyralin.eastfirst.common.domain.interactor.LuckyBagPromptListener;
import com.cyralin.eastfirst.common.domain.interactor.LuckyBagPromptRegistry;

public class LuckyBagPromptImpl implements LuckyBagPromptRegistry {
    private FavoritesOperations favorites;

    public LuckyBagPromptImpl(FavoritesOperations favorites) {
        this.favorites = favorites;
    }

    @Override
    public void registerPromptListener(LuckyBagPromptListener promptListener) {
        if (!this.favorites.isLoading()) {
            if (this.favorites.isEmpty()) {
                LuckyBagPromptCallback callback = new LuckyBagPromptCallback(1, promptListener);
                this.favorites.setCallback(callback);
            } else {
                promptListener.displeyLucklyBagPrompt();
                this.favorites.refresh();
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
                if(0 == this.mode) {
                    LuckyBagPromptImpl.this.favorites.clear();
                } else if(1 == this.mode) {
                    LuckyBagPromptImpl.this.favorites.refresh();
                }
            }
        }
    }
}
