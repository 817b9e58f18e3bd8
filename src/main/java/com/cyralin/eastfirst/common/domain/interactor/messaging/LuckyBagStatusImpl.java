/*
 * Backs the lucky-bag prompt with two boolean preferences, the account's login state and a server
 * status lookup. requestStatus sends the account id to LucklyBagStatusModel. Its DataCallback
 * wraps the returned entity as a Condition and hands it to the caller's OnResultCallback.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.http.api.DataCallback;
import com.cyralin.eastfirst.common.domain.interactor.Condition;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesOperations;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LucklyBagStatusEntity;
import com.cyralin.eastfirst.common.domain.model.LucklyBagStatusModel;
import com.cyralin.eastfirst.utils.AppUtils;

public class LuckyBagStatusImpl implements FavoritesOperations {
    private LucklyBagStatusModel model = new LucklyBagStatusModel();
    private AccountManager helper = AccountManager.getInstance(AppUtils.getContext());

    public LuckyBagStatusImpl() {
    }

    @Override
    public boolean wasPromptShown() {
        // Both flags default to false. The prompt counts as shown if either the inner or the outer
        // flag has been written.
        boolean innerShown = PreferenceUtils.getBoolean(AppUtils.getContext(), "lucklybag_inner", false);
        boolean outShown = PreferenceUtils.getBoolean(AppUtils.getContext(), "lucklybag_out", false);
        return innerShown || outShown;
    }

    @Override
    public boolean isLoggedIn() {
        return this.helper.isOnLine();
    }

    public String getAccountId() {
        // Offline users are sent as the literal id unline.
        return this.helper.isOnLine() ? this.helper.getAccid() : "unline";
    }

    @Override
    public void markShownOut() {
        PreferenceUtils.putBoolean(AppUtils.getContext(), "lucklybag_out", true);
    }

    @Override
    public void markShownInner() {
        PreferenceUtils.putBoolean(AppUtils.getContext(), "lucklybag_inner", true);
    }

    @Override
    public void requestStatus(OnResultCallback<Condition> callback) {
        this.model.getLucklyBagStatusForUser(this.getAccountId(), new LuckyBagStatusCallback(callback));
    }

    class LuckyBagStatusResult implements Condition {

        private LucklyBagStatusEntity entity;

        public LuckyBagStatusResult(LucklyBagStatusEntity entity) {
            this.entity = entity;
        }

        @Override
        public boolean test() {
            // A null entity counts as a failed test, so no prompt is shown.
            return this.entity == null ? false : this.entity.isStatus();
        }
    }

    class LuckyBagStatusCallback implements DataCallback<LucklyBagStatusEntity> {
        private OnResultCallback callback;

        LuckyBagStatusCallback(OnResultCallback<Condition> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int action, LucklyBagStatusEntity data) {
            LuckyBagStatusResult result = new LuckyBagStatusResult(data);
            this.callback.onResult(result);
        }

        /**
         * On failure the caller's callback is never invoked. As a result, no prompt appears and no
         * flag is written.
         */
        @Override
        public void onFailure(int resultCode, String message) {
        }
    }
}
