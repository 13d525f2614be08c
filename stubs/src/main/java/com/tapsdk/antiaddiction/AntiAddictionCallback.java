// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction;

import java.util.Map;

public interface AntiAddictionCallback {
    void onCallback(int code, Map<String, Object> data);
}
