/*
 * Singleton that fetches the game's rich-presence config from the friends server. The response
 * JSON goes straight into GameRichPresenceConfig's constructor, which does not call isValid
 * itself.
 */
package com.tapsdk.friends.service;

import com.tapsdk.friends.Callback;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.entities.GameRichPresenceConfig;
import com.tapsdk.friends.net.NetUtil;

public class ConfigService {
    private static final ConfigService INSTANCE = new ConfigService();

    public static ConfigService getInstance() {
        return INSTANCE;
    }

    public void getGameConfig(Callback<GameRichPresenceConfig> callback) {
        NetUtil.get(ServerApi.RICH_CONFIG.url, GameRichPresenceConfig::new, callback);
    }
}
