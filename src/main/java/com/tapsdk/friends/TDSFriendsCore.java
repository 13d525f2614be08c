/*
 * Entry point for the friends feature on Android, held as a single lazily created instance that
 * keeps the app config, an init flag, a share link, the fetched rich-presence config and a queue
 * of share messages that arrived before login. Most public methods first call
 * checkInitAndLoginState and, if it fails, report an init/login error through the callback. They
 * then either run a LeanCloud friendship query or action through an RxJava Observer, or forward to
 * one of the service singletons. Short-code variants resolve the code to a user with
 * searchUserByShortCode and then call the id-based method with the same callback. init must run
 * first; online fetches the game config, may open a WebSocket and then replays queued share
 * messages, while offline disconnects and empties the friend caches.
 */
package com.tapsdk.friends;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCFriendship;
import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.json.JSONObject;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.dao.FriendResultCache;
import com.tapsdk.friends.dao.ThirdPartyFriendCache;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.entities.GameRichPresenceConfig;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.NetUtil;
import com.tapsdk.friends.service.ConfigService;
import com.tapsdk.friends.service.HandleMessageService;
import com.tapsdk.friends.service.QueryFriendService;
import com.tapsdk.friends.service.RichStateService;
import com.tapsdk.friends.service.SearchFriendService;
import com.tapsdk.friends.service.TDSFriendWSService;
import com.tapsdk.friends.service.ThirdPartyFriendService;
import com.tapsdk.friends.utils.LogUtil;
import com.tapsdk.friends.utils.ShareUtil;
import com.tds.common.entities.TapConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TDSFriendsCore {
    private TapConfig tapConfig;
    /**
     * Set once at the end of init's setup and read by checkInitAndLoginState. Because it is
     * volatile, a thread that reads true also sees the tapConfig assignment and the other writes
     * init made before setting it.
     */
    private volatile boolean hasInit = false;
    private String shareLink;
    /**
     * Null until ConfigService first answers. getGameConfig fetches again whenever this is null or
     * not valid, and online reads it to decide whether to open the WebSocket.
     */
    private GameRichPresenceConfig gameRichPresenceConfig;
    /**
     * Keyed by share action, so a second message with the same action before login replaces the
     * earlier params. online drains and then clears it after the game config loads.
     */
    private Map<String, Map<String, String>> shareMessageCache = new HashMap<>();

    /**
     * Private so that the only instance is the one held by the Singleton enum below.
     */
    private TDSFriendsCore() {
    }

    /**
     * The enum constant is created when the Singleton class is first initialized, so every caller
     * gets the same object.
     */
    public static TDSFriendsCore getInstance() {
        return Singleton.INSTANCE.instance;
    }

    /**
     * Runs its setup only once. Any later call returns at once, so a different activity or
     * TapConfig passed later is ignored. After setup it stores the activity on the platform,
     * starts networking with the application context and marks the core as initialized.
     */
    protected void init(Activity activity, TapConfig tapConfig) {
        if (hasInit) {
            return;
        }
        this.tapConfig = tapConfig;
        TDSFriendsPlatform.getInstance().setActivity(activity);
        NetUtil.initSkyNet(activity.getApplication(), tapConfig);
        this.hasInit = true;
        // Prefetch with no callback: a success only fills gameRichPresenceConfig, and a failure is
        // reported nowhere. Because the field then stays null, the next online call fetches again.
        getGameConfig(null);
    }

    /**
     * Requires init and login. The caller's success is reported only after getGameConfig succeeds.
     * If the config fetch fails, the error goes to the callback, no socket is opened and
     * shareMessageCache is kept for a later online call.
     */
    public void online(Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        this.getGameConfig(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The socket is opened only when the config is present, valid and has WS enabled;
                // otherwise online still reports true, just without a connection.
                if (gameRichPresenceConfig != null && gameRichPresenceConfig.isValid() && gameRichPresenceConfig.enableWS()) {
                    TDSFriendWSService.getInstance().connect(gameRichPresenceConfig.getWsUrl());
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
                // Replay runs after the caller has been told online succeeded. Each queued action
                // goes through handleShareMessage, which for INVITE sends a friend request to the
                // sharer. The map is only read during iteration and is emptied afterwards.
                Iterator<String> iterator = shareMessageCache.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Map<String, String> params = shareMessageCache.get(key);
                    handleShareMessage(key, params);
                }
                shareMessageCache.clear();
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Has no init or login check. It does not touch shareMessageCache or gameRichPresenceConfig,
     * so a later online call reuses a still-valid config without fetching it again.
     */
    public void offline() {
        TDSFriendWSService.getInstance().disconnect();
        ThirdPartyFriendCache.getInstance().clearCache();
        FriendResultCache.getInstance().clearCache();
    }

    public void addFriend(String userId, Callback<Boolean> callback) {
        // Same request with null attributes.
        addFriend(userId, null, callback);
    }

    /**
     * Sends a friendship request from the current user to a user reference built from userId. The
     * first emitted request object counts as success. A synchronous LCException from building the
     * reference maps to lcError, while asynchronous failures map through throwError.
     */
    public void addFriend(String userId, Map<String, Object> attributes, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(userId));
            }
            return;
        }
        try {
            // Builds a user pointer holding only the objectId; no fetch happens here.
            TDSUser friendUser = TDSUser.createWithoutData(TDSUser.class, userId);
            TDSUser user = TDSUser.getCurrentUser();
            user.applyFriendshipInBackground(friendUser, attributes).subscribe(new Observer<LCFriendshipRequest>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(LCFriendshipRequest lcFriendshipRequest) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onFail(TDSFriendError.throwError(e));
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (LCException e) {
            if (callback != null) {
                callback.onFail(TDSFriendError.lcError(e));
            }
        }
    }

    /**
     * Has no gate of its own: searchUserByShortCode performs the init/login check and reports its
     * failure. A found user's objectId then goes to addFriend, which checks the state again.
     */
    public void addFriendByShortCode(String shortCode, Map<String, Object> attributes, final Callback<Boolean> callback) {
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                addFriend(tdsFriendInfo.getUser().getObjectId(), attributes, callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Forwards status to friendshipRequestQuery together with two fixed flags. The resulting list
     * is handed to the callback unchanged, including an empty list.
     */
    public void queryFriendRequestList(int status, int skip, int limit, final ListCallback<LCFriendshipRequest> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        TDSUser user = TDSUser.getCurrentUser();
        LCQuery<LCFriendshipRequest> lcQuery = user.friendshipRequestQuery(status, false, true);
        // Any negative skip is clamped, for example -5 becomes 0. limit is passed through
        // unchanged.
        if (skip <= -1) {
            skip = 0;
        }
        lcQuery.setSkip(skip);
        lcQuery.setLimit(limit);
        lcQuery.findInBackground().subscribe(new Observer<List<LCFriendshipRequest>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCFriendshipRequest> friendshipRequests) {
                if (callback != null) {
                    callback.onSuccess(friendshipRequests);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Requires init/login and a non-null request. ACCEPT and DECLINE share one observer that
     * reports true on emission, and only ACCEPT forwards attributes.
     */
    public void handleFriendRequest(Constants.FriendRequestAction action, LCFriendshipRequest friendshipRequest,
                                    Map<String, Object> attributes, final Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        if (friendshipRequest == null) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(null));
            }
            return;
        }
        Observer<LCFriendshipRequest> observer = new Observer<LCFriendshipRequest>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCFriendshipRequest lcFriendshipRequest) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }
        };
        // ACCEPT and DECLINE both emit the request object, so they share the observer above.
        if (action == Constants.FriendRequestAction.ACCEPT) {
            TDSUser user = TDSUser.currentUser();
            user.acceptFriendshipRequest(friendshipRequest, attributes).subscribe(observer);
        } else if (action == Constants.FriendRequestAction.DECLINE) {
            TDSUser user = TDSUser.currentUser();
            user.declineFriendshipRequest(friendshipRequest).subscribe(observer);
        } else if (action == Constants.FriendRequestAction.DELETE) {
            TDSUser user = TDSUser.currentUser();
            // DELETE emits a Boolean instead of a request, so it needs its own observer, and that
            // value is passed to the caller as is.
            user.deleteFriendshipRequest(friendshipRequest).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean aBoolean) {
                    if (callback != null) {
                        callback.onSuccess(aBoolean);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onFail(TDSFriendError.throwError(e));
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Any action other than the three handled above ends here with an invalidAction error
            // naming this method.
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidAction(action.value, "handleFriendRequest"));
            }
        }
    }

    /**
     * Gate only; the query and the rich-presence merge happen in getFriendListFromServer.
     */
    public void queryFriendList(int skip, int limit, final ListCallback<TDSFriendInfo> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        getFriendListFromServer(skip, limit, callback);
    }

    /**
     * Performs no init/login check, so callers must do it first. Unlike queryFriendRequestList,
     * skip is not clamped here. Friendships are read from the server, their followees are
     * gathered, and one rich-presence request for all their ids follows.
     */
    private void getFriendListFromServer(int skip, int limit, ListCallback<TDSFriendInfo> callback) {
        TDSUser user = TDSUser.getCurrentUser();
        LCQuery<LCFriendship> lcQuery = user.friendshipQuery();
        lcQuery.setSkip(skip);
        lcQuery.setLimit(limit);
        lcQuery.findInBackground().subscribe(new Observer<List<LCFriendship>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCFriendship> friendList) {
                // An empty or null page short-circuits to an empty list without calling the
                // rich-presence service.
                if (friendList == null || friendList.size() == 0) {
                    if (callback != null) {
                        callback.onSuccess(new ArrayList<TDSFriendInfo>());
                    }
                    return;
                }
                List<TDSUser> followeeList = new ArrayList<>();
                List<String> userIds = new ArrayList<>();
                // Null entries and followees that cast to null are skipped together, so
                // followeeList and userIds stay the same length and in the same order.
                for (LCFriendship fs : friendList) {
                    if (fs == null) {
                        continue;
                    }
                    TDSUser user = LCUser.cast(fs.getFollowee(), TDSUser.class);
                    if (user != null) {
                        followeeList.add(user);
                        userIds.add(user.getObjectId());
                    }
                }
                // A failure here fails the whole call, even though the friendship page itself was
                // read successfully.
                RichStateService.getInstance().queryFriendsRichPresence(userIds, new ListCallback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(List<TDSFriendRichState> resultList) {
                        // The loop length comes from resultList, and the i-th state is paired with
                        // the i-th followee in the order the ids were sent. For example, three
                        // followees with three returned states give three infos: followee 0 with
                        // state 0, and so on.
                        int count = resultList.size();
                        List<TDSFriendInfo> list = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            list.add(new TDSFriendInfo(followeeList.get(i), resultList.get(i)));
                        }
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }

                    @Override
                    public void onFail(TDSFriendError error) {
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Removes the friend by unfollowing userId, and reports true whatever JSON the server returns.
     * It makes the same server call as unfollowUser, but it rejects an empty id, while
     * unfollowUser only rejects null.
     */
    public void deleteFriend(String userId, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(userId));
            }
            return;
        }
        TDSUser user = TDSUser.getCurrentUser();
        user.unfollowInBackground(userId).subscribe(new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 检测好友关系，只能查明自己对对方如何
     */
    public void checkFriendship(String userId, final Callback<Boolean> callback) {
        // Counts the current user's friendship rows whose followee is the given user. Any count
        // above zero reports true and zero reports false, so no user list is downloaded.
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(userId));
            }
            return;
        }
        TDSUser user = TDSUser.getCurrentUser();
        LCQuery<LCFriendship> lcQuery = user.friendshipQuery();
        try {
            // Building the pointer can throw LCException synchronously; the catch below turns that
            // into lcError.
            lcQuery.whereEqualTo("followee", TDSUser.createWithoutData(TDSUser.class, userId));
            lcQuery.countInBackground().subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Integer count) {
                    if (callback != null) {
                        callback.onSuccess(count > 0);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onFail(TDSFriendError.throwError(e));
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (LCException e) {
            if (callback != null) {
                callback.onFail(TDSFriendError.lcError(e));
            }
        }
    }

    /**
     * 检测好友关系 by short code，只能查明自己对对方如何；查不到用户时回调 false
     */
    public void checkFriendshipByShortCode(String shortCode, Callback<Boolean> callback) {
        // The empty-code check reports a fixed message instead of the code itself. A found user is
        // then checked through checkFriendship, which repeats the state and id checks.
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        if (TextUtils.isEmpty(shortCode)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(" checkFriendship invalid code"));
            }
            return;
        }
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                checkFriendship(tdsFriendInfo.getUser().getObjectId(), callback);
            }

            // Only a short code that matches no user is reported as "not a friend" through
            // onSuccess(false); other failures, such as network errors, go to onFail.
            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null && error.code == LCException.NOT_FOUND) {
                    callback.onSuccess(false);
                } else if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * These rich-presence wrappers only gate on init/login. Validating keys, values, maps and
     * lists is left to RichStateService.
     */
    public void setRichPresence(String key, String value, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        RichStateService.getInstance().setRichPresence(key, value, callback);
    }

    /**
     * Sends the whole map through the map overload of the service's setRichPresence in one call.
     */
    public void setRichPresences(Map<String, String> map, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        RichStateService.getInstance().setRichPresence(map, callback);
    }

    public void clearRichPresence(String key, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        RichStateService.getInstance().clearRichPresence(key, callback);
    }

    /**
     * Forwards the list of keys in one call; the list is not checked here.
     */
    public void clearRichPresences(List<String> list, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        RichStateService.getInstance().clearRichPresences(list, callback);
    }

    /**
     * No validation here; generateFriendInvitationLink rejects a null or empty link when it is
     * used.
     */
    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareLink() {
        return this.shareLink;
    }

    /**
     * Every short-code method goes through this gate. The code itself is not checked here and goes
     * straight to SearchFriendService.
     */
    public void searchUserByShortCode(String shortCode, final Callback<TDSFriendInfo> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        SearchFriendService.getInstance().searchByShortCode(shortCode, callback);
    }

    /**
     * Same gate as the short-code search, but the result is a list of matches.
     */
    public void searchUserByNickname(String nickname, final ListCallback<TDSFriendInfo> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        SearchFriendService.getInstance().searchByNickName(nickname, callback);
    }

    /**
     * The listener lives in HandleMessageService, and handleShareMessage reads it from there when
     * an invite is processed.
     */
    public void registerFriendStatusChangedListener(FriendStatusChangedListener listener) {
        HandleMessageService.getInstance().setFriendStatusChangedListener(listener);
    }

    /**
     * Clears the listener held in HandleMessageService; invites handled afterwards find no
     * listener to notify.
     */
    public void removeFriendStatusChangedListener() {
        HandleMessageService.getInstance().removeFriendChangeListener();
    }

    /**
     * Null until init has run.
     */
    public TapConfig getTapConfig() {
        return tapConfig;
    }

    /**
     * 检查初始化和登录状态
     */
    private boolean checkInitAndLoginState() {
        // Without init it returns false without asking the platform about login.
        if (hasInit) {
            return TDSFriendsPlatform.getInstance().hasLogin();
        }
        return false;
    }

    /**
     * 检查初始化和登录状态，和查询的用户是否合法
     */
    private boolean checkLoginStateAndUser(TDSUser tapFriend, Callback callback) {
        // A false return means the callback has already been failed, so callers just stop. A null
        // user or one without an objectId is reported as invalidParam.
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return false;
        }
        if (tapFriend == null || TextUtils.isEmpty(tapFriend.getObjectId())) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam("invalid tap friend"));
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the encoded share message synchronously from shareLink, the nickname, the current
     * user's objectId and the INVITE type. The callback therefore runs on the calling thread
     * before this method returns.
     */
    public void generateFriendInvitationLink(Callback<String> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        // A null link and an empty link are treated alike.
        if (TextUtils.isEmpty(shareLink)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(shareLink));
            }
            return;
        }
        String nickname = null;
        // Nickname stays null when the user has none set, and it is encoded that way. The action
        // INVITE is what handleShareMessage later matches on the receiving side.
        Object nicknameObj = TDSUser.currentUser().get("nickname");
        if (nicknameObj != null) {
            nickname = nicknameObj.toString();
        }
        String uid = TDSUser.getCurrentUser().getObjectId();
        String shareMessage = ShareUtil.generateShareEncodeMessage(shareLink, nickname, uid, Constants.ShareType.INVITE);
        if (callback != null) {
            callback.onSuccess(shareMessage);
        }
    }

    /**
     * Hands the generated message to the system share sheet from the host activity; the callback
     * answers whether the sheet was shown.
     */
    public void sendFriendInvitation(final Callback<Boolean> callback) {
        generateFriendInvitationLink(new Callback<String>() {
            @Override
            public void onSuccess(String msg) {
                // If the platform holds no activity, nothing is shown and the caller gets
                // onSuccess(false) rather than an error.
                Activity activity = TDSFriendsPlatform.getInstance().getActivity();
                if (activity != null) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, msg);
                    // A null chooser title leaves the system's default title in place.
                    activity.startActivity(Intent.createChooser(send, null));
                }
                if (callback != null) {
                    callback.onSuccess(activity != null);
                }
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Reports only whether init ran, not whether a user is logged in.
     */
    public boolean checkInit() {
        return hasInit;
    }

    /**
     * A present and valid config is reused without any network call. On a fetch, whatever the
     * service returns is stored, so a null or invalid result simply causes another fetch next
     * time.
     */
    private void getGameConfig(final Callback<Boolean> callback) {
        if (gameRichPresenceConfig == null || !gameRichPresenceConfig.isValid()) {
            ConfigService.getInstance().getGameConfig(new Callback<GameRichPresenceConfig>() {
                @Override
                public void onSuccess(GameRichPresenceConfig gameRichPresenceConfig) {
                    // Stored before the callback runs, so online's success handler sees the new
                    // value when it decides about the WebSocket.
                    TDSFriendsCore.this.gameRichPresenceConfig = gameRichPresenceConfig;
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void onFail(TDSFriendError error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onSuccess(true);
            }
        }
    }

    /**
     * 处理分享信息，未登录时先缓存，上线后再处理
     */
    public void dispatchShareMessage(String action, Map<String, String> params) {
        // When not ready, the params are queued by action. For example, two INVITE messages before
        // login leave only the second one's params, and online replays just that one.
        if (checkInitAndLoginState()) {
            handleShareMessage(action, params);
        } else {
            shareMessageCache.put(action, params);
        }
    }


    /**
     * An empty or null action is ignored. For INVITE, params must not be null, since values are
     * read from it directly.
     */
    private void handleShareMessage(String action, Map<String, String> params) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Only INVITE is acted on; any other action is dropped silently. It is also
        // the action that generateFriendInvitationLink encodes into the share message.
        if (action.equals(Constants.ShareType.INVITE)) {
            // role_name is only passed back to the listener. user_id goes to addFriend, which
            // fails with invalidParam if it is missing or empty.
            String nickname = params.get("role_name");
            // The listener is read once here and captured, so the outcome goes to the listener
            // registered when the message was handled.
            FriendStatusChangedListener listener = HandleMessageService.getInstance().getFriendStatusChangedListener();
            addFriend(params.get("user_id"), new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // addFriend only ever reports true on success, so the listener is notified for
                    // every successful request.
                    if (aBoolean) {
                        if (listener != null) {
                            listener.onSendFriendRequestToSharer(true, nickname, null);
                        }
                    }
                }

                @Override
                public void onFail(TDSFriendError error) {
                    // Failures are logged as well as handed to the listener, because there is no
                    // caller callback on this path.
                    LogUtil.logd(" add friend fail error = " + error.detailMessage);
                    if (listener != null) {
                        listener.onSendFriendRequestToSharer(false, nickname, error);
                    }
                }
            });

        }
    }

    /**
     * follow, unfollow, block and unblock below share one pattern: gate and validate the user
     * object, then pass only its objectId to ThirdPartyFriendService.
     */
    public void followTapUser(TDSUser needFollow, Callback<Boolean> callback) {
        if (checkLoginStateAndUser(needFollow, callback)) {
            ThirdPartyFriendService.getInstance().followTapUser(needFollow.getObjectId(), callback);
        }
    }

    public void unfollowTapUser(TDSUser needUnfollow, Callback<Boolean> callback) {
        if (checkLoginStateAndUser(needUnfollow, callback)) {
            ThirdPartyFriendService.getInstance().unfollowTapUser(needUnfollow.getObjectId(), callback);
        }
    }

    public void blockTapUser(TDSUser needBlock, Callback<Boolean> callback) {
        if (checkLoginStateAndUser(needBlock, callback)) {
            ThirdPartyFriendService.getInstance().blockTapUser(needBlock.getObjectId(), callback);
        }
    }

    public void unblockTapUser(TDSUser needUnblock, Callback<Boolean> callback) {
        if (checkLoginStateAndUser(needUnblock, callback)) {
            ThirdPartyFriendService.getInstance().unblockTapUser(needUnblock.getObjectId(), callback);
        }
    }

    /**
     * 通过短码关注用户
     *
     * @param shortCode 被关注方短码
     * @param callback  操作回调；成功时 {@link Callback#onSuccess(Object)} 携带 true
     */
    public void followUserByShortCode(String shortCode, Map<String, Object> attributes, final Callback<Boolean> callback) {
        // The attributes are forwarded unchanged to followUser, which chooses the overload by
        // whether they are null.
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                followUser(tdsFriendInfo.getUser().getObjectId(), attributes, callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 通过短码取消关注用户
     *
     * @param shortCode 对方玩家短码
     * @param callback  操作回调；成功时 {@link Callback#onSuccess(Object)} 携带 true
     */
    public void unfollowUserByShortCode(String shortCode, final Callback<Boolean> callback) {
        // Resolves the code, then calls unfollowUser with the found objectId, which repeats the
        // state check.
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                unfollowUser(tdsFriendInfo.getUser().getObjectId(), callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Passes the found user object itself, which followTapUser validates again through
     * checkLoginStateAndUser.
     */
    public void followTapUserByShortCode(String shortCode, Callback<Boolean> callback) {
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                followTapUser(tdsFriendInfo.getUser(), callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    public void unfollowTapUserByShortCode(String shortCode, Callback<Boolean> callback) {
        // Same resolve-then-delegate path as the follow variant, ending in unfollowTapUser.
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                unfollowTapUser(tdsFriendInfo.getUser(), callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 通过短码屏蔽用户
     *
     * @param shortCode 对方玩家短码
     * @param callback  操作回调
     */
    public void blockTapUserByShortCode(String shortCode, final Callback<Boolean> callback) {
        // The found user goes to blockTapUser, so an empty objectId is reported there as
        // invalidParam.
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                blockTapUser(tdsFriendInfo.getUser(), callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 通过短码解除屏蔽用户
     *
     * @param shortCode 对方玩家短码
     * @param callback  操作回调
     */
    public void unblockTapUserByShortCode(String shortCode, final Callback<Boolean> callback) {
        // Same path as the block variant, ending in unblockTapUser.
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                unblockTapUser(tdsFriendInfo.getUser(), callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 检查登录状态和传入参数是否合法
     */
    private boolean checkLoginStateAndConfig(Object object, Callback callback) {
        // A generic null check, also used with String user ids, so an empty id passes here, unlike
        // the isEmpty checks in deleteFriend and addFriend.
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return false;
        }
        if (object == null) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam("invalid config params"));
            }
            return false;
        }
        return true;
    }

    /**
     * Only config is checked; cursor is passed to the service as is, including null.
     */
    public void queryThirdPartyFriendList(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback) {
        if (checkLoginStateAndConfig(config, callback)) {
            ThirdPartyFriendService.getInstance().queryThirdPartyFriendList(config, cursor, callback);
        }
    }

    public void queryThirdPartyFolloweeList(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback) {
        if (checkLoginStateAndConfig(config, callback)) {
            ThirdPartyFriendService.getInstance().queryThirdPartyFolloweeList(config, cursor, callback);
        }
    }

    public void queryThirdPartyFollowerList(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback) {
        if (checkLoginStateAndConfig(config, callback)) {
            ThirdPartyFriendService.getInstance().queryThirdPartyFollowerList(config, cursor, callback);
        }
    }

    public void queryThirdPartyBlockList(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback) {
        if (checkLoginStateAndConfig(config, callback)) {
            ThirdPartyFriendService.getInstance().queryThirdPartyBlockList(config, cursor, callback);
        }
    }

    /**
     * 查询互相关注的好友
     */
    public void queryMutualFriendList(FriendRequestConfig config, String nextUrl, Callback<FriendResult> callback) {
        // nextUrl is passed through unchecked; only config and the init/login state are validated.
        if (checkLoginStateAndConfig(config,callback)){
            QueryFriendService.getInstance().queryMutualFriendList(config,nextUrl,callback);
        }
    }

    /**
     * 查询我关注的用户
     */
    public void queryFolloweeList(FriendRequestConfig config, String nextUrl, Callback<FriendResult> callback) {

        // Same gate as the mutual list; the service gets config and nextUrl unchanged.
        if (checkLoginStateAndConfig(config,callback)){
            QueryFriendService.getInstance().queryFolloweeList(config,nextUrl,callback);
        }
    }

    /**
     * 查询关注我的用户
     */
    public void queryFollowerList(FriendRequestConfig config, String nextUrl, Callback<FriendResult> callback) {
        // Same gate and pass-through as the other FriendRequestConfig queries.
        if (checkLoginStateAndConfig(config,callback)){
            QueryFriendService.getInstance().queryFollowerList(config,nextUrl,callback);
        }
    }

    /**
     * 查询我的黑名单
     */
    public void queryBlockList(FriendRequestConfig config, String nextUrl, Callback<FriendResult> callback) {
        // Same gate and pass-through, delegating to the block-list query.
        if (checkLoginStateAndConfig(config,callback)){
            QueryFriendService.getInstance().queryBlockList(config,nextUrl,callback);
        }
    }

    /**
     * 关注指定用户
     *
     * @param userId     被关注用户的 objectId
     * @param attributes 关系属性，可为 null
     * @param callback   操作回调；成功时 {@link Callback#onSuccess(Object)} 携带 true
     */
    public void followUser(String userId, Map<String, Object> attributes, final Callback<Boolean> callback) {
        // userId is checked only for null here, so an empty string reaches the server.
        if (checkLoginStateAndConfig(userId,callback)){
            Observer<JSONObject> observer = new Observer<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onNext(JSONObject jsonObject) {
                    if (callback!=null){
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (callback!=null){
                        callback.onFail(TDSFriendError.throwError(e));
                    }
                }

                @Override
                public void onComplete() {}
            };

            // Null attributes select the overload without attributes instead of sending a null
            // map.
            if (attributes != null) {
                TDSUser.getCurrentUser().followInBackground(userId, attributes).subscribe(observer);
            } else {
                TDSUser.getCurrentUser().followInBackground(userId).subscribe(observer);
            }

        }
    }

    /**
     * 取消关注指定用户
     *
     * @param userId   对方玩家的 objectId
     * @param callback 操作回调；成功时 {@link Callback#onSuccess(Object)} 携带 true
     */
    public void unfollowUser(String userId, Callback<Boolean> callback) {
        if (checkLoginStateAndConfig(userId,callback)){
            // Same server call as deleteFriend, reporting true on any emitted JSON.
            TDSUser.getCurrentUser().unfollowInBackground(userId).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(JSONObject jsonObject) {
                if (callback!=null){
                    callback.onSuccess(true);
                }
                }

                @Override
                public void onError(Throwable e) {
if (callback!=null){
    callback.onFail(TDSFriendError.throwError(e));
}
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Enum holder: the JVM initializes the class once, which creates exactly one TDSFriendsCore
     * without explicit locking.
     */
    private enum Singleton {
        INSTANCE;

        private final TDSFriendsCore instance = new TDSFriendsCore();
    }
}
