/*
 * Drives LoginView and its sibling views inside a Robolectric FragmentActivity and checks what a
 * host app would see: the tab page that is shown, the listener method each tap reaches and the
 * typed values it gets. Each test builds fresh views through show, which sets the static
 * LoginView.isLogin flag and so picks login or register mode. Listener callbacks append short tags
 * to the calls list, and a test compares that list with the expected order. Controls are found by
 * walking the view tree with all and matching shown text or field hints with labelled. idle drains
 * the main looper so that posted layout and fragment work has run before each check.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The login views as a host app uses them, in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    /**
     * Both values of the login flag, so each looping test runs once in login mode and once in
     * register mode.
     */
    private static final boolean[] BOTH = {true, false};
    /**
     * Callback log in call order. JUnit makes a new instance for each test, so it starts empty,
     * but tests that loop over both modes clear it again before each mode because show's listeners
     * append to this same list.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void tabHeadShowsTheTitlesAndEachTabShowsItsPageMarked() {
        // Row 0 holds the login titles and row 1 the register titles, so mode 0 pairs with
        // show(true) on the next line.
        String[][] titles = {{"手机登录", "账号登录", "快速登录"}, {"手机注册", "账号注册", "快速注册"}};
        for (int mode = 0; mode < 2; mode++) {
            LoginView view = show(mode == 0);
            SlideViewPager pager = all(view, SlideViewPager.class).get(0);
            // Walking from the last tab down to the first makes every click after the first move
            // the pager to a different page.
            for (int tab = 2; tab >= 0; tab--) {
                labelled(view.viewPagerTabHead, titles[mode][tab]).performClick();
                // The page switch and the fragment lifecycle changes are posted, so the looper
                // must run before the pager and the fragments are checked.
                idle();
                assertEquals(tab, pager.getCurrentItem());
                for (int other = 0; other < 3; other++) {
                    // Only the clicked tab's head child is selected. The fragment that getItem
                    // returns for that index is the only one resumed, which checks that the
                    // adapter hands back the fragments the pager actually holds.
                    assertEquals(other == tab, view.viewPagerTabHead.getChildAt(other).isSelected());
                    assertEquals(other == tab, ((LoginPagerAdapter) pager.getAdapter()).getItem(other).isResumed());
                }
            }
        }
    }

    @Test
    public void phonePageRelaysEachControlWithTheTypedValues() {
        for (boolean isLogin : BOTH) {
            calls.clear();
            // Index 0 is the phone page; this is the fragment's own view, so the labels below are
            // searched within that page only.
            View page = page(show(isLogin), 0);
            type(page, "手机号", "13800000000");
            type(page, "密码", "secret");
            tap(page, "获取验证码"); // LoginView hands this one to no host method
            tap(page, "收不到短信？获取语音验证码");
            tap(page, isLogin ? "登录" : "注册");
            tap(page, "一键登录");
            tap(page, "用户协议");
            // The code button adds no entry. The submit button reaches onMLoginRegisterListener in
            // both modes, carrying the number and password typed above.
            assertEquals(List.of("phone.voice", "phone.submit 13800000000 secret", "phone.quick", "phone.agree"), calls);
        }
    }

    @Test
    public void accountPageLogsInWithOrWithoutCodeOrRegisters() {
        for (boolean isLogin : BOTH) {
            calls.clear();
            View page = page(show(isLogin), 1);
            String submit = isLogin ? "登录" : "注册";
            // The optional code field is visible only in login mode. In register mode it is GONE,
            // but labelled still finds it by its hint, so the typing below still works.
            assertEquals(isLogin ? View.VISIBLE : View.GONE, labelled(page, "验证码（选填）").getVisibility());
            type(page, "账号", "alice");
            type(page, "密码", "pw");
            tap(page, submit);
            type(page, "验证码（选填）", "1234");
            // A second submit, now with a code typed, shows whether the code changes which
            // callback runs.
            tap(page, submit);
            tap(page, "一键登录");
            tap(page, "忘记密码");
            tap(page, "用户协议");
            // In login mode the first submit uses the two-argument OnLoginAccountListener and the
            // second uses the three-argument one with the code. In register mode the code is
            // dropped, so both entries read the same.
            assertEquals(isLogin
                    ? List.of("account.login alice pw", "account.login alice pw 1234", "account.quick", "account.forget", "account.agree")
                    : List.of("account.register alice pw", "account.register alice pw", "account.quick", "account.forget", "account.agree"),
                    calls);
        }
    }

    @Test
    public void quickPageShowsAGeneratedAccountAndRegistersWithIt() {
        for (boolean isLogin : BOTH) {
            calls.clear();
            View page = page(show(isLogin), 2);
            // The quick page fills in its generated account and password itself; they are read
            // back here so the submit can be checked against them.
            String account = labelled(page, "账号").getText().toString();
            String password = labelled(page, "密码").getText().toString();
            // Only the lengths are fixed, 9 characters for the account and 8 for the password,
            // because the values themselves vary from run to run.
            assertEquals(9, account.length());
            assertEquals(8, password.length());
            tap(page, isLogin ? "登录" : "注册");
            tap(page, "一键登录");
            tap(page, "用户协议");
            // Submit goes to onLoginRandomRegisterListener in either mode, with exactly the values
            // the page showed.
            assertEquals(List.of("quick.register " + account + " " + password, "quick.quick", "quick.agree"), calls);
        }
    }

    @Test
    public void closeIconReachesTheBackListenerOnceOneIsSet() {
        LoginView view = show(true);
        // The first ImageView in a depth-first walk is taken to be the close icon.
        ImageView close = all(view, ImageView.class).get(0);
        assertNotNull(close.getDrawable());
        close.performClick();
        // A click before any back listener is set records nothing and does not fail.
        assertEquals(List.of(), calls);
        view.setOnLoginBackListener(() -> calls.add("back"));
        close.performClick();
        assertEquals(List.of("back"), calls);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void antiAddictionViewShowsItsImageAroundTheButtonWhichLogsOut() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AntiAddictionView view = new AntiAddictionView(activity);
        view.setOnALLoginListener(() -> calls.add("logout"));
        activity.setContentView(view);
        idle();
        // The screenshot is the view's own laid-out size, which is only known after setContentView
        // and idle.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // Only the distinct colours matter. The checks below ask whether a sampled colour appears
        // anywhere, so scaling or placement changes cannot break them.
        Set<Integer> shown = new HashSet<>();
        for (int pixel : pixels) {
            shown.add(pixel);
        }
        Bitmap image = ((BitmapDrawable) all(view, ImageView.class).get(0).getDrawable()).getBitmap();
        // The centre pixel of the image's bitmap must appear somewhere in the drawn view, a loose
        // sign that the image was drawn.
        assertTrue(shown.contains(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)));
        Button button = all(view, Button.class).get(0);
        // getCurrent picks the drawable that the background shows in the button's present state.
        // The sample is taken a tenth of the way in, for example x = 20 on a 200-pixel-wide
        // bitmap, at half its height.
        Bitmap art = ((BitmapDrawable) button.getBackground().getCurrent()).getBitmap();
        assertTrue(shown.contains(art.getPixel(art.getWidth() / 10, art.getHeight() / 2)));
        button.performClick();
        assertEquals(List.of("logout"), calls);
    }

    @Test
    public void clearIconShowsWithFocusAndTextAndATapOnItClears() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        ClearEditText field = new ClearEditText(activity);
        EditText other = new EditText(activity);
        column.addView(field);
        column.addView(other);
        activity.setContentView(column);
        // Layout must finish before focus and touch geometry mean anything, since getWidth is 0
        // until then.
        idle();
        field.requestFocus();
        field.setText("abc");
        // With text present but focus moved away, the clear icon must be hidden, so focus alone
        // decides the first check.
        other.requestFocus();
        assertNull(field.getCompoundDrawables()[2]);
        field.requestFocus();
        assertNotNull(field.getCompoundDrawables()[2]);

        // The icon's left edge is the field width minus right padding minus the icon width. For
        // example, 300 − 10 − 40 gives 250, so x = 245 misses the icon and x = 255 hits it.
        int iconLeft = field.getWidth() - field.getPaddingRight() - field.getCompoundDrawables()[2].getIntrinsicWidth();
        // onTouchEvent is called directly with ACTION_UP alone, so the field reacts to the lift
        // without a preceding down event.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, iconLeft - 5, 5, 0));
        assertEquals("abc", field.getText().toString());
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, iconLeft + 5, 5, 0));
        assertEquals("", field.getText().toString());
        // Once the text is cleared, the icon goes away even though the field keeps focus.
        assertNull(field.getCompoundDrawables()[2]);
    }

    /**
     * Each call builds a new activity, so views from earlier calls share nothing with this one
     * except the static flag and the calls list.
     */
    private LoginView show(boolean isLogin) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The mode flag is static and is set before the view is built, so one LoginView per mode
        // is created here.
        LoginView.isLogin = isLogin;
        LoginView view = new LoginView(activity);
        view.setMobileRegisterListener(new LoginView.MobileRegisterListener() {
            public void onMLoginRegisterListener(String number, String password) { calls.add("phone.submit " + number + " " + password); }
            public void onMLoginGetVocieCodeListener() { calls.add("phone.voice"); }
            public void OnQuickLoginListener() { calls.add("phone.quick"); }
            public void OnAgreeListener() { calls.add("phone.agree"); }
        });
        view.setAccountRegisterListener(new LoginView.AccountRegisterListener() {
            public void onRegAccountListener(String account, String password) { calls.add("account.register " + account + " " + password); }
            public void OnAccountForgetListener() { calls.add("account.forget"); }
            public void OnLoginAccountListener(String account, String password) { calls.add("account.login " + account + " " + password); }
            // The three-argument overload gets its own tag with the code, so a test can tell which
            // overload LoginView chose.
            public void OnLoginAccountListener(String account, String password, String code) { calls.add("account.login " + account + " " + password + " " + code); }
            public void OnQuickLoginListener() { calls.add("account.quick"); }
            public void OnAgreeListener() { calls.add("account.agree"); }
        });
        view.setQuickRegisterListener(new LoginView.QuickRegisterListener() {
            public void onLoginRandomRegisterListener(String account, String password) { calls.add("quick.register " + account + " " + password); }
            public void OnQuickLoginListener() { calls.add("quick.quick"); }
            public void OnAgreeListener() { calls.add("quick.agree"); }
        });
        activity.setContentView(view);
        // Without this idle, the pager's fragments have no views yet, and page() would get null
        // from getView.
        idle();
        return view;
    }

    private static View page(LoginView view, int index) {
        SlideViewPager pager = all(view, SlideViewPager.class).get(0);
        // Valid only after show's idle, because a fragment's view exists only once its lifecycle
        // has reached view creation.
        return ((LoginPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static void tap(View root, String text) {
        labelled(root, text).performClick();
    }

    private static void type(View root, String hint, String value) {
        labelled(root, hint).setText(value);
    }

    /** The text view showing this text, or the field with this hint. */
    private static TextView labelled(View root, String label) {
        for (TextView view : all(root, TextView.class)) {
            // EditTexts are matched by hint, not text, so typing a value never changes how a field
            // is found later. Other TextViews, buttons included, are matched by their shown text.
            CharSequence shown = view instanceof EditText ? view.getHint() : view.getText();
            if (label.equals(String.valueOf(shown))) {
                // The first match in depth-first order wins, so when two views share a label, the
                // one earlier in the tree is used.
                return view;
            }
        }
        // A missing label fails the test with the label named, instead of a NullPointerException
        // at the call site.
        throw new AssertionError("nothing shows " + label);
    }

    /**
     * A pre-order depth-first walk: the root comes before its children, and children come in index
     * order, which is the order that get(0) calls rely on.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now, such as posted layout, clicks
        // and fragment transactions, before a test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
