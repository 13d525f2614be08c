/*
 * Account page: account and password fields, plus a code field when logging in. Submit logs in
 * (with the code when one was entered) or registers, as isLogin says; one-tap login, forgotten
 * password and the agreement each fire their own AccountRegisterGlobalListener method.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview.fragment;

import android.text.InputType;
import android.view.View;

import com.zenrotor.sdkmaster.ui.view.newloginview.ClearEditText;

public class AccountRegisterFragment extends PageFragment {

    /**
     * This may stay null. onClick then ignores every tap.
     */
    private AccountRegisterGlobalListener accountRegisterListener;
    private ClearEditText account, password, code;
    private View submit, quickLogin, forget;

    /**
     * isLogin travels in the fragment arguments, so onCreateView reads it back, also when the
     * framework re-creates the fragment.
     */
    public static AccountRegisterFragment getInstance(boolean isLogin) {
        return withLogin(new AccountRegisterFragment(), isLogin);
    }

    @Override
    protected void build() {
        account = field("账号", InputType.TYPE_CLASS_TEXT);
        password = field("密码", PASSWORD);
        code = field("验证码（选填）", InputType.TYPE_CLASS_NUMBER);
        // In register mode the code field is GONE, so it takes no space and its text stays empty.
        code.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        submit = control(isLogin ? "登录" : "注册", true);
        quickLogin = control("一键登录", false);
        forget = control("忘记密码", false);
        // The agreement link is not kept in a field. The final else in onClick treats any other
        // tapped view as this link.
        control("用户协议", false);
    }

    @Override
    public void onClick(View v) {
        if (accountRegisterListener == null) {
            return;
        }
        if (v == submit) {
            if (!isLogin) {
                accountRegisterListener.onRegAccountListener(text(account), text(password));
            } else if (text(code).isEmpty()) {
                accountRegisterListener.onLoginAccountListener(text(account), text(password));
            } else {
                accountRegisterListener.onLoginAccountListener(text(account), text(password), text(code));
            }
        } else if (v == quickLogin) {
            accountRegisterListener.onAccountQuickListener();
        } else if (v == forget) {
            accountRegisterListener.onAccountForgetPAWListener();
        } else {
            accountRegisterListener.onAccountAgreementListener();
        }
    }

    public interface AccountRegisterGlobalListener {
        void onAccountAgreementListener();

        void onAccountQuickListener();

        void onAccountForgetPAWListener();

        void onLoginAccountListener(String accountNmber, String passWord);

        void onLoginAccountListener(String accountNmber, String passWord, String code);

        void onRegAccountListener(String accountNmber, String passWord);
    }

    public void setAccountRegisterListener(AccountRegisterGlobalListener accountRegisterListener) {
        this.accountRegisterListener = accountRegisterListener;
    }
}
