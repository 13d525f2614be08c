/*
 * Connects the core anti-addiction kit to Android dialogs and reports the kit's result codes to a
 * host callback. init must run first: it stores clientId, registers a Retrofit client whose
 * interceptor signs each request with the stored TapTap token, and installs a kit callback that
 * forwards codes or opens reminder dialogs. startup then fetches the common config off the main
 * thread and checks the user's identity state. Depending on that state it logs in, shows an
 * under-review reminder, or opens the TapTap authorization or manual real-name dialog, and every
 * login failure leads to a retry alert. All entry points share a weak reference to the latest
 * Activity, which the asynchronous callbacks use to show dialogs.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.AntiAddictionCallback;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.AntiAddictionLoginCallback;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.IdentifyState;
import com.tapsdk.antiaddiction.entities.TwoTuple;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.models.ConfigModel;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.Subscription;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.settings.AntiAddictionSettings;
import com.tapsdk.antiaddiction.skynet.NetServerErrorChecker;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.logging.HttpLoggingInterceptor;
import com.tapsdk.antiaddiction.skynet.okhttp3.Interceptor;
import com.tapsdk.antiaddiction.skynet.okhttp3.OkHttpClient;
import com.tapsdk.antiaddiction.skynet.okhttp3.Request;
import com.tapsdk.antiaddiction.skynet.okhttp3.Response;
import com.tapsdk.antiaddiction.skynet.retrofit2.Retrofit;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.converter.gson.GsonConverterFactory;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.tapsdk.antiaddiction.utils.FileUtils;
import com.tapsdk.antiaddictionui.entities.AccessToken;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.TapSDKHelper;
import com.tapsdk.antiaddictionui.widget.AntiAlertDialog;
import com.tapsdk.antiaddictionui.widget.AntiToastManager;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

/**
 * Instance state is held in plain fields with no locking. The startup subscriber receives its
 * results on the Android main thread, and the other callbacks read and write the same fields.
 */
public class AntiAddictionUIImpl implements IAntiAddictionUI {

    /**
     * Kept for the life of this object and reused by each startup call to fetch and apply the
     * common config for clientId.
     */
    private final ConfigModel configModel = new ConfigModel();
    /**
     * Set only at the very end of init. Any later init call returns at once, so clientId, the host
     * callback and the HTTP client from the first call stay in place.
     */
    private boolean initialized = false;

    /**
     * Stays empty until init runs. The config fetch, the identity-state fetch and every dialog
     * read it, so startup before init sends an empty client id.
     */
    private String clientId = "";
    private boolean useMock = false;
    /**
     * Stored copy of the init callback. The real-name and authorization dialogs use it to report
     * 9002 when the user closes them.
     */
    private AntiAddictionUICallback mAntiAddictionUICallback;
    /**
     * Set by each startup call. Reminder dialogs opened later from the kit callback and from
     * checkPayLimit read it, because those paths do not receive a user id.
     */
    private String currentUserIdentifier = "";
    /**
     * Held so that a repeated startup can cancel a config fetch that is still running before it
     * subscribes again.
     */
    private Subscription startUpSubscription;
    /**
     * Set when code 500 arrives for an age limit other than 18. The reminder dialog's enterGame
     * clears it, reports 500 to the host and marks the state ready.
     */
    private boolean noticeGameCanPlay = false;
    /**
     * Becomes true only at the moment 500 is reported to the host, either straight away for age
     * limit 18 or after the reminder's enterGame. Nothing shown here resets it.
     */
    private boolean isReady = false;

