// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.skynet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

/** The Retrofit instances of the kit and its hosts, registered by name. */
public class Skynet {
    public static final String RETROFIT_FOR_TAPTAP_OPEN_SERVICE = "taptap_open_service";
    private static final Skynet INSTANCE = new Skynet();
    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    public void registerRetrofit(String name, Retrofit retrofit) {
        retrofits.put(name, retrofit);
    }

    public Retrofit getRetrofit(String name) {
        return retrofits.get(name);
    }
}
