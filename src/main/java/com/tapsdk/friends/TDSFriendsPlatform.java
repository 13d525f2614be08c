/*
 * Tracks three conditions (a logged-in user, the recorded activity being in the foreground, and
 * some network being available) and asks the friends WebSocket service to check its connection
 * when they line up. setActivity must run first: it keeps the activity weakly, registers a network
 * callback through it, and hooks application lifecycle callbacks that flip the foreground flag.
 * The network and foreground flags are static and shared by both callbacks, and checkRunState
 * combines them with the login test. A connection check fires when the recorded activity resumes
 * while online, or when a network becomes available while in the foreground.
 */
package com.tapsdk.friends;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.service.TDSFriendWSService;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class TDSFriendsPlatform {

  /**
   * Held weakly so the platform does not keep the activity alive; once it is collected, get()
   * returns null and no lifecycle event matches it any more.
   */
  private WeakReference<Activity> activityWeakReference;
  /**
   * False until the network callback reports an available network, so checkRunState returns false
   * before then.
   */
  private static boolean currentNetworkState;
  /**
   * Starts true so the app counts as foreground before any stop event has been seen.
   */
  private static boolean currentAppState = true;

  private enum Singleton {
    INSTANCE;
    private final TDSFriendsPlatform instance;

    Singleton() {
      instance = new TDSFriendsPlatform();
    }
  }

  /**
   * Each non-null call registers one more network callback and one more lifecycle callback without
   * removing earlier ones; a null activity changes nothing.
   */
  protected void setActivity(Activity activity) {
    if (activity != null) {
      activityWeakReference = new WeakReference<>(activity);
      registerNetCallback();

      activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity act) {
          if (activityWeakReference == null) {
            return;
          }
          // 当应用程序回到前台才进行重连处理
          if (act == activityWeakReference.get()) {
            currentAppState = true;
            // Resuming while offline does nothing here; the reconnect then waits for onAvailable.
            if (hasLogin() && currentNetworkState) {
              TDSFriendWSService.getInstance().checkConnection();
            }
          }
        }

        @Override
        public void onActivityCreated(Activity act, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity act) {
          if (activityWeakReference == null) {
            return;
          }
          // 记录的activity进入后台时标记应用处于后台
          if (act == activityWeakReference.get()) {
            currentAppState = false;
          }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
      });
    }
  }

  public Activity getActivity() {
    if (activityWeakReference != null) {
      return activityWeakReference.get();
    } else {
      return null;
    }
  }

  public boolean checkRunState() {
    return hasLogin() && currentAppState && currentNetworkState;
  }

  /**
   * A user counts as logged in only when a current user exists and its session token is non-empty.
   */
  public boolean hasLogin() {
    return TDSUser.getCurrentUser() != null && !TextUtils.isEmpty(TDSUser.getCurrentUser().getSessionToken());
  }

  private void registerNetCallback() {
    if (getActivity() != null) {
      ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
              .getApplication()
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkRequest request = new NetworkRequest.Builder()
              .build();
      // The networks this callback has heard of that are not lost yet, such as Wi-Fi and mobile.
      final Set<Network> availableNetworks = new HashSet<>();
      connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
          super.onAvailable(network);
          availableNetworks.add(network);
          currentNetworkState = true;
          // 处于后台时网络恢复不需要重连，只有在前台才满足进行重连的条件
          if (hasLogin() && currentNetworkState && currentAppState) {
            TDSFriendWSService.getInstance().checkConnection();
          }
        }

        @Override
        public void onUnavailable() {
          super.onUnavailable();
          currentNetworkState = false;

        }

        @Override
        public void onLost(Network network) {
          super.onLost(network);
          // The flag turns false only when the last tracked network is lost; e.g. with Wi-Fi and
          // mobile both available, losing Wi-Fi leaves one entry and the state stays true.
          availableNetworks.remove(network);
          currentNetworkState = !availableNetworks.isEmpty();
        }
      });
    }
  }

  /**
   * The enum holder builds the single instance once, when the enum class is first initialized.
   */
  public static TDSFriendsPlatform getInstance() {
    return Singleton.INSTANCE.instance;
  }

}
