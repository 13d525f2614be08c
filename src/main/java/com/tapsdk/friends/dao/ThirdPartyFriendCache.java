/*
 * Caches third-party friend list results the same way, with up to 20 LRU entries, but each key
 * starts with the request's platform so lists from different platforms stay apart. Results are
 * stored only for a current user with a non-empty session token and a non-empty platform. A token
 * change empties the cache, either when putData stores under a new token or when getFriendList
 * sees a mismatch and returns null. Its session field is static and separate from
 * FriendResultCache's, so each cache detects account switches on its own.
 */
package com.tapsdk.friends.dao;

import android.text.TextUtils;
import android.util.LruCache;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.utils.LogUtil;

public class ThirdPartyFriendCache {

  private final LruCache<String, ThirdPartyFriendResult> friendListCache;


  private ThirdPartyFriendCache() {
    friendListCache = new LruCache<>(20);
  }

  enum Single{
    instance;
    ThirdPartyFriendCache cache;
    Single(){
      cache = new ThirdPartyFriendCache();
    }
  }

  /**
   * Records the token the cached entries were stored under; null or empty means nothing has been
   * stored yet.
   */
  private static volatile String currentSession;

  public ThirdPartyFriendResult getFriendList(ThirdPartyFriendRequestConfig config, String userId, Constants.FriendType type) {
    if (config == null || TextUtils.isEmpty(userId) ) {
      return null;
    }

    if(currentSession == null || currentSession.length() <=0){
      return null;
    }


    String session = TDSUser.getCurrentUser().getSessionToken();
    // An account switch clears the entries but leaves currentSession unchanged, so later reads
    // keep returning null until putData stores under the new token.
    if(!currentSession.equals(session)){
      //token 变化切换账号，清除缓存
      LogUtil.logd(" thirdPartyFriend cache session change so clear");
      friendListCache.evictAll();
      return null;
    }

    String cacheKey = getCacheKey(config, userId, type);

    if (friendListCache.get(cacheKey) != null) {
      ThirdPartyFriendResult result = friendListCache.get(cacheKey);
      LogUtil.logd("get cache platform = " + config.getPlatform() + " cacheKey = " + cacheKey + " dataSize = " + result.getFriendList().size() + " nextCursor = " + result.getCursor());
    }

    return friendListCache.get(cacheKey);
  }


  public void putData(ThirdPartyFriendRequestConfig config, String userId,  Constants.FriendType type,ThirdPartyFriendResult result) {
    // A blank platform is rejected because it leads every cache key.
    if (config == null
            || TDSUser.getCurrentUser() == null
            || TextUtils.isEmpty(config.getPlatform())
            || TextUtils.isEmpty(userId)
            || result == null) {
      return;
    }
    String session = TDSUser.getCurrentUser().getSessionToken();

    if(TextUtils.isEmpty(session)){
      return ;
    }
    if (currentSession != null && currentSession.length() > 0) {

      // On a new token the old entries are dropped before this result is stored, so the cache
      // holds only the new account's lists.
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
    LogUtil.logd("put cache platform = " + config.getPlatform() + " cacheKey = " + cacheKey + " dataSize = " + result.getFriendList().size() + " nextCursor = " + result.getCursor());


  }

  /**
   * Empties the entries but keeps currentSession, so the next putData under the same token is
   * stored without another clear.
   */
  public void clearCache(){
    friendListCache.evictAll();
  }

  private String getCacheKey(ThirdPartyFriendRequestConfig config, String userId, Constants.FriendType type) {
    // Example: platform "p", user "u1", page size 20, sort NONE and type FRIEND give
    // "p_u1_20_none_friend".
    return config.getPlatform() + "_" + userId + "_" +  config.getPageSize() + "_" + config.getSortCondition().value+ "_" + type.value;
  }


  public static ThirdPartyFriendCache getInstance() {
    return Single.instance.cache;
  }



}
