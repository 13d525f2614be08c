/*
 * Shared quick-login and agreement callbacks, inherited by LoginView's listener interfaces.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview;

public interface BaseInterface {
    /**
     *快速登陆
     */
    void OnQuickLoginListener();

    /**
     * 同意协议
     */
    void OnAgreeListener();
}
