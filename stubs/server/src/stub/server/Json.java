// Part of the server stand-in (stubs/server): small JSON, date and error helpers shared by the handlers.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** Error codes of the app's ErrorCode.kt. */
    static final String OK = "200", FAIL = "241001", NO_USER = "241002", BAD_TOKEN = "241004", NO_AUTH = "241005",
            NOT_LOGGED_IN = "241007", EXPIRED = "241008", GESTURE = "241010", EMPTY_PARAM = "2421122";

    /** A business error: sent as HTTP 200 with this code, the message and data null. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static ApiError fail(String msg) {
        return new ApiError(FAIL, msg);
    }

    /** The value of a key as trimmed text; null when absent, JSON null or blank (the app drops blank values anyway). */
    static String text(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        v = v.trim();
        return v.isEmpty() ? null : v;
    }

    static String need(JsonObject o, String key, String label) {
        String v = text(o, key);
        if (v == null) throw new ApiError(EMPTY_PARAM, label + "不能为空");
        return v;
    }

    static long number(JsonObject o, String key, long def) {
        String v = text(o, key);
        if (v == null) return def;
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException ex) {
            throw new ApiError(FAIL, "参数" + key + "格式错误");
        }
    }

    static LocalDate date(String v, String key) {
        try {
            return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
        } catch (DateTimeParseException ex) {
            throw new ApiError(FAIL, "日期格式错误：" + key + "应为yyyy-MM-dd");
        }
    }

    static LocalDate needDate(JsonObject o, String key) {
        return date(need(o, key, key), key);
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) if (!x.isJsonNull() && !x.getAsString().trim().isEmpty()) out.add(x.getAsString().trim());
        }
        return out;
    }

    /** Comma-separated list, blanks dropped. */
    static List<String> csv(String v) {
        List<String> out = new ArrayList<>();
        if (v != null) for (String p : v.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** (cur - prior) / prior, or null when the base is 0. */
    static Float pct(long cur, long prior) {
        return prior == 0 ? null : (float) ((cur - prior) / (double) prior);
    }

    static long div(long a, long b) {
        return b == 0 ? 0 : Math.round(a / (double) b);
    }

    /** {page, pageSize, totalPage, records, rows} for a 1-based page. */
    static <T> Map<String, Object> pageSize(List<T> all, long page, long size) {
        if (page < 1) page = 1;
        if (size < 1) size = 20;
        long total = all.size();
        return map("page", page, "pageSize", size, "totalPage", (total + size - 1) / size, "records", total, "rows", slice(all, page, size));
    }

    /** {size, totalElements, number, content} for a 1-based page. */
    static <T> Map<String, Object> pageVo(List<T> all, long page, long size) {
        if (page < 1) page = 1;
        if (size < 1) size = 20;
        return map("size", size, "totalElements", (long) all.size(), "number", page, "content", slice(all, page, size));
    }

    private static <T> List<T> slice(List<T> all, long page, long size) {
        long from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }
}
