/*
 * Drives the anti-addiction UI end to end under Robolectric. Each test starts a user with startup,
 * finds the dialog fragment that appears, clicks its views, and then checks isReady and the codes
 * the init callback collected. setUp clears the kit's static state, signs the platform out and
 * pins the clock, so no kit, login or time carries over between tests. Background work is awaited
 * by waitUntil, which polls a condition while idling the main looper; shown, click and
 * agreeAndFetch are built on it. shown searches the activity field, so a test that swaps the
 * activity must assign the field first.
 */
package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.models.IdentityModel;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.okhttp3.OkHttpClient;
import com.tapsdk.antiaddiction.skynet.retrofit2.Retrofit;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import platformlogin.OpenService;
import platformlogin.PlatformLogin;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionUIImplTest {
    /**
     * Entered as ID numbers in the real-name dialog. ADULT is also the identity signed in on the
     * platform, and it must not show up in the HTTP log.
     */
    static final String ADULT = "110105199003071239";
    static final String MINOR = "110105201203071233";

    Activity activity;
    IAntiAddictionUI ui;
    /**
     * Each code passed to the init callback, in arrival order. Tests compare the whole list, so
     * one extra or reordered code fails them.
     */
    final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the kit lives once per process: start each test with a fresh one
        Field kitState = AntiAddictionKit.class.getDeclaredField("state");
        // setAccessible lets reflection write the field whatever its access modifier. Because the
        // field is static, set takes a null target.
        kitState.setAccessible(true);
        kitState.set(null, null);
        // Without this, a platform login from an earlier test would give the next startup a token
        // it never asked for.
        PlatformLogin.signOut();
        // Set before the activity is built. At 20:30 the minor has half an hour left before the
        // 21:00 end that minorOutsideThePlayHourIsTurnedAway shows, so
        // minorEntersGameOnlyFromTheReminder expects a tip of 30 minutes.
        setBeijingTime(2026, 12, 18, 20, 30); // a Friday, inside the minors' play hour
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ui = new AntiAddictionUIImpl();
        // The lambda is the only sink for result codes, so everything asserted about codes comes
        // through it.
        ui.init(activity, "client-1", new AntiAddictionFunctionConfig(false), (code, data) -> codes.add(code));
    }

    @Test
    public void newAdultNamesHimselfAndIsReady() throws Exception {
        // With false as the second argument, startup shows the manual real-name dialog.
        // authorizationDialog passes true and gets the authorization dialog instead.
        ui.startup(activity, false, "user-1");
        DialogGameRealName dialog = shown(DialogGameRealName.class);
        // Submitting with both fields empty only shows a toast: nothing is sent, and the UI stays
        // not ready.
        click(dialog, R.id.tv_function_button);
        assertEquals("实名信息不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isReady());

        submitIdentity(dialog, "张三", ADULT);
        // Verification runs off the main thread, so the test polls until code 500 arrives rather
        // than asserting right away.
        waitUntil(() -> codes.contains(500));
        assertTrue(ui.isReady());
    }

    @Test
    public void minorEntersGameOnlyFromTheReminder() throws Exception {
        DialogGameHealthReminder reminder = minorsReminder("user-2");
        assertTrue(text(reminder, R.id.tv_limit_tips).contains("30 分钟"));
        // Code 1095 is reported as soon as the reminder shows, yet isReady stays false until the
        // player leaves the reminder.
        assertEquals(List.of(1095), codes);
        assertFalse(ui.isReady());

        click(reminder, R.id.tv_function_button);
        assertEquals(List.of(1095, 500), codes);
        assertTrue(ui.isReady());
    }

    @Test
    public void platformTokenLetsTheAuthorizationDialogFetchTheSignedIdentity() throws Exception {
        List<String> logged = new ArrayList<>();
        // The OkHttp client logs through java.util.logging, so a handler on its class logger
        // collects every line it writes during the fetch.
        Logger okHttp = Logger.getLogger(OkHttpClient.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        okHttp.addHandler(handler);
        DialogTapAuthorization dialog = authorizationDialog("user-3");
        agreeAndFetch(dialog);
        // Detached as soon as the fetch is done, so traffic from later tests is not added to this
        // list.
        okHttp.removeHandler(handler);
        assertTrue(String.join("\n", logged).contains("--> GET"));
        // The request line must be logged, but neither the MAC authorization header value nor the
        // ID number may appear in it.
        assertFalse(String.join("\n", logged).contains("MAC id="));
        assertFalse(String.join("\n", logged).contains(ADULT));
        WebView info = dialog.getView().findViewById(R.id.web_user_real_name_info);
        // The fetched identity is rendered into the web view through loadDataWithBaseURL.
        // Robolectric records the last data passed, so the signed-in name can be found there.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("李四"));

        click(dialog, R.id.tv_use_tap_authorization_confirm_button);
        waitUntil(() -> codes.contains(500));
        assertTrue(ui.isReady());
    }

    @Test
    public void unsignedOrClosedAuthorizationFallsBackOrReports9002() throws Exception {
        DialogTapAuthorization dialog = authorizationDialog("user-4");
        PlatformLogin.signIn("王五", ADULT); // the token the dialog signs with no longer matches
        agreeAndFetch(dialog);
        click(dialog, R.id.tv_use_tap_authorization_confirm_button);
        // When the confirm step fails, the flow falls back to the manual dialog instead of
        // reporting an error.
        DialogGameRealName manual = shown(DialogGameRealName.class);

        click(manual, R.id.iv_close);
        // Closing the manual dialog reports 9002. Closing the authorization dialog at a new
        // startup reports 9002 again, so two codes are expected.
        assertEquals(List.of(9002), codes);
        ui.startup(activity, true, "user-4");
        click(shown(DialogTapAuthorization.class), R.id.iv_close);
        assertEquals(List.of(9002, 9002), codes);
    }

    @Test
    public void failedConfigFetchOffersARetryOfTheStartup() throws Exception {
        // The activity is built before broken is set, so its own setup can still read the assets.
        UnreadableAssetsActivity unreadable = Robolectric.buildActivity(UnreadableAssetsActivity.class).setup().get();
        // shown looks up fragments in this field, so the broken activity must replace the default
        // one here.
        activity = unreadable;
        unreadable.broken = true;
        ui.startup(activity, false, "user-11");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        // The failed config fetch produces an AlertDialog rather than a fragment. Its positive
        // button runs the startup again.
        assertEquals(activity.getString(R.string.antiaddictionui_fetch_realname_fail), shadowOf(retry).getMessage());
        // The assets are made readable before the retry is clicked, so the second attempt gets
        // through to the real-name dialog.
        unreadable.broken = false;
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(DialogGameRealName.class);
    }

    @Test
    public void recreatedRealNameReminderClosesWithoutItsCallback() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The reminder is built directly with a callback, bypassing startup, so that what happens
        // to the callback when the activity is recreated can be tested on its own.
        DialogGameHealthReminder.getInstance("client-1", "user-12", DialogGameHealthReminder.TYPE_UN_REAL_NAME,
                "", "", "退出游戏", "去实名", new DialogGameHealthReminder.Callback() {
                    public void navigateToRealName() { codes.add(1050); }
                    public void enterGame() { }
                    public void confirmNotice() { }
                }).show(controller.get().getFragmentManager(), "reminder");
        // recreate destroys the activity and restores the dialog from saved state into a new one.
        // The callback handed to getInstance belonged to the old instance.
        activity = controller.recreate().get();
        DialogGameHealthReminder recreated = shown(DialogGameHealthReminder.class);
        // The restored dialog must still dismiss itself when its button is clicked, even though
        // its callback was not restored.
        click(recreated, R.id.tv_navigate_to_real_name_button);
        assertFalse(recreated.isAdded());
    }

    @Test
    public void knownUserLogsInWithoutDialogAndOfflineFallsBackToTheCachedLogin() throws Exception {
        // Verifying the identity directly, and blocking until it is done, makes user-5 a known
        // user before startup. startup then reports 500 without showing any dialog.
        new IdentityModel().identifyUserManually("client-1", "user-5", "张三", ADULT).toBlocking().first();
        ui.startup(activity, false, "user-5");
        // equals, not contains, so a second code would fail this check.
        waitUntil(() -> codes.equals(List.of(500)));

        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        // The connected network info is saved so it can be restored before the retry below.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, startup for the known user still reports 500 from the cached
        // login.
        shadowOf(network).setActiveNetworkInfo(null);
        ui.startup(activity, false, "user-5");
        waitUntil(() -> codes.equals(List.of(500, 500)));

        // user-6 has no cached login, so being offline ends in the retry alert rather than a
        // dialog.
        ui.startup(activity, false, "user-6");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.antiaddictionui_fetch_realname_fail), shadowOf(retry).getMessage());
        shadowOf(network).setActiveNetworkInfo(connected);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(DialogGameRealName.class);
    }

    @Test
    public void refusedAndPendingIdentitiesComeBackAtTheNextStartup() throws Exception {
        ui.startup(activity, false, "user-7");
        DialogGameRealName dialog = shown(DialogGameRealName.class);
        // This ID number is answered with the refusal toast. The next startup for the same user
        // shows the dialog again with a tip saying it did not pass.
        submitIdentity(dialog, "张三", "110105199003071230");
        waitUntil(() -> "认证未通过，请提交真实信息".equals(ShadowToast.getTextOfLatestToast()));
        click(dialog, R.id.iv_close);
        ui.startup(activity, false, "user-7");
        DialogGameRealName again = shown(DialogGameRealName.class);
        assertTrue(text(again, R.id.tv_real_name_tips).contains("未能通过"));
        click(again, R.id.iv_close);

        ui.startup(activity, false, "user-8");
        DialogGameRealName pending = shown(DialogGameRealName.class);
        submitIdentity(pending, "陈大文", "810000199003071237");
        // This identity comes back as still under review, which the dialog shows with the
        // verifying tip.
        waitUntil(() -> visible(pending, R.id.tv_user_authorization_verifying_tips));
        click(pending, R.id.tv_function_button);
        // A pending identity gets a reminder mentioning review at the next startup and never
        // yields code 500.
        ui.startup(activity, false, "user-8");
        assertTrue(text(shown(DialogGameHealthReminder.class), R.id.tv_limit_tips).contains("审核中"));
        assertFalse(codes.contains(500));
    }

    @Test
    public void minorOutsideThePlayHourIsTurnedAway() throws Exception {
        // At 21:00, the end of the hour the tip names, the minor is reported with 1030 alone and
        // is not made ready.
        setBeijingTime(2026, 12, 19, 21, 0);
        DialogGameHealthReminder reminder = minorsReminder("user-9");
        assertTrue(text(reminder, R.id.tv_limit_tips).contains("20:00 至 21:00"));
        assertEquals(List.of(1030), codes);
        assertFalse(ui.isReady());
    }

    @Test
    public void payLimitFollowsTheAgeRuleAndCountsSubmittedPayments() throws Exception {
        List<Object> results = new ArrayList<>();
        // results records either the status or the error class, so one list can hold both outcomes
        // in order.
        Callback<CheckPayResult> check = new Callback<CheckPayResult>() {
            public void onSuccess(CheckPayResult data) { results.add(data.status); }
            public void onError(Throwable throwable) { results.add(throwable.getClass()); }
        };
        // Calling checkPayLimit before any startup answers onError with an IllegalStateException.
        ui.checkPayLimit(activity, 100, check);
        assertEquals(List.of(IllegalStateException.class), results);

        // The minor is verified directly, so startup goes straight to the play-time reminder.
        // Clicking the reminder enters the game.
        new IdentityModel().identifyUserManually("client-1", "user-10", "小明", MINOR).toBlocking().first();
        ui.startup(activity, false, "user-10");
        click(shown(DialogGameHealthReminder.class), R.id.tv_function_button);
        results.clear();
        ui.checkPayLimit(activity, 5000, check);
        // 5000 passes and 5001 is refused. The single-payment limit for this minor therefore sits
        // at exactly 5000, and the refusal shows a reminder about the single payment.
        ui.checkPayLimit(activity, 5001, check);
        assertEquals(List.of(true, false), results);
        DialogGameHealthReminder refused = shown(DialogGameHealthReminder.class);
        assertTrue(text(refused, R.id.tv_limit_tips).contains("单次"));
        click(refused, R.id.tv_function_button);

        // Four submitted payments of 5000 bring the month's total to 20000. After that even an
        // amount of 1 is refused, with a reminder about the monthly limit.
        for (int i = 0; i < 4; i++) {
            // This is the kit's own Callback type, not the UI package's Callback used by
            // checkPayLimit above.
            ui.submitPayResult(5000, new com.tapsdk.antiaddiction.Callback<SubmitPayResult>() {
                public void onSuccess(SubmitPayResult data) { }
                public void onError(Throwable throwable) { results.add(throwable); }
            });
        }
        // Cleared here so that any errors from the submissions are not compared with the check
        // result below.
        results.clear();
        ui.checkPayLimit(activity, 1, check);
        assertEquals(List.of(false), results);
        assertTrue(text(shown(DialogGameHealthReminder.class), R.id.tv_limit_tips).contains("本月"));
    }

    /** An activity whose assets cannot be read while broken, so the kit's config fetch fails. */
    public static class UnreadableAssetsActivity extends Activity {
        boolean broken;

        @Override
        public AssetManager getAssets() {
            // broken is read on every call, so flipping the field takes effect on the next asset
            // read without rebuilding the activity.
            if (broken) {
                throw new IllegalStateException("assets unreadable");
            }
            return super.getAssets();
        }
    }

    /** Signs in on the platform and starts a new user with its token, the open service on this machine. */
    DialogTapAuthorization authorizationDialog(String user) throws Exception {
        PlatformLogin.signIn("李四", ADULT);
        Skynet skynet = Skynet.getInstance();
        // newBuilder keeps the registered client's settings and changes only the base URL.
        // Registering the result under the same key points the open-service calls at OpenService.
        Retrofit registered = skynet.getRetrofit(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE);
        skynet.registerRetrofit(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE,
                registered.newBuilder().baseUrl(OpenService.start()).build());
        // true makes startup offer the authorization dialog instead of the manual one.
        ui.startup(activity, true, user);
        return shown(DialogTapAuthorization.class);
    }

    static void agreeAndFetch(DialogTapAuthorization dialog) throws InterruptedException {
        click(dialog, R.id.tv_agree_use_button);
        // The confirm button only becomes visible once the identity has been fetched, so its
        // visibility marks the end of the fetch.
        waitUntil(() -> visible(dialog, R.id.tv_use_tap_authorization_confirm_button));
    }

    static void setBeijingTime(int year, int month, int day, int hour, int minute) {
        // The wall-clock time is taken in Asia/Shanghai and turned into epoch milliseconds. For
        // example, 20:30 there becomes 12:30 UTC, so the play-time rules see that local time
        // whatever the JVM's own zone is.
        SystemClock.setCurrentTimeMillis(ZonedDateTime.of(year, month, day, hour, minute, 0, 0,
                ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli());
    }

    /** Starts a new user who enters a minor's ID number; returns the reminder the play-time rule gives. */
    DialogGameHealthReminder minorsReminder(String user) throws InterruptedException {
        ui.startup(activity, false, user);
        submitIdentity(shown(DialogGameRealName.class), "小明", MINOR);
        return shown(DialogGameHealthReminder.class);
    }

    void submitIdentity(DialogGameRealName dialog, String name, String idCard) {
        ((EditText) dialog.getView().findViewById(R.id.et_user_real_name)).setText(name);
        ((EditText) dialog.getView().findViewById(R.id.et_user_identification)).setText(idCard);
        click(dialog, R.id.tv_function_button);
    }

    static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Idling the main looper runs the UI work the click posted before returning. Work on other
        // threads is not waited for here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    static boolean visible(DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The newest dialog of that type on screen once the background work and the main looper settle. */
    <T extends DialogFragment> T shown(Class<T> type) throws InterruptedException {
        // A one-element array because a lambda cannot assign a local variable.
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                // Fragments without a view are skipped, so a dialog that has not been created yet,
                // or has been torn down, is not returned. The loop keeps the last match, which is
                // the newest one.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds plus looper time, with the main looper
        // drained between checks.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is evaluated once more, so a timeout fails here with an assertion instead
        // of returning quietly.
        assertTrue(done.getAsBoolean());
    }
}
