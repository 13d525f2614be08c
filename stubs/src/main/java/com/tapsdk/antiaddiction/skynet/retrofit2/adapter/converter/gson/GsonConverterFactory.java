// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.skynet.retrofit2.adapter.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tapsdk.antiaddiction.skynet.NetServerErrorChecker;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Reads a service answer: each checker may refuse it, then its "data" becomes the result. */
public class GsonConverterFactory extends Converter.Factory {
    private final List<NetServerErrorChecker> checkers;
    private final Gson gson = new Gson();

    private GsonConverterFactory(List<NetServerErrorChecker> checkers) {
        this.checkers = checkers;
    }

    public static GsonConverterFactory create(List<NetServerErrorChecker> checkers) {
        return new GsonConverterFactory(checkers);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws java.io.IOException {
                JsonObject body = JsonParser.parseString(value.string()).getAsJsonObject();
                for (NetServerErrorChecker checker : checkers) {
                    checker.check(body);
                }
                return gson.fromJson(body.has("data") ? body.get("data") : body, type);
            }
        };
    }
}
