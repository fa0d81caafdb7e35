package com.renralix.gamesdk.account;

import com.selteto.common.model.UserInfo;

/**
 * Outcome of a login or logout with one provider. The user is null for a logout.
 */
public interface AccountCompleteCallback {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFail(int code, String message);
}
