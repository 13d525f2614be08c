/*
 * Exercises the friends API through TDSFriendsCore against a CloudServer started once for the
 * whole class. Tests run in name order and depend on it: t01 runs before init, t02 calls
 * TDSFriends.init, which every later test relies on, and t99 stops the server for good. Each call
 * is made with an Answer, and get blocks for the first result, list or TDSFriendError it delivers.
 * Listener events go into the static heard queue through a proxy registered in t02. hear waits for
 * one event by name and removes it, and forget clears the queue before each test. Helpers such as
 * requests, friends and answer log in by nickname, so they change the current user as a side
 * effect.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCObject;
import cn.leancloud.stub.CloudServer;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tds.common.entities.TapConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

/** Every public friends call, from TDSFriends.init and TDSFriendsCore.getInstance(), against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TDSFriendsTest {
    /**
     * Pages of ten, unsorted. TAP_PAGE queries the "tap" third-party lists, sorted by online
     * state.
     */
    private static final FriendRequestConfig PAGE = new FriendRequestConfig(10, Constants.SortType.NONE);
    private static final ThirdPartyFriendRequestConfig TAP_PAGE = new ThirdPartyFriendRequestConfig("tap", 10, Constants.SortType.ONLINE);
    /**
     * Each entry is a listener method name followed by its argument array. The queue is static
     * because the proxy registered in t02 keeps adding to it in later tests.
     */
    private static final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
    /**
     * Set to null once t99 has stopped it, so stopServer does not stop it a second time.
     */
    private static CloudServer server;
    private static TapConfig config;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudServer("client-id", "client-token").start();
        // The SDK reaches the server only through this URL, which is why a single server instance
        // serves every test.
        config = new TapConfig("client-id", "client-token", server.getUrl());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Before
    public void forget() {
        heard.clear();
    }

    @Test
    public void t01_beforeStartEveryCallAnswersInitOrLoginError() {
        TDSUser.logIn("Early");
        // A user is logged in, but TDSFriends.init has not run yet, so every checking path answers
        // UNINITIALIZED.
        assertErrors(Constants.COMMON_ERROR_CODE.UNINITIALIZED);
        // Logging out leaves t02 starting with no current user.
        TDSUser.logOut();
    }

    @Test
    public void t02_startThenOnlineConnectsAndReconnectsWhenTheNetworkReturns() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        TDSFriends.init(activity, config);
        // The proxy records every listener call, whatever its name, so tests can wait for any
        // event without implementing each method.
        core().registerFriendStatusChangedListener((FriendStatusChangedListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {FriendStatusChangedListener.class},
                (proxy, method, args) -> heard.add(new Object[] {method.getName(), args})));
        // Even after init, with nobody logged in, the same calls still answer UNINITIALIZED.
        assertErrors(Constants.COMMON_ERROR_CODE.UNINITIALIZED);
        online("Alice");
        // Dropping the server's connections must reach the listener as onDisconnected. Reporting a
        // network as available to each registered callback then triggers a reconnect.
        server.dropConnections();
        hear("onDisconnected");
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        hear("onConnected");

        // Wi-Fi (1) is lost while mobile data (2) stays: back in the foreground it reconnects
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(2));
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        // Dropping the connection while the activity is stopped gives onDisconnected. Bringing the
        // activity back to the foreground reconnects it, because mobile data is still available.
        controller.pause().stop();
        server.dropConnections();
        hear("onDisconnected");
        controller.restart().resume();
        hear("onConnected");
    }

    @Test
    public void t03_onlineAgainStaysConnectedAndOfflineClosesTheWebsocket() throws Exception {
        // Alice is already online from t02. Going online again replaces the client without
        // reporting a disconnect, and the loop checks that none was heard.
        online("Alice");
        Thread.sleep(500); // the replaced client's close completes meanwhile
        for (Object[] call : heard) {
            assertNotEquals("onDisconnected", call[0]);
        }
        // offline closes the websocket, and that is reported as onDisconnected.
        core().offline();
        hear("onDisconnected");
    }

    @Test
    public void t04_addFriendIsPendingForTheOtherUser() {
        TDSUser ben = TDSUser.logIn("Ben");
        TDSUser.logIn("Ann");
        // Ann asks by object id and Cid by short code. Both requests reach Ben as pending and are
        // listed in the order they were sent.
        assertEquals(true, get(a -> core().addFriend(ben.getObjectId(), a)));
        TDSUser.logIn("Cid");
        assertEquals(true, get(a -> core().addFriendByShortCode((String) ben.get("shortCode"), null, a)));
        assertEquals(Arrays.asList("Ann", "Cid"), senders(requests("Ben", LCFriendshipRequest.STATUS_PENDING)));
    }

    @Test
    public void t05_handleFriendRequestAcceptsDeclinesAndDeletes() {
        TDSUser eve = TDSUser.logIn("Eve");
        TDSUser dan = TDSUser.logIn("Dan");
        get(a -> core().addFriend(eve.getObjectId(), a));
        TDSUser.logIn("Fay");
        get(a -> core().addFriend(eve.getObjectId(), a));
        List<LCFriendshipRequest> pending = requests("Eve", LCFriendshipRequest.STATUS_PENDING);
        assertEquals(true, get(a -> core().handleFriendRequest(Constants.FriendRequestAction.ACCEPT, pending.get(0), null, a)));
        assertEquals(true, get(a -> core().handleFriendRequest(Constants.FriendRequestAction.DECLINE, pending.get(1), null, a)));
        assertEquals(Collections.emptyList(), requests("Eve", LCFriendshipRequest.STATUS_PENDING));
        // A declined request can still be deleted, after which it no longer appears under
        // STATUS_DECLINED either.
        assertEquals(true, get(a -> core().handleFriendRequest(Constants.FriendRequestAction.DELETE, pending.get(1), null, a)));
        assertEquals(Collections.emptyList(), requests("Eve", LCFriendshipRequest.STATUS_DECLINED));
        // requests left Eve logged in, so this checks that Eve and Dan, whose request was
        // accepted, are now friends.
        assertEquals(true, get(a -> core().checkFriendship(dan.getObjectId(), a)));
    }

    @Test
    public void t06_queryFriendListGivesEachFriendWithRichPresence() {
        befriend("Gus", "Hal");
        // befriend leaves the accepting user, Hal, logged in, so the presence is set on Hal and
        // shows up in Gus's list.
        assertEquals(true, get(a -> core().setRichPresence("score", "42", a)));
        TDSFriendInfo hal = friends("Gus").get(0);
        assertEquals("Hal", hal.getUser().get("nickname"));
        assertEquals("42", hal.getRichState().getRichPresence().get("score"));
        assertEquals("Gus", friends("Hal").get(0).getUser().get("nickname"));
    }

    @Test
    public void t07_richPresencesAreSetAndCleared() {
        befriend("Ida", "Jon");
        Map<String, String> presence = Map.of("a", "1", "b", "2", "c", "3");
        // Three keys are set. a is cleared on its own and b through the list form, so only c
        // remains.
        assertEquals(true, get(a -> core().setRichPresences(presence, a)));
        assertEquals(true, get(a -> core().clearRichPresence("a", a)));
        assertEquals(true, get(a -> core().clearRichPresences(Collections.singletonList("b"), a)));
        assertEquals(Map.of("c", "3"), friends("Ida").get(0).getRichState().getRichPresence());
    }

    @Test
    public void t08_deleteFriendEndsTheFriendshipOnBothSides() {
        TDSUser lee = befriend("Kim", "Lee");
        TDSUser kim = TDSUser.logIn("Kim");
        String code = (String) lee.get("shortCode");
        // befriend leaves Lee logged in, so Kim logs back in to check by Lee's short code.
        assertEquals(true, get(a -> core().checkFriendshipByShortCode(code, a)));
        assertEquals(true, get(a -> core().deleteFriend(lee.getObjectId(), a)));
        assertEquals(false, get(a -> core().checkFriendship(lee.getObjectId(), a)));
        // An unknown short code answers false rather than an error.
        assertEquals(false, get(a -> core().checkFriendshipByShortCode("NOSUCH", a)));
        TDSUser.logIn("Lee");
        // The deletion holds from Lee's side too, both for the check and for Lee's friend list.
        assertEquals(false, get(a -> core().checkFriendship(kim.getObjectId(), a)));
        assertEquals(Collections.emptyList(), friends("Lee"));
    }

    @Test
    public void t09_searchUserByShortCodeAndByNickname() {
        TDSUser mo = TDSUser.logIn("Mo");
        TDSUser.logIn("Ned");
        // Searching by short code answers a single TDSFriendInfo, while searching by nickname
        // answers a list.
        TDSFriendInfo found = (TDSFriendInfo) get(a -> core().searchUserByShortCode((String) mo.get("shortCode"), a));
        assertEquals(mo.getObjectId(), found.getUser().getObjectId());
        assertEquals(Collections.singletonList(mo.getObjectId()), ids(get(a -> core().searchUserByNickname("Mo", a))));
    }

    @Test
    public void t10_sharedLinkOpensTheRouterAndRequestsTheSharer() {
        TDSUser.logIn("Ola");
        core().setShareLink("https://game.test/invite?from=friends");
        String link = (String) get(a -> core().generateFriendInvitationLink(a));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The invitation is started from this activity, so the intent can be read back from its
        // shadow.
        TDSFriendsPlatform.getInstance().setActivity(host);
        assertEquals(true, get(a -> core().sendFriendInvitation(a)));
        // The started intent carries the shared one under EXTRA_INTENT, and that inner intent
        // holds the generated link as its text.
        Intent shared = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));
        TDSUser.logIn("Pat");
        // Opening the link as Pat runs the router. The listener hears true, the sharer's nickname
        // and null, and Ola receives a pending request from Pat.
        openRouter(link);
        assertEquals(Arrays.asList(true, "Ola", null), Arrays.asList(hear("onSendFriendRequestToSharer")));
        assertEquals(Collections.singletonList("Pat"), senders(requests("Ola", LCFriendshipRequest.STATUS_PENDING)));
    }

    @Test
    public void t11_eventsReachTheListenerOverTheWebsocket() {
        TDSUser ray = TDSUser.logIn("Ray");
        TDSUser sid = TDSUser.logIn("Sid");
        // online leaves Quin logged in with the websocket open, so the addFriend calls below are
        // sent by Quin.
        TDSUser quin = online("Quin");
        get(a -> core().addFriend(ray.getObjectId(), a));
        get(a -> core().addFriend(sid.getObjectId(), a));
        // answer logs in as Ray to accept, yet the events still reach the listener over the
        // connection Quin opened.
        answer("Ray", Constants.FriendRequestAction.ACCEPT);
        LCFriendshipRequest accepted = (LCFriendshipRequest) hear("onFriendRequestAccepted")[0];
        assertEquals("Ray", ((LCObject) accepted.get("friend")).get("nickname"));
        assertEquals("Ray", ((TDSFriendInfo) hear("onFriendAdd")[0]).getUser().get("nickname"));
        answer("Sid", Constants.FriendRequestAction.DECLINE);
        hear("onFriendRequestDeclined");
        TDSUser.logIn("Ray");
        get(a -> core().setRichPresence("map", "cave", a));
        // The change arrives with the friend's object id and the new rich state.
        Object[] change = hear("onRichPresenceChanged");
        assertEquals(Arrays.asList(ray.getObjectId(), "cave"),
                Arrays.asList(change[0], ((TDSFriendRichState) change[1]).getRichPresence().get("map")));
        get(a -> core().deleteFriend(quin.getObjectId(), a));
        // Ray deletes Quin and then asks again. The events name Ray as the friend who was deleted
        // and as the asker.
        assertEquals(ray.getObjectId(), hear("onFriendDelete")[0]);
        get(a -> core().addFriend(quin.getObjectId(), a));
        LCFriendshipRequest asked = (LCFriendshipRequest) hear("onFriendRequestNew")[0];
        assertEquals("Ray", ((LCObject) asked.get("user")).get("nickname"));
        // Going offline stops this connection from delivering events into later tests.
        core().offline();
    }

    @Test
    public void t12_followAndUnfollowUsersFillTheFriendLists() {
        TDSUser sue = TDSUser.logIn("Sue");
        TDSUser tim = TDSUser.logIn("Tim");
        TDSUser uma = TDSUser.logIn("Uma");
        // Uma, the last user logged in, follows Sue by object id and Tim by short code.
        assertEquals(true, get(a -> core().followUser(sue.getObjectId(), null, a)));
        assertEquals(true, get(a -> core().followUserByShortCode((String) tim.get("shortCode"), null, a)));
        FriendRequestConfig one = new FriendRequestConfig(1, Constants.SortType.NONE);
        FriendResult first = (FriendResult) get(a -> core().queryFolloweeList(one, null, a));
        assertEquals(Collections.singletonList(sue.getObjectId()), ids(first.getFriendList()));
        // With a page size of one, the first page holds Sue and its cursor leads to a second page
        // holding Tim.
        assertEquals(Collections.singletonList(tim.getObjectId()), ids(page(a -> core().queryFolloweeList(one, first.getCursor(), a))));
        assertEquals(true, get(a -> core().unfollowUserByShortCode((String) tim.get("shortCode"), a)));
        assertEquals(Collections.singletonList(sue.getObjectId()), ids(page(a -> core().queryFolloweeList(PAGE, null, a))));
        TDSUser.logIn("Sue");
        // From Sue's side Uma is a follower. Following Uma back makes Uma a mutual friend, and
        // unfollowing removes Uma again.
        assertEquals(Collections.singletonList(uma.getObjectId()), ids(page(a -> core().queryFollowerList(PAGE, null, a))));
        assertEquals(true, get(a -> core().followUser(uma.getObjectId(), null, a)));
        assertEquals(Collections.singletonList(uma.getObjectId()), ids(page(a -> core().queryMutualFriendList(PAGE, null, a))));
        assertEquals(true, get(a -> core().unfollowUser(uma.getObjectId(), a)));
        assertEquals(Collections.emptyList(), page(a -> core().queryMutualFriendList(PAGE, null, a)));
    }

    @Test
    public void t13_thirdPartyFollowAndBlockFillTheThirdPartyLists() {
        TDSUser vic = TDSUser.logIn("Vic");
        TDSUser wes = TDSUser.logIn("Wes");
        // online leaves Xia logged in, so Xia follows Vic and blocks Wes, and the listener hears
        // onBlackListAdd with Wes's id.
        TDSUser xia = online("Xia");
        assertEquals(true, get(a -> core().followTapUser(vic, a)));
        assertEquals(true, get(a -> core().blockTapUserByShortCode((String) wes.get("shortCode"), a)));
        assertEquals(wes.getObjectId(), hear("onBlackListAdd")[0]);
        assertEquals(Collections.singletonList(vic.getObjectId()), ids(page(a -> core().queryThirdPartyFolloweeList(TAP_PAGE, null, a))));
        assertEquals(Collections.singletonList(wes.getObjectId()), ids(page(a -> core().queryThirdPartyBlockList(TAP_PAGE, null, a))));
        // A third-party block also appears in the plain block list.
        assertEquals(Collections.singletonList(wes.getObjectId()), ids(page(a -> core().queryBlockList(PAGE, null, a))));
        TDSUser.logIn("Vic");
        // As Vic, Xia shows up as a third-party follower. Following Xia back makes Xia a
        // third-party friend until Vic unfollows.
        assertEquals(Collections.singletonList(xia.getObjectId()), ids(page(a -> core().queryThirdPartyFollowerList(TAP_PAGE, null, a))));
        assertEquals(true, get(a -> core().followTapUserByShortCode((String) xia.get("shortCode"), a)));
        assertEquals(Collections.singletonList(xia.getObjectId()), ids(page(a -> core().queryThirdPartyFriendList(TAP_PAGE, null, a))));
        assertEquals(true, get(a -> core().unfollowTapUser(xia, a)));
        assertEquals(Collections.emptyList(), page(a -> core().queryThirdPartyFriendList(TAP_PAGE, null, a)));
        TDSUser.logIn("Xia");
        // Only Xia can unblock Wes, so Xia logs back in. The listener hears onBlackListDelete with
        // Wes's id.
        assertEquals(true, get(a -> core().unblockTapUser(wes, a)));
        assertEquals(wes.getObjectId(), hear("onBlackListDelete")[0]);
        assertEquals(Collections.emptyList(), page(a -> core().queryThirdPartyBlockList(TAP_PAGE, null, a)));
        core().offline();
    }

    @Test
    public void t14_emptyIdsAndMissingArgumentsAnswerInvalidParam() {
        TDSUser.logIn("Dee");
        // With no share link set, generating or sending an invitation answers INVALID_PARAM like
        // the other empty arguments.
        core().setShareLink(null);
        assertErrors(Constants.COMMON_ERROR_CODE.INVALID_PARAM, Arrays.asList(
                a -> core().addFriend("", a),
                a -> core().deleteFriend("", a),
                a -> core().checkFriendship("", a),
                a -> core().checkFriendshipByShortCode("", a),
                a -> core().handleFriendRequest(Constants.FriendRequestAction.ACCEPT, null, null, a),
                a -> core().followTapUser(new TDSUser(), a),
                a -> core().queryThirdPartyFriendList(null, null, a),
                a -> core().followUser(null, null, a),
                a -> core().searchUserByShortCode("", a),
                a -> core().searchUserByNickname("", a),
                a -> core().setRichPresence("", "1", a),
                a -> core().clearRichPresences(Collections.emptyList(), a),
                a -> core().generateFriendInvitationLink(a),
                a -> core().sendFriendInvitation(a)));
    }

    @Test
    public void t15_linkOpenedBeforeLoginIsSentToTheSharerWhenOnline() {
        TDSUser.logIn("Zed");
        core().setShareLink("https://game.test/invite");
        String link = (String) get(a -> core().generateFriendInvitationLink(a));
        // The link is opened with nobody logged in. The request to the sharer is sent only once
        // Amy goes online.
        TDSUser.logOut();
        openRouter(link);
        online("Amy");
        assertEquals(Arrays.asList(true, "Zed", null), Arrays.asList(hear("onSendFriendRequestToSharer")));
        assertEquals(Collections.singletonList("Amy"), senders(requests("Zed", LCFriendshipRequest.STATUS_PENDING)));
        core().offline();
    }

    @Test
    public void t99_listsAnswerTheKeptFirstPageWhenTheServerIsDown() throws Exception {
        TDSUser bo = TDSUser.logIn("Bo");
        TDSUser.logIn("Cy");
        get(a -> core().followUser(bo.getObjectId(), null, a));
        get(a -> core().followTapUser(bo, a));
        page(a -> core().queryFolloweeList(PAGE, null, a));
        page(a -> core().queryThirdPartyFolloweeList(TAP_PAGE, null, a));
        // Stopped for good, which is why this test is named to run last. Setting the field to null
        // makes stopServer skip it.
        server.stop();
        server = null;
        List<String> kept = Collections.singletonList(bo.getObjectId());
        // The first pages fetched above, while the server was up, are kept. The same first-page
        // queries answer with Bo's id even though the server is down.
        assertEquals(kept, ids(page(a -> core().queryFolloweeList(PAGE, null, a))));
        assertEquals(kept, ids(page(a -> core().queryThirdPartyFolloweeList(TAP_PAGE, null, a))));
        int down = Constants.COMMON_ERROR_CODE.OTHER;
        // Only first pages are kept: a query with cursor "1" answers OTHER.
        assertErrors(down, Collections.singletonList(a -> core().queryFolloweeList(PAGE, "1", a)));
        TDSUser.logIn("Cy");
        // After logging in again, even as the same user, there is no kept third-party page left to
        // answer with, so the call fails with OTHER.
        assertErrors(down, Collections.singletonList(a -> core().queryThirdPartyFolloweeList(TAP_PAGE, null, a)));
    }

    private static TDSFriendsCore core() {
        return TDSFriendsCore.getInstance();
    }

    /** Calls on every checking path answer the code. */
    private static void assertErrors(int code) {
        // One call per checking path, so a state error is expected from each of them.
        assertErrors(code, Arrays.asList(
                a -> core().online(a),
                a -> core().addFriend("someone", a),
                a -> core().queryFriendRequestList(LCFriendshipRequest.STATUS_PENDING, 0, 10, a),
                a -> core().queryMutualFriendList(PAGE, null, a),
                a -> core().followTapUser(TDSUser.getCurrentUser(), a),
                a -> core().addFriendByShortCode("ABC", null, a),
                a -> core().generateFriendInvitationLink(a)));
    }

    private static void assertErrors(int code, List<Consumer<Answer>> calls) {
        for (Consumer<Answer> call : calls) {
            // The cast fails if any call succeeds instead of answering an error.
            assertEquals(code, ((TDSFriendError) get(call)).code);
        }
    }

    private static TDSUser online(String nickname) {
        TDSUser user = TDSUser.logIn(nickname);
        // online answers true, and the test then waits for the websocket's onConnected before
        // returning.
        assertEquals(true, get(a -> core().online(a)));
        hear("onConnected");
        return user;
    }

    private static TDSUser befriend(String asker, String asked) {
        // The asked user logs in first only to get its object id. answer then logs in as the asked
        // user again, and that user stays logged in on return.
        TDSUser user = TDSUser.logIn(asked);
        TDSUser.logIn(asker);
        get(a -> core().addFriend(user.getObjectId(), a));
        answer(asked, Constants.FriendRequestAction.ACCEPT);
        return user;
    }

    private static void answer(String nickname, Constants.FriendRequestAction action) {
        // Takes the first pending request of that user, so a test with several pending requests
        // must mind their order.
        LCFriendshipRequest request = requests(nickname, LCFriendshipRequest.STATUS_PENDING).get(0);
        assertEquals(true, get(a -> core().handleFriendRequest(action, request, null, a)));
    }

    @SuppressWarnings("unchecked")
    private static List<LCFriendshipRequest> requests(String nickname, int status) {
        // Logs in as the given user, so the caller continues as that user.
        TDSUser.logIn(nickname);
        return (List<LCFriendshipRequest>) get(a -> core().queryFriendRequestList(status, 0, 10, a));
    }

    @SuppressWarnings("unchecked")
    private static List<TDSFriendInfo> friends(String nickname) {
        TDSUser.logIn(nickname);
        return (List<TDSFriendInfo>) get(a -> core().queryFriendList(0, 10, a));
    }

    /**
     * The paged queries answer a FriendResult, and its cursor is dropped here.
     */
    private static List<TDSFriendInfo> page(Consumer<Answer> call) {
        return ((FriendResult) get(call)).getFriendList();
    }

    private static List<Object> senders(List<LCFriendshipRequest> requests) {
        List<Object> nicknames = new ArrayList<>();
        for (LCFriendshipRequest request : requests) {
            nicknames.add(((LCObject) request.get("user")).get("nickname"));
        }
        return nicknames;
    }

    private static List<String> ids(Object friends) {
        List<String> ids = new ArrayList<>();
        for (Object friend : (List<?>) friends) {
            ids.add(((TDSFriendInfo) friend).getUser().getObjectId());
        }
        return ids;
    }

    static void openRouter(String link) {
        // Only create is run. The request to the sharer is expected to follow from the ACTION_VIEW
        // intent by that point.
        Robolectric.buildActivity(TDSFriendsRouterPageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
    }

    /** The arguments of the first listener call of that name not heard yet. */
    static Object[] hear(String name) {
        try {
            // Polls every 20 ms for up to ten seconds. Events with other names stay in the queue
            // for later hear calls.
            for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); System.nanoTime() < end; Thread.sleep(20)) {
                for (Object[] call : heard) {
                    // remove returns true only if this call took the entry out, so an entry is
                    // never answered twice.
                    if (call[0].equals(name) && heard.remove(call)) {
                        // The proxy gets null arguments for a listener method without parameters,
                        // so hear then returns null.
                        return (Object[]) call[1];
                    }
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("not heard: " + name);
    }

    /** What the call answers: its result, or its TDSFriendError. */
    static Object get(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        try {
            // Waits up to ten seconds for the first answer. Anything the callback delivers after
            // that is ignored.
            Object result = answer.queue.poll(10, TimeUnit.SECONDS);
            // poll returns null on timeout, which is turned into a failure here.
            assertNotNull("no answer", result);
            return result;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("rawtypes")
    static final class Answer implements Callback, ListCallback {
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(Object result) {
            queue.add(result);
        }

        @Override
        public void onSuccess(List list) {
            queue.add(list);
        }

        @Override
        public void onFail(TDSFriendError error) {
            // Errors go into the same queue as results, so get hands back a TDSFriendError as an
            // ordinary value and callers cast it.
            queue.add(error);
        }
    }
}
