// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.icu.util.Calendar;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.IdentifyState;
import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.TwoTuple;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.settings.AntiAddictionSettings;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Codes sent to the callback: 500 the user may play, 1000 the user switched account, 1030 no play
 * time left, 1095 play time remaining (minors). Minors play on Fridays, Saturdays and Sundays from
 * 20:00 to 21:00 Beijing time; they pay at most 50 yuan a time and 200 a month under 16, 100 and
 * 400 from 16, nothing under 8.
 */
public class AntiAddictionKit {
    private static final class State {
        Context context;
        String clientId;
        AntiAddictionFunctionConfig config;
        AntiAddictionCallback callback;
        String user;
        int ageLimit = -1;
    }

    private static State state;

    public static boolean initialized() {
        return state != null;
    }

    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config,
                            AntiAddictionCallback callback) {
        State s = new State();
        s.context = activity.getApplicationContext();
        s.clientId = clientId;
        s.config = config;
        s.callback = callback;
        AntiAddictionSettings.getInstance().setContext(activity);
        state = s;
    }

    /** The logged-in user's age limit (18, 16, 8 or 0), -1 without a login. */
    public static int currentUserAgeLimit() {
        return state == null ? -1 : state.ageLimit;
    }

    /** Adults play without a limit, so there is no play time to keep. */
    public static void enterGame() {
    }

    public static boolean showSwitchAccount() {
        return state != null && state.config != null && state.config.showSwitchAccount;
    }

    public static void switchAccount() {
        state.user = null;
        state.ageLimit = -1;
        state.callback.onCallback(1000, null);
    }

    /** Asks the kit's server for the user's identity record: fails without a network. */
    public static void fetchUserIdentifyState(String clientId, String userIdentifier, Callback<IdentifyState> callback) {
        NetworkInfo network = ((ConnectivityManager) state.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            callback.onError(new IOException("network unavailable"));
            return;
        }
        // The record is read from the app's preferences, where the kit asks its server; only the
        // network check above stands in for that request.
        IdentifyState record = AntiAddictionSettings.getInstance().getRecord(clientId, userIdentifier);
        callback.onSuccess(record != null ? record : new IdentifyState());
    }

    /** Logs in again with the token of the user's last login on this device. */
    public static void login(String userIdentifier, AntiAddictionLoginCallback callback) {
        TwoTuple<String, Integer> cached = AntiAddictionSettings.getInstance().getCachedUserInfo(state.context, userIdentifier);
        if (cached == null) {
            callback.onError(new IllegalStateException("no earlier login of " + userIdentifier));
            return;
        }
        login(userIdentifier, cached.firstParam, cached.secondParam, callback);
    }

    public static void login(String userIdentifier, String antiAddictionToken, int ageLimit, AntiAddictionLoginCallback callback) {
        IdentifyState record = AntiAddictionSettings.getInstance().getRecord(state.clientId, userIdentifier);
        if (record == null || record.authState != 0 || !record.antiAddictionToken.equals(antiAddictionToken)
                || record.ageLimit != ageLimit) {
            callback.onError(new IllegalArgumentException("invalid anti-addiction token"));
            return;
        }
        state.user = userIdentifier;
        state.ageLimit = ageLimit;
        AntiAddictionSettings.getInstance().cacheUserInfo(userIdentifier, antiAddictionToken, ageLimit);
        callback.onSuccess();
        if (ageLimit == 18) {
            state.callback.onCallback(500, null);
            return;
        }
        // Play is decided once, at login, from the Beijing clock alone, and nothing in this stub
        // counts play time afterwards, whereas the kit itself keeps timing the session.
        Calendar now = AntiAddictionSettings.getInstance().now();
        int day = now.get(Calendar.DAY_OF_WEEK);
        boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        if (playDay && now.get(Calendar.HOUR_OF_DAY) == 20) {
            state.callback.onCallback(500, null);
            state.callback.onCallback(1095, promptData("remainTime", 60 - now.get(Calendar.MINUTE)));
        } else {
            state.callback.onCallback(1030, promptData("outOfPlayableTime", 0));
        }
    }

    public static void checkPayLimit(long amount, Callback<CheckPayResult> callback) {
        if (state == null || state.user == null) {
            callback.onError(new IllegalStateException("no user logged in"));
            return;
        }
        String refusal = null;
        int age = state.ageLimit;
        if (age < 8) {
            refusal = "payForbidden";
        } else if (age < 18) {
            if (amount > (age < 16 ? 5000 : 10000)) {
                refusal = "paySingleLimit";
            } else if (AntiAddictionSettings.getInstance().getMonthPaid(state.user) + amount > (age < 16 ? 20000 : 40000)) {
                refusal = "payMonthLimit";
            }
        }
        CheckPayResult result = new CheckPayResult();
        result.status = refusal == null;
        if (refusal != null) {
            Prompt prompt = UIConfigHelper.INSTANCE.prompts.get(refusal);
            result.title = prompt.title;
            result.description = prompt.description;
        }
        callback.onSuccess(result);
    }

    public static void submitPayResult(long amount, Callback<SubmitPayResult> callback) {
        if (state == null || state.user == null) {
            callback.onError(new IllegalStateException("no user logged in"));
            return;
        }
        AntiAddictionSettings.getInstance().addMonthPaid(state.user, amount);
        callback.onSuccess(new SubmitPayResult());
    }

    private static Map<String, Object> promptData(String key, int minutes) {
        Prompt prompt = UIConfigHelper.INSTANCE.prompts.get(key);
        Map<String, Object> data = new HashMap<>();
        data.put("title", prompt.title);
        data.put("description", prompt.description.replace("#{minutes}", String.valueOf(minutes)));
        return data;
    }
}
