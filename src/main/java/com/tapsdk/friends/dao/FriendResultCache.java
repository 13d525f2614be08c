/*
 * Keeps up to 20 friend list results in an LRU cache keyed by user id, page size, sort condition
 * and list type, tied to the session token of the user who filled it. putData records the session
 * on first use and clears everything when the token changes. getFriendList returns null until
 * something has been stored, and clears and returns null when the current token no longer matches.
 * The session is a static volatile field used by the single instance from getInstance.
 */
package com.tapsdk.friends.dao;

import android.text.TextUtils;
import android.util.LruCache;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.utils.LogUtil;

public class FriendResultCache {

  /**
   * sizeOf is not overridden, so entries are counted one each and the 21st distinct key evicts the
   * least recently used one.
   */
  private final LruCache<String, FriendResult> friendListCache;


  private FriendResultCache() {
    friendListCache = new LruCache<>(20);
  }

  enum Single{
    instance;
    FriendResultCache cache;
    Single(){
      cache = new FriendResultCache();
    }
  }

  /**
   * Null until the first successful putData, which is why getFriendList treats null or empty as
   * nothing cached.
   */
  private static volatile String currentSession;

  public FriendResult getFriendList(FriendRequestConfig config, String userId, Constants.FriendType type) {
    if (config == null || TextUtils.isEmpty(userId) ) {
      return null;
    }
    // 尚未缓存过数据
    if(currentSession == null || currentSession.length() <=0){
      return null;
    }


    String session = TDSUser.getCurrentUser().getSessionToken();
    // On a mismatch the entries are cleared but currentSession keeps the old token, so reads keep
    // returning null until putData stores under the new one.
    if(!currentSession.equals(session)){
      // 切换账户session不同,清除缓存
      LogUtil.logd(" thirdPartyFriend cache session change so clear");
      friendListCache.evictAll();
      return null;
    }

    String cacheKey = getCacheKey(config, userId, type);

    // The lookup runs again for the return value; a hit also refreshes the entry's recency.
    if (friendListCache.get(cacheKey) != null) {
      FriendResult result = friendListCache.get(cacheKey);
      LogUtil.logd( "get cache tds " +
              "  cacheKey = " +
              cacheKey +
              " dataSize = " +
              result.getFriendList().size() + " nextCursor = " + result.getCursor());
    }


    return friendListCache.get(cacheKey);
  }


  public void putData(FriendRequestConfig config, String userId, Constants.FriendType type, FriendResult result) {
    if (config == null || TDSUser.getCurrentUser() == null || TextUtils.isEmpty(userId) ||  result == null) {
      return;
    }
    String session = TDSUser.getCurrentUser().getSessionToken();

    // A blank token stores nothing, so currentSession never records an empty value.
    if(TextUtils.isEmpty(session)){
      return ;
    }

    if (currentSession != null && currentSession.length() > 0) {

      if (!currentSession.equals(session)) {
        //是否进行了账号切换
        friendListCache.evictAll();
        currentSession = session;
        LogUtil.logd(" thirdPartyFriend cache session change so clear");
      }
    } else {
      //首次缓存，记录当前session
      currentSession = session;
    }
    String cacheKey = getCacheKey(config, userId, type);

    friendListCache.put(
            cacheKey,
            result
    );
    LogUtil.logd( "put cache tds " +
            "  cacheKey = " +
            cacheKey +
            " dataSize = " +
            result.getFriendList().size() + " nextCursor = " + result.getCursor());


  }

  public void clearCache(){
    friendListCache.evictAll();
  }

  private String getCacheKey(FriendRequestConfig config, String userId, Constants.FriendType type) {
    // Example: user "u1", page size 20, sort ONLINE and type FAN give "u1_20_online_fans"; a
    // different page size is a separate entry.
    return userId + "_" +  config.getPageSize() + "_" + config.getSortCondition().value+ "_" + type.value;
  }


  public static FriendResultCache getInstance() {
    return Single.instance.cache;
  }



}
