/*
 * One shared Gson instance turns objects to JSON and back for the analytics classes.
 */
package cn.i9i9.man;

import com.google.gson.Gson;

import java.lang.reflect.Type;

class GsonUtil {
    private static final Gson gson = new Gson();

    static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    static String toJson(Object o) {
        return gson.toJson(o);
    }
}
