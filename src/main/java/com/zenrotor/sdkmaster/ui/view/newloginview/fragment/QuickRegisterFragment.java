/*
 * Quick page: shows a generated account and password in editable fields; submit registers with
 * what the fields hold. One-tap login and the agreement each fire their own
 * QuickRegisterGlobalListener method. isLogin picks login or register wording.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview.fragment;

import android.text.InputType;
import android.view.View;

import com.zenrotor.sdkmaster.ui.view.newloginview.ClearEditText;

import java.security.SecureRandom;

public class QuickRegisterFragment extends PageFragment {

    /**
     * The alphabet has 32 characters: the letters without l and o, plus the digits 2 to 9. This
     * leaves no l, o, 0 or 1 in generated text.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private QuickRegisterGlobalListener quickRegisterGlobalListener;
    private ClearEditText account, password;
    private View submit, quickLogin;

    public static QuickRegisterFragment getInstance(boolean isLogin) {
        return withLogin(new QuickRegisterFragment(), isLogin);
    }

    @Override
    protected void build() {
        account = field("账号", InputType.TYPE_CLASS_TEXT);
        // Each build, and so each new view, makes a fresh account of "u" plus 8 characters, such
        // as "uk3m9ab2x". That gives 32^8, about 1.1 trillion, choices.
        account.setText("u" + random(8));
        // The plain text input type leaves this generated password visible, unlike the PASSWORD
        // type used on the other pages.
        password = field("密码", InputType.TYPE_CLASS_TEXT);
        password.setText(random(8));
        submit = control(isLogin ? "登录" : "注册", true);
        quickLogin = control("一键登录", false);
        control("用户协议", false);
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character comes from a uniform nextInt over the 32 characters, drawn from the
            // shared SecureRandom.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (quickRegisterGlobalListener == null) {
            return;
        }
        if (v == submit) {
            // Submit sends what the fields hold now, so user edits replace the generated values.
            // The same method is called in login mode.
            quickRegisterGlobalListener.onLoginQuickRegisterListener(text(account), text(password));
        } else if (v == quickLogin) {
            quickRegisterGlobalListener.onQuickLoginListener();
        } else {
            quickRegisterGlobalListener.onLoginAgreementResgiterListener();
        }
    }

    public interface QuickRegisterGlobalListener {
        void onLoginAgreementResgiterListener();

        void onQuickLoginListener();

        void onLoginQuickRegisterListener(String accountNmber, String passWord);
    }

    public void setQuickRegisterGlobalListener(QuickRegisterGlobalListener quickRegisterGlobalListener) {
        this.quickRegisterGlobalListener = quickRegisterGlobalListener;
    }
}
