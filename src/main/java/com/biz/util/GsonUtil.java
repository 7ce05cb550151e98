package com.biz.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    /**
     * Same output as toJson; used to turn untyped data back into text before a typed parse.
     */
    public static String toRAWJson(Object o) {
        return gson.toJson(o);
    }
}
