package com.tapsdk.antiaddictionui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddiction.models.IdentityModel;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.Subscription;
import com.tapsdk.antiaddiction.reactor.functions.Action1;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.utils.ToastUtils;

/**
 * 实名认证弹框引导提示：提醒用户是否使用 TapTap 授权进行实名
 */
public class DialogTapAuthorization extends AbsBaseDialogFragment implements View.OnClickListener {
    public static final String TAG = DialogTapAuthorization.class.getSimpleName();

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivClose;

    // Prompt 提示部分
    private LinearLayout llUseTapRealNameTips;
    private WebView webContent;
    private TextView tvAgreeUseButton;
    private TextView tvDisagreeUseButton;

    // Tap 授权内容部分
    private WebView webUserRealNameInfo;
    private TextView tvUseTapAuthorizationConfirmButton;

    private String clientId;
    private String gameName;
    private String userIdentifier;
    /**
     * Set only by getInstance and not stored in the arguments Bundle, so every use of it below is
     * guarded by a null check.
     */
    private AuthorizationCallback authorizationCallback;
    /**
     * Chooses what the confirm button does: true uploads the TapTap authorization, false sends the
     * user to manual identification. It is set on each fetch result and is false on error.
     */
    private boolean isIdentifyInfoResultEnable = false;
    private final TapTapModel tapTapModel = new TapTapModel();
    private final IdentityModel identityModel = new IdentityModel();
    /**
     * Both subscriptions are kept so that a repeated tap can cancel the earlier request, and so
     * that onDestroy can stop any request still running.
     */
    private Subscription fetchTapTapInfoSubscription;
    private Subscription identifyFromTapTapSubscription;

    /**
     * 生成 DialogFragment 对象
     *
     * @param clientId              TapTap clientId
     * @param gameName              游戏名
     * @param userIdentifier        用户标识
     * @param authorizationCallback 实名认证回调
     * @return DialogTapAuthorization
     */
    public static DialogTapAuthorization getInstance(String clientId,
                                                     String gameName,
                                                     String userIdentifier,
                                                     AuthorizationCallback authorizationCallback) {
        // The three strings go into the arguments Bundle under keys that handleArgumentsData reads
        // back. The callback is assigned straight to the field instead.
        DialogTapAuthorization dialogTapAuthorization = new DialogTapAuthorization();
        Bundle bundle = new Bundle();
        bundle.putString("client_id", clientId);
        bundle.putString("game_name", gameName);
        bundle.putString("user_identifier", userIdentifier);
        dialogTapAuthorization.setArguments(bundle);
        dialogTapAuthorization.authorizationCallback = authorizationCallback;
        return dialogTapAuthorization;
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_tap_authorization;
    }

    @Override
    public void initView(View contentView) {
        // 标题部分
        View includeTitleBar = contentView.findViewById(R.id.include_title_bar);
        ivBack = includeTitleBar.findViewById(R.id.iv_back);
        tvTitle = includeTitleBar.findViewById(R.id.tv_title);
        ivClose = includeTitleBar.findViewById(R.id.iv_close);

        // 提示部分
        llUseTapRealNameTips = contentView.findViewById(R.id.ll_use_tap_real_name_tips);
        webContent = contentView.findViewById(R.id.web_content);
        tvAgreeUseButton = contentView.findViewById(R.id.tv_agree_use_button);
        tvDisagreeUseButton = contentView.findViewById(R.id.tv_disagree_use_button);

        // 实名信息部分
        webUserRealNameInfo = contentView.findViewById(R.id.web_user_real_name_info);
        tvUseTapAuthorizationConfirmButton = contentView.findViewById(R.id.tv_use_tap_authorization_confirm_button);

        ivBack.setOnClickListener(this);
        // The close icon is made visible here. The back icon's visibility is switched later by
        // showFetchTapTapIdentifyInfoResult.
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(this);
        tvAgreeUseButton.setOnClickListener(this);
        tvDisagreeUseButton.setOnClickListener(this);
        tvUseTapAuthorizationConfirmButton.setOnClickListener(this);

        Prompt tapAuthorizationTipsPrompt = UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt;
        if (tapAuthorizationTipsPrompt != null) {
            tvTitle.setText(tapAuthorizationTipsPrompt.title);

            String description = "";
            if (tapAuthorizationTipsPrompt.description != null) {
                description = tapAuthorizationTipsPrompt.description;
                // The placeholder includes a trailing '#'. For example, "进入#{gameName}#" with
                // gameName "Demo" becomes "进入Demo".
                if (description.contains("#{gameName}#")) {
                    description = description.replace("#{gameName}#", gameName);
                }
            }

            // Passing a null base URL renders the description string as UTF-8 HTML directly in the
            // WebView.
            webContent.loadDataWithBaseURL(null, description, "text/html",
                    "utf-8", null);

            tvAgreeUseButton.setText(tapAuthorizationTipsPrompt.positiveButton);
            tvDisagreeUseButton.setText(tapAuthorizationTipsPrompt.negativeButton);
        }
    }

