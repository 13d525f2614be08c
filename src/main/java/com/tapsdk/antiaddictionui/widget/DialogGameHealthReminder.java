/*
 * Shows a reminder dialog for one of five anti-addiction limit states and routes its button clicks
 * to process exit, account switching or a caller-supplied callback. getInstance packs the limit
 * type and display strings into the arguments Bundle, and handleArgumentsData unpacks them into
 * fields. initView then needs currentLimitType already set, because it uses it to pick which
 * buttons show and where the texts come from. The in-certification state takes its texts from the
 * shared UIConfigHelper prompt instead of the arguments. onClick reads the same currentLimitType
 * to decide whether the function button exits the process, calls enterGame or only closes the
 * dialog.
 */
package com.tapsdk.antiaddictionui.widget;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;

public class DialogGameHealthReminder extends AbsBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DialogAccountLimit";

    //未实名认证
    public static final int TYPE_UN_REAL_NAME = 1001;
    //未成年人认证中
    public static final int TYPE_DURING_CERTIFICATION = 1002;
    //不可玩时段或使用时长已到
    public static final int TYPE_OUT_OF_PLAYABLE_TIME = 1003;
    //剩余时间提示
    public static final int TYPE_REMAIN_TIME_TIPS = 1004;
    //付费功能限制
    public static final int TYPE_PAY_LIMIT = 1005;

    private TextView tvTitle;
    private TextView tvSwitchAccountButton;
    private TextView tvExitGameButton;
    /**
     * At most one of tvNavigation2RealNameButton and tvFunctionButton is visible at a time, and
     * both receive the prompt's positive-button text.
     */
    private TextView tvNavigation2RealNameButton;
    private TextView tvFunctionButton;
    private TextView tvLimitTips;

    private String clientId;
    private String userIdentifier;

    private String title;
    private String description;
    private String negativeButtonStr;
    private String positiveButtonStr;

    private Callback reminderCallback;

    /**
     * Holds one of the TYPE_ constants. If the arguments Bundle is missing it stays 0, which
     * matches none of them: the single function button is shown, and clicking it only closes the
     * dialog.
     */
    private int currentLimitType;

    /**
     * Type and strings go into the arguments Bundle and are read back in handleArgumentsData. The
     * callback is only a field, so it is not in the Bundle: a dialog the system recreates has none,
     * and its buttons then only close it or exit.
     */
    public static DialogGameHealthReminder getInstance(String clientId, String userIdentifier,
                                                       int type, String title, String description,
                                                       String negativeButtonStr, String positiveButtonStr,
                                                       Callback remindCallback) {
        DialogGameHealthReminder dialog = new DialogGameHealthReminder();
        Bundle bundle = new Bundle();
        bundle.putString("client_id", clientId);
        bundle.putString("user_identifier", userIdentifier);
        bundle.putInt("key_limit_type", type);
        bundle.putString("key_title", title);
        bundle.putString("key_desc", description);
        bundle.putString("key_negative_button", negativeButtonStr);
        bundle.putString("key_positive_button", positiveButtonStr);
        dialog.setArguments(bundle);
        dialog.reminderCallback = remindCallback;

        return dialog;
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_game_health_reminder;
    }

    @Override
    public void initView(View viewRoot) {
        tvTitle = viewRoot.findViewById(R.id.include_title_bar).findViewById(R.id.tv_title);
        tvLimitTips = viewRoot.findViewById(R.id.tv_limit_tips);
        tvSwitchAccountButton = viewRoot.findViewById(R.id.tv_switch_account_button);
        tvExitGameButton = viewRoot.findViewById(R.id.tv_exit_game_button);
        tvNavigation2RealNameButton = viewRoot.findViewById(R.id.tv_navigate_to_real_name_button);
        tvFunctionButton = viewRoot.findViewById(R.id.tv_function_button);

        tvSwitchAccountButton.setOnClickListener(this);
        tvExitGameButton.setOnClickListener(this);
        tvNavigation2RealNameButton.setOnClickListener(this);
        tvFunctionButton.setOnClickListener(this);

        // Runs after the views are found and before the texts are set; it reads currentLimitType,
        // so handleArgumentsData must already have run or every check sees 0.
        updateButtonView();

        // This runs after updateButtonView, so the kit's flag, not the limit type, decides the
        // final visibility of the switch-account button.
        tvSwitchAccountButton.setVisibility(AntiAddictionKit.showSwitchAccount() ? View.VISIBLE : View.GONE);

        Prompt handledPrompt;

        // In the in-certification state the argument strings are ignored and the shared prompt is
        // used. If that prompt is null, the views keep their layout texts.
        if (currentLimitType == TYPE_DURING_CERTIFICATION) {
            handledPrompt = UIConfigHelper.INSTANCE.duringCertificationPrompt;
        } else {
            handledPrompt = new Prompt();
            handledPrompt.title = title;
            handledPrompt.description = description;
            handledPrompt.negativeButton = negativeButtonStr;
            handledPrompt.positiveButton = positiveButtonStr;
        }

        if (null != handledPrompt) {
            tvTitle.setText(handledPrompt.title);
            tvLimitTips.setText(Html.fromHtml(handledPrompt.description));
            tvExitGameButton.setText(handledPrompt.negativeButton);
            // Both positive buttons get the same text because updateButtonView leaves only one of
            // them visible.
            tvNavigation2RealNameButton.setText(handledPrompt.positiveButton);
            tvFunctionButton.setText(handledPrompt.positiveButton);
        }
    }

    /**
     * Picks the button set from currentLimitType. For example, TYPE_UN_REAL_NAME (1001) shows exit
     * plus go-to-real-name, while 1002 to 1005 show only the function button. 1004 and 1005 also
     * hide switch-account.
     */
    private void updateButtonView() {
        if (currentLimitType == TYPE_UN_REAL_NAME) {
            tvExitGameButton.setVisibility(View.VISIBLE);
            tvNavigation2RealNameButton.setVisibility(View.VISIBLE);
            tvFunctionButton.setVisibility(View.GONE);
        } else {
            tvExitGameButton.setVisibility(View.GONE);
            tvNavigation2RealNameButton.setVisibility(View.GONE);
            tvFunctionButton.setVisibility(View.VISIBLE);
        }

        if (currentLimitType == TYPE_REMAIN_TIME_TIPS ||
                currentLimitType == TYPE_PAY_LIMIT) {
            tvSwitchAccountButton.setVisibility(View.GONE);
        } else {
            tvSwitchAccountButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleArgumentsData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            clientId = bundle.getString("client_id");
            userIdentifier = bundle.getString("user_identifier");
            currentLimitType = bundle.getInt("key_limit_type");
            title = bundle.getString("key_title");
            description = bundle.getString("key_desc");
            negativeButtonStr = bundle.getString("key_negative_button");
            positiveButtonStr = bundle.getString("key_positive_button");
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        if (resId == R.id.tv_switch_account_button) {
            AntiAddictionKit.switchAccount();
            dismissAllowingStateLoss();
        } else if (resId == R.id.tv_exit_game_button) {
            // Ends the whole process immediately, without dismissing the dialog or notifying the
            // callback.
            System.exit(0);
        } else if (resId == R.id.tv_navigate_to_real_name_button) {
            // Dismisses before calling back. With no callback, as in a recreated dialog, the click
            // only closes it.
            dismissAllowingStateLoss();
            if (null != reminderCallback) {
                reminderCallback.navigateToRealName();
            }
        } else if (resId == R.id.tv_function_button) {
            // Every type dismisses first, so exit, enterGame and the pay-limit close all follow
            // the close request. TYPE_UN_REAL_NAME never gets here because that type hides this
            // button.
            dismissAllowingStateLoss();
            if (currentLimitType == TYPE_DURING_CERTIFICATION) {
                System.exit(0);
            } else if (currentLimitType == TYPE_OUT_OF_PLAYABLE_TIME) {
                System.exit(0);
            } else if (currentLimitType == TYPE_REMAIN_TIME_TIPS) {
                if (null != reminderCallback) {
                    reminderCallback.enterGame();
                }
            } else if (currentLimitType == TYPE_PAY_LIMIT) {
                dismissAllowingStateLoss();
            }
        }

    }

    /**
     * Implemented by the host. navigateToRealName is fired by the go-to-real-name button, and
     * enterGame by the function button in the remaining-time state.
     */
    public interface Callback {
        void navigateToRealName();

        void enterGame();

        void confirmNotice();
    }

}
