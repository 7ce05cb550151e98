/*
 * When DEBUG is on, writes objects to Log.e under the tag "LOG:". Any text from the first "{"
 * onward is parsed as JSON and re-serialized through GsonUtil. Text before that brace goes on its
 * own line above the JSON. If parsing fails, the original string is logged unchanged.
 */
package cn.torrelin.partner.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 调试输出
 */
public class LogUtil {

    /**
     * Off by default, so print does nothing until this is set to true.
     */
    public static boolean DEBUG = false;

    public static void print(final Object o) {
        if (DEBUG) {
            // Appending "" turns a null argument into the text "null".
            jsonFormatterLog(o + "");
            return;
        }
    }

    //json打印Log
    private static void jsonFormatterLog(String logStr) {
        if (TextUtils.isEmpty(logStr)) {
            Log.e("LOG:", logStr + "");
            return;
        }
        String tag = null;
        String msg;
        // A brace at index 0 yields no tag. For example, user{"id":1} gives tag "user" and msg
        // {"id":1}.
        if(logStr.indexOf("{") > 0){
            tag = logStr.substring(0, logStr.indexOf("{"));
            msg = logStr.substring(logStr.indexOf("{"));
        }else{
            msg = logStr;
        }

        if(logStr.indexOf("{") > -1){
            try {
                JsonParser parse = new JsonParser();
                JsonElement el = parse.parse(msg);
                String json = GsonUtil.toJson(el);
                // Any parse exception or Error is swallowed, and the raw line is logged below
                // instead.
                Log.e("LOG:", (!TextUtils.isEmpty(tag)?tag+"\n":"")+json);
                return;
            }catch (Exception | Error ignored){
            }
        }
        Log.e("LOG:", logStr + "");
    }

}
