/*
 * Builds one shared Gson in a static initializer, and all three helper methods delegate to it. Its
 * only custom rule is for Long values. A JSON primitive is first read directly as a long. If that
 * fails, its text is passed to Utils.getLong, and if that returns zero, to TimeUtil.parse with the
 * "yyyy-MM-dd HH:mm:ss" pattern. Any remaining failure gives 0 instead of aborting the parse.
 */
package cn.torrelin.partner.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 封装Gson,用于统一替换解析方式
 */
public class GsonUtil {
    /**
     * Public, so callers can use the same configured instance directly.
     */
    public static final Gson gson;

    static {
        gson = new GsonBuilder()
                // Long字段兼容字符串数字和日期字符串，解析失败时为0
                .registerTypeAdapter(Long.class, new
                        JsonDeserializer<Long>() {
                            @Override
                            public Long deserialize(JsonElement json,
                                                    Type
                                                            typeOfT, JsonDeserializationContext context)
                                    throws JsonParseException {
                                try {
                                    // getAsJsonPrimitive throws for objects and arrays, which
                                    // sends them on to the fallbacks below.
                                    return json.getAsJsonPrimitive().getAsLong();
                                } catch (Exception e) {
                                }
                                try {
                                    String s = json.getAsJsonPrimitive().getAsString();
                                    long l = Utils.getLong(s);
                                    // A zero result is treated as "not a number", so text such as
                                    // "0" also goes on to date parsing.
                                    if (l!=0L) {
                                        return l;
                                    }
                                    return TimeUtil.parse(s,"yyyy-MM-dd HH:mm:ss");
                                } catch (Exception e) {
                                    // Objects, arrays and unparseable text all end here as 0.
                                    return 0L;
                                }
                            }
                        })
                .create();
    }

    public static <T> T fromJson(String json, Type classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    /**
     * Uses the same gson call as toJson, so the output is identical.
     */
    public static String toRAWJson(Object o) {
        return gson.toJson(o);
    }

}