    /**
     * Raw token JSON that the signing interceptor parses on every request. Only startup with
     * TapTap login assigns it, and nothing here clears it, so a later startup without TapTap login
     * keeps the old value.
     */
    private String currentTapTokenJsonStr = "";
    /**
     * Holds the latest Activity weakly so that a finished screen can still be collected. Every
     * public entry point replaces it when a different Activity is passed in, and get() can return
     * null once the Activity is gone.
     */
    WeakReference<Activity> currentActivityWeakReference = null;

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Stores the client id and host callback and sets up the HTTP client. It installs the kit
     * callback only if the kit itself is not yet initialized, so if the kit was started elsewhere,
     * no kit codes ever reach this callback.
     */
    @Override
    public void init(final Activity activity, final String clientId, AntiAddictionFunctionConfig config, final AntiAddictionUICallback callback) {
        if (initialized) {
            return;
        }
        this.clientId = clientId;
        this.mAntiAddictionUICallback = callback;
        // Runs before the kit check, so the TapTap Retrofit client is registered even when the kit
        // was already initialized.
        initSkynet(activity, callback);

        if (currentActivityWeakReference == null
                || currentActivityWeakReference.get() != activity) {
            currentActivityWeakReference = new WeakReference<>(activity);
        }

        if (!AntiAddictionKit.initialized()) {
            AntiAddictionKit.init(activity, clientId, config, new AntiAddictionCallback() {
                @Override
                public void onCallback(int code, Map<String, Object> data) {
                    AntiAddictionLogger.d("AntiAddiction result:" + code + "," + (data != null ? data.toString() : ""));

                    switch (code) {
                        // Example: age limit 18 reports 500, sets isReady and calls enterGame at
                        // once. Age limit 8 only sets noticeGameCanPlay, and 500 reaches the host
                        // later through a reminder dialog's enterGame.
                        case 500:
                            if (AntiAddictionKit.currentUserAgeLimit() == 18) {
                                callback.onCallback(500, null);
                                isReady = true;
                                AntiAddictionKit.enterGame();
                            } else {
                                noticeGameCanPlay = true;
                            }
                            break;
                        // Codes 1000, 1001 and 9002 are passed on with null data, so the kit's
                        // data map is dropped for them.
                        case 1000:
                            callback.onCallback(1000, null);
                            break;
                        case 1001:
                            callback.onCallback(1001, null);
                            break;
                        case 9002:
                            callback.onCallback(9002, null);
                            break;
                        // These codes show a reminder dialog before being passed on
                        case 1030:
                        case 1050:
                        case 1095:
                            // Text defaults stay empty unless they are overwritten. The left
                            // button is set only for 1050, so the 1030 and 1095 dialogs get an
                            // empty left label.
                            String tipString = "";
                            String titleString = "";
                            String dialogLeftButton = "";
                            String dialogRightButton = "";
                            int dialogType;
                            boolean isRealName = false;
                            boolean isExit = false;
                            // 1050 selects TYPE_UN_REAL_NAME with two buttons. 1030 selects
                            // TYPE_OUT_OF_PLAYABLE_TIME and 1095 selects TYPE_REMAIN_TIME_TIPS, each
                            // with only a right button.
                            switch (code) {
                                case 1050:
                                    isRealName = true;
                                    break;
                                case 1030:
                                    isExit = true;
                                    break;
                            }

                            if (isRealName) {
                                dialogType = DialogGameHealthReminder.TYPE_UN_REAL_NAME;
                                dialogLeftButton = "\u9000\u51fa\u6e38\u620f";
                                dialogRightButton = "\u53bb\u5b9e\u540d";
                            } else if (isExit) {
                                dialogType = DialogGameHealthReminder.TYPE_OUT_OF_PLAYABLE_TIME;
                                dialogRightButton = "\u9000\u51fa\u6e38\u620f";
                            } else {
                                dialogType = DialogGameHealthReminder.TYPE_REMAIN_TIME_TIPS;
                                dialogRightButton = "\u8fdb\u5165\u6e38\u620f";
                            }

                            // Title and description come from the kit's map under the keys title
                            // and description and are cast to String. A missing map or a missing
                            // key leaves that text empty.
                            if (data != null) {
                                if (data.containsKey("title")) {
                                    titleString = (String) data.get("title");
                                }
                                if (data.containsKey("description")) {
                                    tipString = (String) data.get("description");
                                }
                            }
                            if (currentActivityWeakReference == null) {
                                return;
                            }
                            openReminderDialog(currentActivityWeakReference.get(),
                                    currentUserIdentifier, dialogType,
                                    titleString,
                                    tipString,
                                    dialogLeftButton,
                                    dialogRightButton,
                                    new DialogGameHealthReminder.Callback() {
                                        @Override
                                        public void enterGame() {
                                            // The flag makes this a one-time event: a second
                                            // enterGame, or one where age limit 18 already
                                            // reported 500, changes nothing.
                                            if (noticeGameCanPlay) {
                                                isReady = true;
                                                callback.onCallback(500, null);
                                                noticeGameCanPlay = false;
                                            }
                                        }

                                        @Override
                                        public void confirmNotice() {
                                        }

                                        @Override
                                        public void navigateToRealName() {
                                        }
                                    });
                            // The code and the full data map are forwarded right after the dialog
                            // is requested, whatever the user later taps.
                            callback.onCallback(code, data);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        AntiAddictionLogger.d("init success");
        initialized = true;
    }

    /**
     * Returns the bundled identity JSON asset when the request URL contains the id-card path, and
     * an empty string for any other URL.
     */
    private static String getMockResponse(Context context, Interceptor.Chain chain) {
        String requestUrl = chain.request().url().url().toString();

        String responseString = "";

        AntiAddictionLogger.d("getMockResponse " + requestUrl);
        if (requestUrl.contains("/account/idcard/v1")) {
            responseString = FileUtils.getJsonFromAssetsFile(context, "mock_taptap_identify_info.json");
        }
        return responseString;
    }

    /**
     * Builds an OkHttp client with the signing interceptor first and the logging interceptor
     * second. It wraps the client in a Retrofit instance with a Gson converter that checks server
     * errors and an RxJava call adapter, then registers it with Skynet under the TapTap
     * open-service key.
     */
    private void initSkynet(Activity activity, AntiAddictionUICallback callback) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Signs every request with the current TapTap MAC token
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is parsed again for each request, so a token stored by a later startup
                // takes effect without rebuilding the client.
                AccessToken accessToken = new AccessToken(currentTapTokenJsonStr);
                if (!TextUtils.isEmpty(accessToken.accessToken)) {
                    Request request = chain.request();
                    // header() replaces any User-Agent or Authorization already on the request.
                    // The signature is computed from the full URL, the HTTP method and the token's
                    // kid and macKey.
                    Request signedRequest = chain.request().newBuilder()
                            .header("User-Agent", TapTapSignUtil.getUA())
                            .header("Authorization", TapTapSignUtil.getAuthorization(
                                    request.url().toString(),
                                    request.method(),
                                    accessToken.kid,
                                    accessToken.macKey))
                            .build();
                    return chain.proceed(signedRequest);
                } else {
                    // With no access token, the init callback gets 1000, and the throw ends the
                    // request in place of a response.
                    callback.onCallback(1000, null);
                    throw new RuntimeException("taptap accessToken invalid");
                }
            }
        });

        // Added after the signing interceptor. At BASIC it logs only request and response lines, so
        // neither the Authorization header nor the identity bodies reach the log.
        httpClient.addInterceptor(loggingInterceptor);

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl("https://openapi.taptap.com")
                        .client(httpClient.build())
                        .addConverterFactory(
                                GsonConverterFactory.create(Collections.singletonList(new NetServerErrorChecker())))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        Retrofit retrofit = builder.build();
        Skynet.getInstance().registerRetrofit(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE, retrofit);

    }


    /**
     * Chooses TapTap or manual identification, refreshes the shared Activity, cancels any earlier
     * startup, and fetches the common config. On success it continues to the identity check, and
     * on failure it offers a retry of the whole startup.
     */
    @Override
    public void startup(final Activity activity, boolean useTapLogin, final String userIdentifier) {
        this.currentUserIdentifier = userIdentifier;

        // Example: useTapLogin true with an empty token from TapSDK and no earlier token leaves
        // the string empty, so the flag is turned off below and the manual real-name path is used.
        if (useTapLogin) {
            currentTapTokenJsonStr = TapSDKHelper.getTapTokenJSONStr();
        }
        if (TextUtils.isEmpty(currentTapTokenJsonStr)) {
            useTapLogin = false;
        }

        if (currentActivityWeakReference == null
                || currentActivityWeakReference.get() != activity) {
            currentActivityWeakReference = new WeakReference<>(activity);
        }

        // Only the latest startup may drive the dialogs. Cancelling the old subscription stops its
        // onNext from starting a second identity check.
        if (startUpSubscription != null && !startUpSubscription.isUnsubscribed()) {
            startUpSubscription.unsubscribe();
        }
        // A final copy of the flag, which may have been turned off above, is needed for capture by
        // the anonymous subscriber and is reused on retry.
        final boolean postUseTapLogin = useTapLogin;
        // The fetch runs on a new thread and its results are delivered on the main thread, because
        // the subscriber touches views and dialogs.
        startUpSubscription = configModel.fetchAndSetupCommonConfigAsync(activity, clientId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        // The loading indicator shown here is dismissed in onNext or onError, and
                        // onCompleted only logs.
                        AntiToastManager.instance().showLoading(currentActivityWeakReference.get());
                        AntiAddictionLogger.d("AntiAddiction startUp onStart");
                    }

                    @Override
                    public void onCompleted() {
                        AntiAddictionLogger.d("AntiAddiction startUp onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors dismiss the loading indicator, log, and show a retry alert that
                        // runs the whole startup again.
                        AntiToastManager.instance().dismissLoading();
                        AntiAddictionLogger.e("AntiAddiction startUp " + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName()));
                        final Activity current = currentActivityWeakReference.get();
                        if (ActivityUtils.isActivityNotAlive(current)) {
                            return;
                        }
                        AntiAlertDialog.openAlert(current, "", current.getString(R.string.antiaddictionui_fetch_realname_fail),
                                current.getString(R.string.antiaddictionui_retry), new Callback0() {
                                    @Override
                                    public void onResult() {
                                        // The retry passes the possibly turned-off flag, so a
                                        // retry after a downgrade stays on the manual path and
                                        // reads the token again only if the flag is still true.
                                        startup(current, postUseTapLogin, userIdentifier);
                                    }
                                }, false);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        AntiAddictionLogger.d("AntiAddiction startUp onNext");
                        AntiToastManager.instance().dismissLoading();

                        // A false result only logs after the loading is dismissed, and no dialog
                        // or host callback follows.
                        if (isSuccess) {
                            if (currentActivityWeakReference == null) {
                                return;
                            }
                            // Passes the Activity currently in the weak reference rather than the
                            // startup parameter, since the user may have moved to another screen
                            // while the fetch ran.
                            checkUserAuthIdentify(currentActivityWeakReference.get(), userIdentifier, postUseTapLogin);
                        } else {
                            AntiAddictionLogger.e("AntiAddiction startUp shouldn't appear here");
                        }
                    }
                });
    }

    /**
     * Refreshes the shared Activity and asks the kit whether payAmount is allowed. Kit errors pass
     * straight to the caller, and a refused result also opens a pay-limit reminder.
     */
    @Override
    public void checkPayLimit(final Activity activity, long payAmount, final Callback<CheckPayResult> callback) {

        if (currentActivityWeakReference == null
                || currentActivityWeakReference.get() != activity) {
            currentActivityWeakReference = new WeakReference<>(activity);
        }

        AntiAddictionKit.checkPayLimit(payAmount, new com.tapsdk.antiaddiction.Callback<CheckPayResult>() {
            @Override
            public void onSuccess(final CheckPayResult data) {
                // Both branches report onSuccess straight away. The reminder dialog never calls
                // confirmNotice, so a refused result reaches the caller once.
                if (data.status) {
                    callback.onSuccess(data);
                } else {
                    callback.onSuccess(data);
                    if (currentActivityWeakReference == null) {
                        return;
                    }
                    // The pay-limit reminder has no left button, and its right label comes from
                    // the Activity passed to this method, not from the weak reference.
                    openReminderDialog(currentActivityWeakReference.get(),
                            currentUserIdentifier,
                            DialogGameHealthReminder.TYPE_PAY_LIMIT,
                            data.title,
                            data.description,
                            "",
                            activity.getString(R.string.antiaddictionui_return_game),
                            new DialogGameHealthReminder.Callback() {
                                @Override
                                public void enterGame() {

                                }

                                @Override
                                public void confirmNotice() {
                                    callback.onSuccess(data);
                                }

                                @Override
                                public void navigateToRealName() {

                                }
                            });
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * Passes straight through to the kit and leaves the stored Activity unchanged.
     */
    @Override
    public void submitPayResult(long payResult, com.tapsdk.antiaddiction.Callback<SubmitPayResult> callback) {
        AntiAddictionKit.submitPayResult(payResult, callback);
    }

    /**
     * Reads the user's identity state from the kit and chooses between login, an under-review
     * reminder, and the real-name dialogs. A dead Activity ends the check silently, with no host
     * callback.
     */
    private void checkUserAuthIdentify(final Activity activity, final String userIdentifier, final boolean useTapLogin) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        if (currentActivityWeakReference == null
                || currentActivityWeakReference.get() != activity) {
            currentActivityWeakReference = new WeakReference<>(activity);
        }

        AntiAddictionKit.fetchUserIdentifyState(clientId, userIdentifier, new com.tapsdk.antiaddiction.Callback<IdentifyState>() {
            @Override
            public void onSuccess(IdentifyState data) {
                AntiAddictionLogger.d("checkUserAuthIdentify:[" + "real name state:" + data + "]");

                // authState 0 logs in with the server's token and age limit. authState 1 opens
                // reminder TYPE_DURING_CERTIFICATION with empty texts. With no auth record the
                // TapTap or manual real-name flow starts. With a record, the real-name dialog opens
                // with isAutoAuth true.
                if (data.authState == 0) {
                    // Success needs no action here, and a login failure falls through to the
                    // shared retry alert.
                    AntiAddictionKit.login(userIdentifier, data.antiAddictionToken, data.ageLimit, new AntiAddictionLoginCallback() {
                        @Override
                        public void onError(Throwable throwable) {
                            showLoginFailAndTryAgain(throwable, userIdentifier);
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else if (data.authState == 1) {
                    if (currentActivityWeakReference == null) {
                        return;
                    }
                    openReminderDialog(currentActivityWeakReference.get(),
                            userIdentifier,
                            DialogGameHealthReminder.TYPE_DURING_CERTIFICATION,
                            "",
                            "",
                            "",
                            "",
                            new DialogGameHealthReminder.Callback() {
                                @Override
                                public void enterGame() {

                                }

                                @Override
                                public void confirmNotice() {

                                }

                                @Override
                                public void navigateToRealName() {
                                }
                            });
                } else if (!data.hasAuthRecord) {
                    if (currentActivityWeakReference == null) {
                        return;
                    }

                    if (useTapLogin) {
                        navigateToTapTapFastCertification(currentActivityWeakReference.get(), userIdentifier);
                    } else {
                        navigateToAuthIdentifier(currentActivityWeakReference.get(), userIdentifier, false);
                    }
                } else {
                    navigateToAuthIdentifier(currentActivityWeakReference.get(), userIdentifier, true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                AntiAddictionLogger.e("checkUserAuthIdentify: onError:" + throwable.getMessage());
                if (currentActivityWeakReference == null) {
                    return;
                }
                if (ActivityUtils.isActivityNotAlive(currentActivityWeakReference.get())) {
                    return;
                }

                // Fallback when the state fetch fails. Example: a cached non-empty token with age
                // limit 18 logs in from cache, while any other age limit, an empty token or no
                // cache shows a retry alert.
                TwoTuple<String, Integer> firstRealNameInfo = AntiAddictionSettings.getInstance().getCachedUserInfo(activity, userIdentifier);
                if (firstRealNameInfo == null
                        || firstRealNameInfo.firstParam == null
                        || firstRealNameInfo.firstParam.isEmpty()
                        || firstRealNameInfo.secondParam != 18) {
                    String failTip = activity.getString(R.string.antiaddictionui_fetch_realname_fail);
                    String retryString = activity.getString(R.string.antiaddictionui_retry);
                    AntiAlertDialog.openAlert(currentActivityWeakReference.get(), "", failTip, retryString, new Callback0() {
                        @Override
                        public void onResult() {
                            // The retry repeats the whole identity check with the same TapTap flag
                            // and the Activity current at the time of the tap.
                            checkUserAuthIdentify(currentActivityWeakReference.get(), userIdentifier, useTapLogin);
                        }
                    }, false);
                } else {
                    AntiAddictionKit.login(userIdentifier, firstRealNameInfo.firstParam, firstRealNameInfo.secondParam, new AntiAddictionLoginCallback() {
                        @Override
                        public void onError(Throwable throwable) {
                            showLoginFailAndTryAgain(throwable, userIdentifier);
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                }

            }
        });
    }

    /**
     * Logs the error and, if a live Activity remains, shows a retry alert. The retry calls the
     * kit's two-argument login without a token or age limit, and each further failure comes back
     * here with a new alert, so retries continue until a login succeeds.
     */
    private void showLoginFailAndTryAgain(Throwable throwable, final String userIdentifier) {
        AntiAddictionLogger.e("checkUserAuthIdentify: onError:" + throwable.getMessage());
        if (currentActivityWeakReference == null) {
            return;
        }

        if (ActivityUtils.isActivityNotAlive(currentActivityWeakReference.get())) {
            return;
        }

        Activity activity = currentActivityWeakReference.get();
        String failTip = activity.getString(R.string.antiaddictionui_fetch_realname_fail);
        String retryString = activity.getString(R.string.antiaddictionui_retry);

        AntiAlertDialog.openAlert(currentActivityWeakReference.get(), "", failTip, retryString, new Callback0() {
            @Override
            public void onResult() {
                AntiAddictionKit.login(userIdentifier, new AntiAddictionLoginCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        showLoginFailAndTryAgain(throwable, userIdentifier);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        }, false);
    }

    /**
     * Shows the manual real-name dialog. isAutoAuth is true when the server already holds an auth
     * record. A successful identification logs in with the returned token and age limit, and
     * closing the dialog reports 9002 to the stored host callback.
     */
    private void navigateToAuthIdentifier(final Activity activity, final String userIdentifier, boolean isAutoAuth) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        DialogGameRealName dialogGameRealName = DialogGameRealName.getInstance(clientId, userIdentifier, isAutoAuth, new DialogGameRealName.RealNameResultCallback() {
            @Override
            public void onRealNameSuccess(IdentifyResult result) {
                AntiAddictionKit.login(userIdentifier, result.antiAddictionToken, result.ageLimit, new AntiAddictionLoginCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        showLoginFailAndTryAgain(throwable, userIdentifier);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }

            @Override
            public void onCloseRealName() {
                if (mAntiAddictionUICallback != null) {
                    mAntiAddictionUICallback.onCallback(9002, null);
                }
            }
        });
        // The dialog is shown only when its fragment is not already attached, so a repeated call
        // with the same instance does not add it twice.
        if (!dialogGameRealName.isAdded()) {
            dialogGameRealName.show(activity.getFragmentManager(), "DialogGameRealName");
        }
    }

    /**
     * Shows the TapTap authorization dialog with the game name from the common config that startup
     * loaded. From there the user can switch to the manual real-name dialog, finish with a login,
     * see an under-review notice, or close, which reports 9002.
     */
    private void navigateToTapTapFastCertification(final Activity activity, final String userIdentifier) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        DialogTapAuthorization dialogTapAuthorization =
                DialogTapAuthorization.getInstance(
                        clientId,
                        AntiAddictionSettings.getInstance().getCommonConfig().gameName,
                        userIdentifier,
                        new DialogTapAuthorization.AuthorizationCallback() {
                            @Override
                            public void navigateToRealName() {
                                // This manual real-name dialog is opened with isAutoAuth false and
                                // has the same login and close handling as
                                // navigateToAuthIdentifier.
                                DialogGameRealName dialogGameRealName =
                                        DialogGameRealName.getInstance(
                                                clientId,
                                                userIdentifier,
                                                false,
                                                new DialogGameRealName.RealNameResultCallback() {
                                                    @Override
                                                    public void onRealNameSuccess(IdentifyResult result) {
                                                        AntiAddictionKit.login(userIdentifier, result.antiAddictionToken, result.ageLimit, new AntiAddictionLoginCallback() {
                                                            @Override
                                                            public void onError(Throwable throwable) {
                                                                showLoginFailAndTryAgain(throwable, userIdentifier);
                                                            }

                                                            @Override
                                                            public void onSuccess() {

                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onCloseRealName() {
                                                        if (mAntiAddictionUICallback != null) {
                                                            mAntiAddictionUICallback.onCallback(9002, null);
                                                        }
                                                    }
                                                }
                                        );


                                if (!dialogGameRealName.isAdded()) {
                                    dialogGameRealName.show(activity.getFragmentManager(), "DialogGameRealName");
                                }
                            }

                            @Override
                            public void onRealNameSuccess(IdentifyResult identifyResult) {
                                // Only identifyState 0 leads to a login. Any other state returned
                                // here does nothing, and the dialog's own behavior decides what
                                // the user sees next.
                                if (identifyResult.identifyState == 0) {
                                    AntiAddictionKit.login(userIdentifier, identifyResult.antiAddictionToken, identifyResult.ageLimit, new AntiAddictionLoginCallback() {
                                        @Override
                                        public void onError(Throwable throwable) {
                                            showLoginFailAndTryAgain(throwable, userIdentifier);
                                        }

                                        @Override
                                        public void onSuccess() {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void navigateToUnderReview() {
                                if (ActivityUtils.isActivityNotAlive(activity)) {
                                    return;
                                }

                                DialogGameHealthReminder dialogGameHealthReminder = DialogGameHealthReminder.getInstance(
                                        clientId,
                                        userIdentifier,
                                        DialogGameHealthReminder.TYPE_DURING_CERTIFICATION,
                                        "",
                                        "",
                                        "",
                                        "",
                                        new DialogGameHealthReminder.Callback() {
                                            @Override
                                            public void enterGame() {

                                            }

                                            @Override
                                            public void confirmNotice() {
                                                // Confirming the under-review notice ends the whole
                                                // process with status 0 rather than returning to the
                                                // game.
                                                System.exit(0);
                                            }

                                            @Override
                                            public void navigateToRealName() {

                                            }
                                        });
                                if (!dialogGameHealthReminder.isAdded()) {
                                    dialogGameHealthReminder.show(activity.getFragmentManager(), "DialogGameRealName");
                                }
                            }

                            @Override
                            public void onCloseRealName() {
                                if (mAntiAddictionUICallback != null) {
                                    mAntiAddictionUICallback.onCallback(9002, null);
                                }
                            }
                        }
                );
        if (!dialogTapAuthorization.isAdded()) {
            dialogTapAuthorization.show(activity.getFragmentManager(), "DialogTapAuthorization");
        }
    }

    /**
     * Shared helper for every reminder dialog. It does nothing if the Activity is not alive and
     * otherwise shows the dialog under the tag DialogGameRealName, only when it is not already
     * added.
     */
    private void openReminderDialog(final Activity activity,
                                    final String userIdentifier,
                                    final int dialogType,
                                    final String title,
                                    final String content,
                                    final String leftButton,
                                    final String rightButton,
                                    final DialogGameHealthReminder.Callback callback) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        DialogGameHealthReminder dialogGameHealthReminder = DialogGameHealthReminder.getInstance(
                clientId,
                userIdentifier,
                dialogType,
                title,
                content,
                leftButton,
                rightButton,
                callback
        );
        if (!dialogGameHealthReminder.isAdded()) {
            dialogGameHealthReminder.show(activity.getFragmentManager(), "DialogGameRealName");
        }
    }

    /**
     * Reports the flag set when 500 was delivered to the host. It stays false until then,
     * including when no kit callback was installed.
     */
    @Override
    public boolean isReady() {
        return isReady;
    }
}
