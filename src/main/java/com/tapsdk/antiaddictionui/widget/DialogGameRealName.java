/*
 * Collects a user's real name and ID number, submits them through IdentityModel, and reports the
 * outcome to a RealNameResultCallback. getInstance stores the ids and the hasAuthRecord flag in
 * the arguments Bundle, and handleArgumentsData reads them back. initView uses hasAuthRecord to
 * pick the shared prompt and to decide whether long tips are cut to three lines with a tappable
 * detail panel. The function button validates the two fields, then request2CheckIdentificationInfo
 * runs the check on an io thread and hands the result to processIdentifyResult on the main thread.
 * A result still under review turns the form into a waiting message, after which the same button
 * only closes the dialog.
 */
package com.tapsdk.antiaddictionui.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.antiaddiction.entities.IdentificationInfo;
import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddiction.models.IdentityModel;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.Subscription;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ToastUtils;

public class DialogGameRealName extends AbsBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DialogGameRealName";

    private TextView tvTitle;
    private ImageView ivClose;
    private TextView tvRealNameTips;
    private EditText etUserRealName;
    private EditText etUserIdentification;
    private TextView tvFunctionButton;
    private TextView tvUserAuthorizationVerifyingTips;
    private LinearLayout llDetailTips;
    private TextView tvDetailInformationTips;

    private String clientId;
    private String userIdentifier;

    /**
     * When true, the has-record prompt is shown in full, with no truncation and no detail panel on
     * tap.
     */
    private boolean hasAuthRecord;

    /**
     * Tips longer than this many lines are cut and end with tipsSuffix.
     */
    private static final int DETAIL_TIPS_MAX_LINE = 3;
    /**
     * Appended after the cut tips in color and bold. Its length (five chars, a space plus four)
     * feeds the cut-point arithmetic.
     */
    private final String tipsSuffix = " 详细内容";

    private RealNameResultCallback realNameResultCallback;

    /**
     * Held so a new submission can cancel an earlier in-flight one and onDestroy can cancel the
     * last.
     */
    private Subscription identificationCheckSubscription;

    private final IdentityModel identityModel = new IdentityModel();

    /**
     * Created on the first valid submit and reused afterwards, so it always holds the most
     * recently validated name and ID.
     */
    private IdentificationInfo userEditIdentificationInfo;

    /**
     * Set only by a still-under-review result, and it switches the function button from submit to
     * close.
     */
    private boolean isIdentificationInfoVerifying = false;

    /**
     * The callback is a plain field, not in the Bundle, so a dialog the system recreates has none
     * and its results reach no one.
     */
    public static DialogGameRealName getInstance(String clientId, String userIdentifier, boolean hasAuthRecord, RealNameResultCallback callback) {
        DialogGameRealName dialog = new DialogGameRealName();
        Bundle bundle = new Bundle();
        bundle.putString("client_id", clientId);
        bundle.putString("user_identifier", userIdentifier);
        bundle.putBoolean("key_has_auth_record", hasAuthRecord);
        dialog.setArguments(bundle);
        dialog.realNameResultCallback = callback;

        return dialog;
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_game_real_name;
    }

    @Override
    public void initView(View viewRoot) {
        View includeTitleBar = viewRoot.findViewById(R.id.include_title_bar);
        tvTitle = includeTitleBar.findViewById(R.id.tv_title);
        ivClose = includeTitleBar.findViewById(R.id.iv_close);
        tvRealNameTips = viewRoot.findViewById(R.id.tv_real_name_tips);
        etUserRealName = viewRoot.findViewById(R.id.et_user_real_name);
        etUserIdentification = viewRoot.findViewById(R.id.et_user_identification);
        tvFunctionButton = viewRoot.findViewById(R.id.tv_function_button);
        tvUserAuthorizationVerifyingTips = viewRoot.findViewById(R.id.tv_user_authorization_verifying_tips);
        llDetailTips = viewRoot.findViewById(R.id.ll_detail_tips);
        tvDetailInformationTips = viewRoot.findViewById(R.id.tv_detail_information_tips);

        Prompt handledPrompt;

        // Either prompt comes from shared config and may be null, in which case the title, tips
        // and button keep their layout texts.
        if (hasAuthRecord) {
            handledPrompt = UIConfigHelper.INSTANCE.hasAuthRecordTipsPrompt;
        } else {
            handledPrompt = UIConfigHelper.INSTANCE.gameRealNameTipsPrompt;
        }

        if (null != handledPrompt) {
            tvTitle.setText(handledPrompt.title);
            Spanned tips = Html.fromHtml(handledPrompt.description);
            tvRealNameTips.setText(tips);
            // The detail panel gets the full, uncut tips and scrolls, so text dropped by the
            // truncation below is still reachable.
            tvDetailInformationTips.setText(tips);
            tvFunctionButton.setText(handledPrompt.positiveButton);
        }

        if (!hasAuthRecord) {
            // Posted so it runs after the TextView has been laid out; before layout, the line
            // count and getLayout do not reflect the real text.
            tvRealNameTips.post(new Runnable() {
                @Override
                public void run() {
                    if (tvRealNameTips.getLineCount() > DETAIL_TIPS_MAX_LINE) {
                        // Cuts room for "..." plus the suffix out of the third line. For example,
                        // if line three ends at offset 60, endIndex = 60 - 5 - 3 = 52, and 52 + 3
                        // + 5 = 60 chars again.
                        int endIndex = tvRealNameTips.getLayout().getLineEnd(DETAIL_TIPS_MAX_LINE - 1)
                                - tipsSuffix.length() - 3;
                        // toString drops the Html styling, so in the cut text only the suffix
                        // carries spans.
                        String substring = tvRealNameTips.getText().toString();
                        String tips = substring.substring(0, endIndex) + "..." + tipsSuffix;
                        SpannableString spannableString = new SpannableString(tips);
                        int tipStartIndex = tips.indexOf(tipsSuffix);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#15C5CE"));
                        spannableString.setSpan(colorSpan, tipStartIndex, tipStartIndex + tipsSuffix.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                        spannableString.setSpan(styleSpan, tipStartIndex, tipStartIndex + tipsSuffix.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tvRealNameTips.setText(spannableString);
                    }
                }
            });
        }

        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(this);
        tvRealNameTips.setOnClickListener(this);
        tvFunctionButton.setOnClickListener(this);

        // Lets the full tips in the detail panel scroll inside their fixed view.
        tvDetailInformationTips.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Sets only the input type, leaving the key listener as is, so the numeric keyboard is
        // shown but typed characters are not filtered here.
        etUserIdentification.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void handleArgumentsData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            clientId = bundle.getString("client_id");
            userIdentifier = bundle.getString("user_identifier");
            hasAuthRecord = bundle.getBoolean("key_has_auth_record");
        }
    }

    /**
     * Does nothing until checkIdentificationInfo has filled userEditIdentificationInfo.
     */
    private void request2CheckIdentificationInfo() {
        if (null == userEditIdentificationInfo) {
            return;
        }
        // Cancels any in-flight check, so only the latest submission's result reaches
        // processIdentifyResult.
        if (null != identificationCheckSubscription &&
                !identificationCheckSubscription.isUnsubscribed()) {
            identificationCheckSubscription.unsubscribe();
        }
        // The network check runs on the io scheduler, and the callbacks run on the main thread
        // because they touch views and show toasts.
        identificationCheckSubscription =
                identityModel.identifyUserManually(clientId,
                                userIdentifier,
                                userEditIdentificationInfo.name,
                                userEditIdentificationInfo.idCard).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<IdentifyResult>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Shows the error's message, or the fixed fallback, and leaves
                                // isIdentificationInfoVerifying unchanged so the user can
                                // resubmit.
                                ToastUtils.safeToast(getActivity(), ToastUtils.fetchErrorMessage(e, "认证未通过，请提交真实信息"));
                            }

                            @Override
                            public void onNext(IdentifyResult result) {
                                processIdentifyResult(result);
                            }
                        });
    }

    /**
     * Maps identifyState to the UI. 0 reports success, calls back and closes; 1 swaps the form for
     * the waiting message; any other value or a null result only toasts a failure and keeps the
     * form editable.
     */
    private void processIdentifyResult(IdentifyResult result) {
        if (null == result) {
            isIdentificationInfoVerifying = false;
            ToastUtils.safeToast(getActivity(), "认证未通过，请提交真实信息");
        } else {
            // 0: identified, 1: still being verified
            if (result.identifyState == 0) {
                ToastUtils.safeToast(getActivity(), "提交成功");
                if (null != realNameResultCallback) {
                    realNameResultCallback.onRealNameSuccess(result);
                }
                dismissAllowingStateLoss();
            } else if (result.identifyState == 1) {
                // From now on the function button closes instead of resubmitting, and its text
                // becomes the in-certification prompt's button if that prompt exists.
                isIdentificationInfoVerifying = true;
                tvUserAuthorizationVerifyingTips.setVisibility(View.VISIBLE);
                tvRealNameTips.setVisibility(View.GONE);
                etUserRealName.setVisibility(View.GONE);
                etUserIdentification.setVisibility(View.GONE);
                Prompt duringCertificationPrompt = UIConfigHelper.INSTANCE.duringCertificationPrompt;
                if (null != duringCertificationPrompt) {
                    tvUserAuthorizationVerifyingTips.setText(Html.fromHtml(duringCertificationPrompt.description));
                    tvFunctionButton.setText(duringCertificationPrompt.positiveButton);
                }
            } else {
                isIdentificationInfoVerifying = false;
                ToastUtils.safeToast(getActivity(), "认证未通过，请提交真实信息");
            }
        }
    }

    /**
     * Only checks that both fields are non-empty. A value of spaces has length above zero and
     * passes, and no format check is done on the ID.
     */
    private boolean checkIdentificationInfo() {
        String name = etUserRealName.getEditableText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.safeToast(getActivity(), "实名信息不能为空");
            return false;
        }
        String idCard = etUserIdentification.getEditableText().toString();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.safeToast(getActivity(), "实名信息不能为空");
            return false;
        }

        if (null == userEditIdentificationInfo) {
            userEditIdentificationInfo = new IdentificationInfo();
        }

        userEditIdentificationInfo.name = name;
        userEditIdentificationInfo.idCard = idCard;

        return true;
    }

    /**
     * Despite the name, it also hides the panel when it was showing, so calling it changes state.
     */
    private boolean isDetailTipsShowing() {
        if (llDetailTips.getVisibility() == View.VISIBLE) {
            llDetailTips.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Any click while the detail panel is open only closes the panel, and the click's own
        // action is dropped.
        if (isDetailTipsShowing()) {
            return;
        }
        int resId = v.getId();

        // Notifies the callback before dismissing, so the host learns of the close even if no
        // result ever arrived.
        if (resId == R.id.iv_close) {
            if (null != realNameResultCallback) {
                realNameResultCallback.onCloseRealName();
            }
            dismissAllowingStateLoss();
        } else if (resId == R.id.tv_real_name_tips) {
            if (!hasAuthRecord) {
                llDetailTips.setVisibility(View.VISIBLE);
            }
        } else if (resId == R.id.tv_function_button) {
            // Before a review-pending result this validates and submits. After one, the same
            // button only closes the dialog.
            if (!isIdentificationInfoVerifying) {
                if (checkIdentificationInfo()) {
                    request2CheckIdentificationInfo();
                }
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late result from toasting or touching views of a destroyed dialog.
        if (null != identificationCheckSubscription) {
            identificationCheckSubscription.unsubscribe();
        }
    }

    /**
     * onRealNameSuccess fires only for state 0 with the full result, and onCloseRealName only from
     * the close icon.
     */
    public interface RealNameResultCallback {
        void onRealNameSuccess(IdentifyResult result);

        void onCloseRealName();
    }

}
