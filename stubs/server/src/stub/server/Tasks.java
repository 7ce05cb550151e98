// Part of the server stand-in (stubs/server): store feedback tasks (/store/feedback/...): list, detail, uploads and exception reports.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tasks {
    private static final String P = "store/feedback/";
    private final Server s;
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    /** Stored uploadFeedback / uploadExceptionFeedback bodies (as completed by the server), oldest first. */
    final List<JsonObject> uploads = new ArrayList<>();
    final List<JsonObject> exceptions = new ArrayList<>();

    static final class Task {
        String id, name, orderCode, storeCode, resourcesName, resourceImg, state, uploadState, uploadType, exceptionDesc, exceptionDetailDesc;
        long startAgo, endIn;
        JsonArray relationInfo, feedbackExample;
        final JsonArray feedbackContent = new JsonArray();
    }

    Tasks(Server s) {
        this.s = s;
        reset();
        s.route(P + "queryOrderList", true, this::list);
        s.route(P + "queryDetail", true, c -> render(task(c.user, Json.need(c.body, "id", "id"))));
        s.route(P + "uploadFeedback", true, this::upload);
        s.route(P + "uploadExceptionFeedback", true, this::exception);
        s.route(P + "queryFeedbackException", true, c -> s.data.seed.getAsJsonArray("exceptions"));
        for (Map.Entry<String, JsonElement> e : s.data.seed.getAsJsonObject("examplePages").entrySet())
            s.oss.seedImage(e.getValue().getAsJsonArray().get(1).getAsString(), e.getValue().getAsJsonArray().get(0).getAsString());
    }

    /** The tasks as seeded, without uploads or exception reports. */
    void reset() {
        tasks.clear();
        uploads.clear();
        exceptions.clear();
        for (JsonElement e : s.data.seed.getAsJsonArray("feedbackTasks")) {
            JsonObject o = e.getAsJsonObject();
            Task t = new Task();
            t.id = Json.text(o, "id");
            t.name = Json.text(o, "name");
            t.orderCode = Json.text(o, "orderCode");
            t.storeCode = Json.text(o, "storeCode");
            t.resourcesName = Json.text(o, "resourcesName");
            t.resourceImg = Json.text(o, "resourceImg");
            t.state = Json.text(o, "state");
            t.uploadState = Json.text(o, "uploadState");
            t.uploadType = Json.text(o, "uploadType");
            t.relationInfo = o.getAsJsonArray("relationInfo");
            t.feedbackExample = o.getAsJsonArray("feedbackExample");
            t.startAgo = o.get("startDaysAgo").getAsLong();
            t.endIn = o.get("endInDays").getAsLong();
            if (t.resourceImg != null) s.oss.seedImage(t.resourceImg, t.resourcesName);
            for (JsonElement x : t.feedbackExample) s.oss.seedImage(x.getAsString(), "示例");
            if (o.has("uploaded")) {
                Data.User u = null;
                for (Data.User x : s.data.users.values()) if (x.storeCodes.contains(t.storeCode)) u = x;
                String key = "feedback/" + t.id + "/1.jpg";
                s.oss.seedImage(key, t.name);
                JsonObject item = new JsonObject();
                item.addProperty("path", key);
                item.addProperty("type", "PHOTO");
                item.addProperty("thumbnail", "");
                JsonObject fc = new JsonObject();
                fc.add("content", new JsonArray());
                fc.getAsJsonArray("content").add(item);
                fc.addProperty("name", t.name);
                fc.addProperty("userId", u == null ? null : u.id);
                fc.addProperty("userName", u == null ? null : u.userName);
                fc.addProperty("id", t.id);
                fc.addProperty("path", key);
                fc.addProperty("type", "PHOTO");
                fc.addProperty("time", start(t) + 86_400_000L);
                fc.addProperty("reviewType", "PASS");
                JsonObject review = new JsonObject();
                review.addProperty("reviewMsg", "陈列合格");
                review.addProperty("reviewTime", start(t) + 2 * 86_400_000L);
                review.addProperty("reviewType", "PASS");
                fc.add("reviewMsgRespVos", new JsonArray());
                fc.getAsJsonArray("reviewMsgRespVos").add(review);
                t.feedbackContent.add(fc);
            }
            tasks.put(t.id, t);
        }
    }

    /** The web page businessExample/{name}.html: its title and example picture, or null. */
    String page(String name) {
        JsonArray p = s.data.seed.getAsJsonObject("examplePages").getAsJsonArray(name);
        return p == null ? null : "<html><meta charset=\"utf-8\"><title>" + p.get(0).getAsString() + "</title><body><h3>" + p.get(0).getAsString()
                + "</h3><img width=\"100%\" src=\"" + s.oss.url(p.get(1).getAsString()) + "\"></body></html>";
    }

    /** Schedule start (00:00 of today - startDaysAgo) and end (23:59:59 of today + endInDays), epoch ms. */
    private long start(Task t) {
        return s.today().minusDays(t.startAgo).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private long end(Task t) {
        return s.today().plusDays(t.endIn + 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1000;
    }

    private Task task(Data.User u, String id) {
        Task t = tasks.get(id);
        if (t == null || !u.storeCodes.contains(t.storeCode)) throw Json.fail("反馈任务不存在");
        return t;
    }

    /** OrderFeedbackEntity (images as OSS keys, which the app signs; uploadFlag: feedback can still be given). */
    private Map<String, Object> render(Task t) {
        JsonArray contents = t.feedbackContent.deepCopy();
        for (JsonElement fc : contents) {
            for (JsonElement it : fc.getAsJsonObject().getAsJsonArray("content")) {
                JsonObject item = it.getAsJsonObject();
                if (Json.text(item, "url") == null) item.addProperty("url", s.oss.url(Json.text(item, "path")));
            }
        }
        return Json.map("id", t.id, "name", t.name, "orderCode", t.orderCode, "storeCode", t.storeCode, "exceptionDesc", t.exceptionDesc,
                "exceptionDetailDesc", t.exceptionDetailDesc, "resourcesName", t.resourcesName,
                "resourceImg", t.resourceImg, "scheduleStartTime", start(t), "scheduleEndTime", end(t),
                "state", t.state, "uploadState", t.uploadState, "feedbackContent", contents, "relationInfo", t.relationInfo,
                "uploadFlag", !"OVER".equals(t.state), "uploadType", t.uploadType, "feedbackExample", t.feedbackExample);
    }

    /** Tasks of the given stores (within the user's), of one upload state (listType; absent = all), matching queryParam; newest first. */
    private Object list(Server.Call c) {
        List<String> stores = Json.csv(Json.need(c.body, "storeCode", "门店"));
        String type = Json.text(c.body, "listType"), q = Json.text(c.body, "queryParam");
        List<Task> hits = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (!stores.contains(t.storeCode) || !c.user.storeCodes.contains(t.storeCode)) continue;
            if (type != null && !type.equals(t.uploadState)) continue;
            if (q != null && !(contains(t.name, q) || contains(t.orderCode, q) || contains(t.resourcesName, q))) continue;
            hits.add(t);
        }
        hits.sort((a, b) -> a.startAgo != b.startAgo ? Long.compare(a.startAgo, b.startAgo) : a.id.compareTo(b.id));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Task t : hits) rows.add(render(t));
        return Json.pageVo(rows, Json.number(c.body, "page", 1), Json.number(c.body, "size", 20));
    }

    private static boolean contains(String v, String q) {
        return v != null && v.contains(q);
    }

    /** FeedbackContent: its files must already be on this server's OSS; each becomes an audit record (path, type,
     * thumbnail of its own) awaiting review, and the task becomes UPLOADED. */
    private Object upload(Server.Call c) {
        Task t = task(c.user, Json.need(c.body, "id", "反馈任务id"));
        if ("OVER".equals(t.state)) throw Json.fail("任务已结束，不能上传");
        JsonElement list = c.body.get("content");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw new Json.ApiError(Json.EMPTY_PARAM, "请上传照片或视频");
        for (JsonElement it : list.getAsJsonArray()) {
            JsonObject item = it.getAsJsonObject();
            String path = Json.text(item, "path"), type = Json.text(item, "type"), thumb = Json.text(item, "thumbnail");
            if (path == null || !s.oss.exists(path)) throw Json.fail("文件未上传：" + path);
            if (thumb != null && !thumb.isEmpty() && !s.oss.exists(thumb)) throw Json.fail("缩略图未上传：" + thumb);
            if (!"PHOTO".equals(type) && !"VIDEO".equals(type)) throw Json.fail("文件类型应为PHOTO或VIDEO");
            if ("PHOTO".equals(t.uploadType) && "VIDEO".equals(type)) throw Json.fail("该任务只能上传照片");
            if ("VIDEO".equals(t.uploadType) && "PHOTO".equals(type)) throw Json.fail("该任务只能上传视频");
            if (Json.text(item, "url") == null) item.addProperty("url", s.oss.url(path));
        }
        JsonObject body = c.body.deepCopy();
        body.addProperty("userId", c.user.id);
        body.addProperty("userName", c.user.userName);
        if (Json.number(body, "time", 0) <= 0) body.addProperty("time", System.currentTimeMillis());
        if (Json.text(body, "name") == null) body.addProperty("name", t.name);
        for (JsonElement it : list.getAsJsonArray()) {
            JsonObject fc = body.deepCopy();
            fc.add("content", new JsonArray());
            fc.getAsJsonArray("content").add(it);
            for (String k : new String[]{"path", "type", "thumbnail"}) fc.add(k, it.getAsJsonObject().get(k));
            fc.addProperty("reviewType", "UPLOADED");
            fc.add("reviewMsgRespVos", new JsonArray());
            t.feedbackContent.add(fc);
        }
        t.uploadState = "UPLOADED";
        uploads.add(body);
        return "";
    }

    /** FEEDBACK_EXCEPTION records an exception (codes from the exception tree) on the task; REMOVE_EXCEPTION clears it. */
    private Object exception(Server.Call c) {
        Task t = task(c.user, Json.need(c.body, "feedbackId", "反馈任务id"));
        String op = Json.need(c.body, "operatorType", "操作类型");
        JsonObject rec = c.body.deepCopy();
        rec.addProperty("userId", String.valueOf(c.user.id));
        rec.addProperty("userName", c.user.userName);
        if ("REMOVE_EXCEPTION".equals(op)) {
            if (t.exceptionDesc == null) throw Json.fail("该任务没有异常");
            t.exceptionDesc = null;
            t.exceptionDetailDesc = null;
        } else if ("FEEDBACK_EXCEPTION".equals(op)) {
            String code = Json.need(c.body, "exceptionCode", "异常类型"), detail = Json.text(c.body, "exceptionDetailCode");
            JsonObject kind = find(s.data.seed.getAsJsonArray("exceptions"), code);
            if (kind == null) throw Json.fail("异常类型不存在：" + code);
            JsonObject sub = detail == null ? null : find(kind.getAsJsonArray("children"), detail);
            if (detail != null && sub == null) throw Json.fail("异常详情不存在：" + detail);
            t.exceptionDesc = Json.text(kind, "name");
            t.exceptionDetailDesc = sub == null ? null : Json.text(sub, "name");
            rec.addProperty("exceptionName", t.exceptionDesc);
            rec.addProperty("exceptionDetailName", t.exceptionDetailDesc);
        } else {
            throw Json.fail("操作类型不正确：" + op);
        }
        exceptions.add(rec);
        return "";
    }

    private static JsonObject find(JsonArray list, String value) {
        if (list != null) for (JsonElement e : list) if (value.equals(Json.text(e.getAsJsonObject(), "value"))) return e.getAsJsonObject();
        return null;
    }
}
