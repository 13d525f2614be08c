// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;

import com.google.gson.Gson;
import com.tapsdk.antiaddiction.entities.CommonConfig;
import com.tapsdk.antiaddiction.entities.IdentifyState;
import com.tapsdk.antiaddiction.entities.TwoTuple;

/**
 * The kit's stores, kept in the app's preferences: the identity records (what the kit's server
 * holds), the last login of each user on this device, and each minor's payments by month.
 */
public class AntiAddictionSettings {
    private static final AntiAddictionSettings INSTANCE = new AntiAddictionSettings();
    private final CommonConfig commonConfig = new CommonConfig();
    private final Gson gson = new Gson();
    private Context context;

    public static AntiAddictionSettings getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    /** Beijing time, which the play-time and pay rules follow. */
    public Calendar now() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /** The anti-addiction token and age limit of the user's last login here, or null. */
    public TwoTuple<String, Integer> getCachedUserInfo(Context context, String userIdentifier) {
        IdentifyState login = read(context, "logins", userIdentifier);
        return login == null ? null : new TwoTuple<>(login.antiAddictionToken, login.ageLimit);
    }

    public void cacheUserInfo(String userIdentifier, String token, int ageLimit) {
        IdentifyState login = new IdentifyState();
        login.antiAddictionToken = token;
        login.ageLimit = ageLimit;
        prefs(context, "logins").edit().putString(userIdentifier, gson.toJson(login)).apply();
    }

    public IdentifyState getRecord(String clientId, String userIdentifier) {
        return read(context, "records", clientId + "/" + userIdentifier);
    }

    public void saveRecord(String clientId, String userIdentifier, IdentifyState record) {
        prefs(context, "records").edit().putString(clientId + "/" + userIdentifier, gson.toJson(record)).apply();
    }

    /** Amount paid by the user in the current month, in cents. */
    public long getMonthPaid(String userIdentifier) {
        return prefs(context, "payments").getLong(monthKey(userIdentifier), 0);
    }

    public void addMonthPaid(String userIdentifier, long amount) {
        String key = monthKey(userIdentifier);
        SharedPreferences payments = prefs(context, "payments");
        payments.edit().putLong(key, payments.getLong(key, 0) + amount).apply();
    }

    private String monthKey(String userIdentifier) {
        Calendar now = now();
        return userIdentifier + "/" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
    }

    private IdentifyState read(Context context, String store, String key) {
        String json = prefs(context, store).getString(key, null);
        return json == null ? null : gson.fromJson(json, IdentifyState.class);
    }

    private static SharedPreferences prefs(Context context, String store) {
        return context.getSharedPreferences("antiaddiction_" + store, Context.MODE_PRIVATE);
    }
}
