package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;

/**
 * What a host calls: init once, startup for each user, then the pay checks. Kit codes reach the
 * host through the AntiAddictionUICallback given to init.
 */
public interface IAntiAddictionUI {
    void init(Activity activity, String clientId, AntiAddictionFunctionConfig config, AntiAddictionUICallback callback);

    void startup(Activity activity, boolean useTapLogin, String userIdentifier);

    void checkPayLimit(Activity activity, long payAmount, Callback<CheckPayResult> callback);

    void submitPayResult(long payResult, com.tapsdk.antiaddiction.Callback<SubmitPayResult> callback);

    boolean isReady();

    boolean isInitialized();
}
