package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import platformlogin.PlatformLogin;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionUIImplTest {
    static final String ADULT = "110105199003071239";
    static final String MINOR = "110105201203071233";

    Activity activity;
    IAntiAddictionUI ui;
    final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the kit lives once per process: start each test with a fresh one
        Field kitState = AntiAddictionKit.class.getDeclaredField("state");
        kitState.setAccessible(true);
        kitState.set(null, null);
        PlatformLogin.signOut();
        setBeijingTime(2026, 12, 18, 20, 30); // a Friday, inside the minors' play hour
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ui = new AntiAddictionUIImpl();
        ui.init(activity, "client-1", new AntiAddictionFunctionConfig(false), (code, data) -> codes.add(code));
    }

    @Test
    public void newAdultNamesHimselfAndIsReady() throws Exception {
        ui.startup(activity, false, "user-1");
        DialogGameRealName dialog = shown(DialogGameRealName.class);
        click(dialog, R.id.tv_function_button);
        assertEquals("实名信息不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isReady());

        submitIdentity(dialog, "张三", ADULT);
        waitUntil(() -> codes.contains(500));
        assertTrue(ui.isReady());
    }

    @Test
    public void minorEntersGameOnlyFromTheReminder() throws Exception {
        ui.startup(activity, false, "user-2");
        submitIdentity(shown(DialogGameRealName.class), "小明", MINOR);
        DialogGameHealthReminder reminder = shown(DialogGameHealthReminder.class);
        assertTrue(text(reminder, R.id.tv_limit_tips).contains("30 分钟"));
        assertEquals(List.of(1095), codes);
        assertFalse(ui.isReady());

        click(reminder, R.id.tv_function_button);
        assertEquals(List.of(1095, 500), codes);
        assertTrue(ui.isReady());
    }

    static void setBeijingTime(int year, int month, int day, int hour, int minute) {
        SystemClock.setCurrentTimeMillis(ZonedDateTime.of(year, month, day, hour, minute, 0, 0,
                ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli());
    }

    void submitIdentity(DialogGameRealName dialog, String name, String idCard) {
        ((EditText) dialog.getView().findViewById(R.id.et_user_real_name)).setText(name);
        ((EditText) dialog.getView().findViewById(R.id.et_user_identification)).setText(idCard);
        click(dialog, R.id.tv_function_button);
    }

    static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    static boolean visible(DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The dialog of that type on screen once the background work and the main looper settle. */
    <T extends DialogFragment> T shown(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (String tag : new String[]{"DialogGameRealName", "DialogTapAuthorization"}) {
                Object f = activity.getFragmentManager().findFragmentByTag(tag);
                if (type.isInstance(f) && ((DialogFragment) f).getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
