/*
 * Fetches the real-name identity and identify code of the platform account for a client id, as an
 * Observable of TapTapIdentifyInfoResult.
 */
package com.tapsdk.antiaddictionui.model;

import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.GET;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.Query;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;

/** Open-service calls, made through the Retrofit that AntiAddictionUIImpl.init registers. */
public class TapTapModel {

    /**
     * Retrofit-style interface: Skynet's Retrofit builds its implementation, so the annotations
     * alone define the request.
     */
    interface OpenServiceApi {
        @GET("/account/idcard/v1")
        Observable<TapTapIdentifyInfoResult> fetchIdentifyInfo(@Query("client_id") String clientId);
    }

    /**
     * The API proxy is created anew on each call, and the client id is sent as the client_id query
     * parameter.
     */
    public Observable<TapTapIdentifyInfoResult> fetchTapTapIdentifyInfo(String clientId) {
        return Skynet.getInstance().getRetrofit(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE)
                .create(OpenServiceApi.class)
                .fetchIdentifyInfo(clientId);
    }
}