    @Override
    public void handleArgumentsData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            clientId = bundle.getString("client_id");
            gameName = bundle.getString("game_name");
            userIdentifier = bundle.getString("user_identifier");
        }
    }

    private void fetchTapTapIdentifyInfo() {
        // An unfinished earlier fetch is cancelled first, so only the latest response updates the
        // dialog.
        if (null != fetchTapTapInfoSubscription && !fetchTapTapInfoSubscription.isUnsubscribed()) {
            fetchTapTapInfoSubscription.unsubscribe();
        }

        // The request runs on the io scheduler and its result is delivered on the main thread. The
        // callbacks touch views, so they must run there.
        fetchTapTapInfoSubscription = tapTapModel.fetchTapTapIdentifyInfo(clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TapTapIdentifyInfoResult>() {
                    @Override
                    public void call(TapTapIdentifyInfoResult tapTapIdentifyInfoResult) {
                        // The result is stored even when it fails validation. Upload is only
                        // reached when isIdentifyInfoResultEnable is true, which requires a
                        // non-empty code.
                        identifyInfoResult = tapTapIdentifyInfoResult;
                        if (checkIdentifyInfoValid(tapTapIdentifyInfoResult)) {
                            isIdentifyInfoResultEnable = true;
                            showTapTapIdentifyInfo(tapTapIdentifyInfoResult);
                        } else {
                            isIdentifyInfoResultEnable = false;
                            showNoTapTapIdentifyInfo();
                        }
                        // The info panel is shown for both valid and invalid data. Only its
                        // content and the confirm action differ.
                        showFetchTapTapIdentifyInfoResult(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network or parsing failure is handled like missing data. The confirm
                        // button will then lead to manual identification.
                        isIdentifyInfoResultEnable = false;
                        showNoTapTapIdentifyInfo();
                        showFetchTapTapIdentifyInfoResult(true);
                    }
                });
    }

    /**
     * The latest TapTap lookup result. Its code is what gets submitted by
     * uploadTapTapAuthorizationInfo.
     */
    private TapTapIdentifyInfoResult identifyInfoResult;

    /**
     * Submits the TapTap authorization code together with clientId and userIdentifier. The result
     * is handed to processIdentifyResult on the main thread.
     */
    private void uploadTapTapAuthorizationInfo() {
        if (null == identifyInfoResult) {
            ToastUtils.safeToast(getActivity(), "用户实名信息异常");
            return;
        }

        // Cancels a submission still in flight, so a double tap on confirm leaves only one active
        // request.
        if (null != identifyFromTapTapSubscription && !identifyFromTapTapSubscription.isUnsubscribed()) {
            identifyFromTapTapSubscription.unsubscribe();
        }

        identifyFromTapTapSubscription = identityModel
                .identifyUserFromTapTap(clientId, userIdentifier,
                        identifyInfoResult.code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IdentifyResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Uses the message extracted from the error when there is one, and
                        // otherwise the generic "not passed" text.
                        String message = ToastUtils
                                .fetchErrorMessage(e, "认证未通过，请提交真实信息");
                        ToastUtils.safeToast(getActivity(), message);
                    }

                    @Override
                    public void onNext(IdentifyResult identifyResult) {
                        processIdentifyResult(identifyResult);
                    }
                });
    }

    /**
     * A null result closes the dialog silently. State 0 shows a success toast, closes the dialog
     * and reports success. State 1 closes the dialog and reports the under-review case. Any other
     * value, such as 2, only shows a toast and leaves the dialog open so the user can try again or
     * go back.
     */
    private void processIdentifyResult(IdentifyResult identifyResult) {
        if (null == identifyResult) {
            dismissAllowingStateLoss();
        } else {
            int identifyState = identifyResult.identifyState;
            if (identifyState == 0) {
                ToastUtils.safeToast(getActivity(), "提交成功");
                dismissAllowingStateLoss();
                // The callback fires after dismissAllowingStateLoss, so the receiver may open its
                // next screen once this dialog is closing.
                if (authorizationCallback != null) {
                    authorizationCallback.onRealNameSuccess(identifyResult);
                }
            } else if (identifyState == 1) {
                dismissAllowingStateLoss();
                if (authorizationCallback != null) {
                    authorizationCallback.navigateToUnderReview();
                }
            } else {
                AntiToastManager.instance().show(getActivity(), "认证未通过，请提交真实信息", Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Fills the info panel's HTML with the user's name and ID card. These placeholders have no
     * trailing '#', unlike the game name one. checkIdentifyInfoValid has already ensured both
     * values are non-empty.
     */
    private void showTapTapIdentifyInfo(TapTapIdentifyInfoResult result) {
        Prompt tapAuthorizationInfoPrompt = UIConfigHelper.INSTANCE.tapAuthorizationInfoPrompt;
        if (tapAuthorizationInfoPrompt != null) {
            String description = "";
            if (tapAuthorizationInfoPrompt.description != null) {
                description = tapAuthorizationInfoPrompt.description;
                if (description.contains("#{userName}")) {
                    description = description.replace("#{userName}", result.name);
                }
                if (description.contains("#{userIdCard}")) {
                    description = description.replace("#{userIdCard}", result.idCard);
                }
            }
            webUserRealNameInfo.loadDataWithBaseURL(null, description, "text/html",
                    "utf-8", null);
            tvUseTapAuthorizationConfirmButton.setText(tapAuthorizationInfoPrompt.positiveButton);
        }
    }

    /**
     * Used both for an invalid lookup result and for a failed request. The configured description
     * is loaded as is, with no placeholder substitution.
     */
    private void showNoTapTapIdentifyInfo() {
        Prompt noTapAuthorizationInfoPrompt = UIConfigHelper.INSTANCE.noTapAuthorizationInfoPrompt;
        if (noTapAuthorizationInfoPrompt != null) {
            webUserRealNameInfo.loadDataWithBaseURL(null,
                    noTapAuthorizationInfoPrompt.description, "text/html",
                    "utf-8", null);
            tvUseTapAuthorizationConfirmButton.setText(noTapAuthorizationInfoPrompt.positiveButton);
        }
    }

    /**
     * Switches between the two panels. true hides the tips and the agree/disagree buttons and
     * shows the back arrow, the info WebView and the confirm button. false restores the tips
     * panel.
     */
    private void showFetchTapTapIdentifyInfoResult(boolean isSucceed) {
        if (isSucceed) {
            llUseTapRealNameTips.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            webUserRealNameInfo.setVisibility(View.VISIBLE);
            tvAgreeUseButton.setVisibility(View.GONE);
            tvDisagreeUseButton.setVisibility(View.GONE);
            tvUseTapAuthorizationConfirmButton.setVisibility(View.VISIBLE);
        } else {
            llUseTapRealNameTips.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            webUserRealNameInfo.setVisibility(View.GONE);
            tvAgreeUseButton.setVisibility(View.VISIBLE);
            tvDisagreeUseButton.setVisibility(View.VISIBLE);
            tvUseTapAuthorizationConfirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * All three fields must be non-empty. For example, a result with name "" fails this check and
     * leads to the no-info prompt.
     */
    private boolean checkIdentifyInfoValid(TapTapIdentifyInfoResult result) {
        return result != null && !TextUtils.isEmpty(result.idCard)
                && !TextUtils.isEmpty(result.name) && !TextUtils.isEmpty(result.code);
    }


    /**
     * The callback is invoked before the dialog is dismissed.
     */
    private void navigateToManualIdentify() {
        if (authorizationCallback != null) {
            authorizationCallback.navigateToRealName();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by ID. Close reports the cancellation and dismisses. Back returns to
        // the tips panel. Agree starts the TapTap lookup. Disagree goes to manual identification.
        int viewId = v.getId();
        if (viewId == R.id.iv_close) {
            if (authorizationCallback != null) {
                authorizationCallback.onCloseRealName();
            }
            dismissAllowingStateLoss();
        } else if (viewId == R.id.iv_back) {
            // Only visibility changes here. Tapping agree again performs a fresh fetch, which
            // replaces the stored result and the flag.
            showFetchTapTapIdentifyInfoResult(false);
        } else if (viewId == R.id.tv_agree_use_button) {
            fetchTapTapIdentifyInfo();
        } else if (viewId == R.id.tv_disagree_use_button) {
            navigateToManualIdentify();
        } else if (viewId == R.id.tv_use_tap_authorization_confirm_button) {
            // This flag, set by the last fetch result, decides whether a tap uploads the
            // authorization or falls back to manual entry.
            if (isIdentifyInfoResultEnable) {
                uploadTapTapAuthorizationInfo();
            } else {
                navigateToManualIdentify();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != fetchTapTapInfoSubscription) {
            fetchTapTapInfoSubscription.unsubscribe();
        }
        if (null != identifyFromTapTapSubscription) {
            identifyFromTapTapSubscription.unsubscribe();
        }
    }

    /**
     * Each method reports one outcome of the dialog to its host: success, review pending, switch
     * to manual identification, or closed by the user.
     */
    public interface AuthorizationCallback {
        void onRealNameSuccess(IdentifyResult result);

        void navigateToUnderReview();

        void navigateToRealName();

        void onCloseRealName();
    }
}
