/*
 * Phone page: number and password fields, and controls for a code, a voice code, submit, one-tap
 * login and the agreement. Each tap fires its own OnMasterGlobalListener method; submit passes
 * the number and password as typed. isLogin picks login or register wording.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview.fragment;

import android.text.InputType;
import android.view.View;

import com.zenrotor.sdkmaster.ui.view.newloginview.ClearEditText;

public class PhoneRegisterFragment extends PageFragment {

    /**
     * While this is null, taps are ignored.
     */
    private OnMasterGlobalListener onMasterGlobalListener;
    private ClearEditText number, password;
    private View getCode, voiceCode, submit, quickLogin;

    public static PhoneRegisterFragment getInstance(boolean isLogin) {
        return withLogin(new PhoneRegisterFragment(), isLogin);
    }

    /**
     * Fields and controls are interleaved in call order: number, the two code controls, password,
     * then submit and the links.
     */
    @Override
    protected void build() {
        number = field("手机号", InputType.TYPE_CLASS_PHONE);
        getCode = control("获取验证码", true);
        voiceCode = control("收不到短信？获取语音验证码", false);
        password = field("密码", PASSWORD);
        submit = control(isLogin ? "登录" : "注册", true);
        quickLogin = control("一键登录", false);
        control("用户协议", false);
    }

    @Override
    public void onClick(View v) {
        if (onMasterGlobalListener == null) {
            return;
        }
        if (v == getCode) {
            onMasterGlobalListener.onGetCodeListener();
        } else if (v == voiceCode) {
            onMasterGlobalListener.onGetVoiceCodeListener();
        } else if (v == submit) {
            // Submit calls the same method in login and register modes. The texts are passed
            // untrimmed and unchecked.
            onMasterGlobalListener.onMasterRegisterNmberlListener(text(number), text(password));
        } else if (v == quickLogin) {
            onMasterGlobalListener.onMasterQuickLoginListener();
        } else {
            onMasterGlobalListener.onCheckProtocolListener();
        }
    }

    public interface OnMasterGlobalListener {
        void onCheckProtocolListener();

        void onMasterQuickLoginListener();

        void onMasterRegisterNmberlListener(String accountNmber, String passWord);

        void onGetVoiceCodeListener();

        void onGetCodeListener();
    }

    public void setOnMasterGlobalListener(OnMasterGlobalListener onMasterGlobalListener) {
        this.onMasterGlobalListener = onMasterGlobalListener;
    }
}
