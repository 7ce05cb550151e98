// Part of the server stand-in (stubs/server): start-up data, version, notices, feedback forms, the user's stores and the bank account flow.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Office {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String BANK = "app/bank/";
    private final Server s;
    final List<Map<String, Object>> feedbacks = new ArrayList<>();
    final List<Map<String, Object>> priceFeedbacks = new ArrayList<>();
    private final Map<Long, Set<Long>> readNotices = new HashMap<>();
    /** Bank application per store code, and the store each user is working on (set by querySettlementInfo). */
    private final Map<String, BankApp> bankApps = new HashMap<>();
    private final Map<Long, String> currentStore = new HashMap<>();

    static final class BankApp {
        JsonObject contact, enterprise, open;
        List<String> idImages, enterpriseImages;
        final Map<String, String> errors = new HashMap<>();
    }

    Office(Server s) {
        this.s = s;
        for (JsonElement e : s.data.seed.getAsJsonArray("bankApplications")) {
            JsonObject o = e.getAsJsonObject();
            BankApp app = app(Json.text(o, "storeCode"));
            app.contact = o.getAsJsonObject("contact");
            app.enterprise = o.getAsJsonObject("enterprise");
            app.open = o.getAsJsonObject("open");
            if (o.has("errors")) for (Map.Entry<String, JsonElement> x : o.getAsJsonObject("errors").entrySet()) app.errors.put(x.getKey(), x.getValue().getAsString());
        }
        s.route("app/userservice/tbappuser/init", false, this::init);
        s.route("app/operate/version/getVersionByOs", false, c -> s.data.seed.getAsJsonObject("version"));
        s.route("app/operate/tbnotice/getTbNoticePageList", true, this::noticePage);
        s.route("app/operate/tbnotice/getTbNoticeById", true, this::notice);
        s.route("app/operate/tbnotice/getUnreadCount", true, c -> Json.map("unreadCount", unreadCount(c.user)));
        s.route("app/operate/tbbackfeed/savaFeedBack", true, c -> {
            feedbacks.add(Json.map("userId", c.user.id, "content", Json.need(c.body, "content", "反馈内容"), "time", System.currentTimeMillis()));
            return "";
        });
        s.route("app/operate/tbbackprice/savePriceBack", true, c -> {
            Map<String, Object> m = Json.map("userId", c.user.id, "time", System.currentTimeMillis());
            for (String k : new String[]{"treminalCodeIso", "treminalCode", "treminalName", "alcohol", "specification", "quote", "priceSource"}) m.put(k, Json.text(c.body, k));
            if (m.get("quote") == null) throw new Json.ApiError(Json.EMPTY_PARAM, "报价不能为空");
            priceFeedbacks.add(m);
            return "";
        });
        s.route(BANK + "personalCenter/getMyStores", true, this::myStores);
        s.route(BANK + "baseInfo/contactInfo", true, this::contact);
        s.route(BANK + "baseInfo/enterpriseBaseInfo", true, this::enterprise);
        s.route(BANK + "baseInfo/openAccountInfo", true, this::openAccount);
        s.route(BANK + "qualificationUpload/idCard", true, c -> {
            current(c.user).idImages = images(c, "idImg");
            return "";
        });
        s.route(BANK + "qualificationUpload/enterprise", true, c -> {
            current(c.user).enterpriseImages = images(c, "enterpriseImg");
            return "";
        });
        s.route(BANK + "qualificationUpload/getOssToken", true, c -> s.oss.ossEntity());
        s.route(BANK + "qualificationUpload/getVerificationCode", true, c -> {
            s.auth.checkBankCaptcha(c.token, Json.need(c.body, "captcha", "图形验证码"));
            s.auth.sendSms("bank", c.user.mobile);
            return "";
        });
        s.route(BANK + "submitReview", true, this::submitReview);
        s.route(BANK + "querySettlementInfo", true, this::settlementInfo);
    }

    // ------------------------------------------------------------------ start-up data

    private Object init(Server.Call c) {
        Data.User u = s.auth.userOrNull(c.token);
        List<Object> channels = new ArrayList<>(), classes = new ArrayList<>(), attrs = new ArrayList<>(), config = new ArrayList<>();
        int i = 1;
        for (Data.Channel ch : s.data.channels.values()) channels.add(Json.map("value", ch.code, "name", ch.name, "orders", i++));
        i = 1;
        for (Data.Klass k : s.data.classes.values()) classes.add(Json.map("value", k.code, "name", k.name, "orders", i++));
        i = 1;
        for (Map.Entry<String, String> a : s.data.attrs.entrySet()) attrs.add(Json.map("value", a.getKey(), "name", a.getValue(), "orders", i++));
        i = 1;
        for (JsonElement e : s.data.seed.getAsJsonArray("systemconfig")) {
            config.add(Json.map("value", Json.text(e.getAsJsonObject(), "value"), "name", Json.text(e.getAsJsonObject(), "name"), "orders", i++));
        }
        boolean openBank = u != null ? u.openBank == 1 : s.data.seed.get("openBank").getAsBoolean();
        return Json.map("commodityAttrCombox", attrs, "commodityclassCombox", classes, "channelCombox", channels,
                "systemconfigCombox", config, "openBank", openBank, "serviceTel", s.data.seed.get("serviceTel").getAsString());
    }

    // ------------------------------------------------------------------ notices

    private List<Map<String, Object>> notices(Data.User u) {
        Set<Long> read = readNotices.containsKey(u.id) ? readNotices.get(u.id) : new HashSet<Long>();
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : s.data.seed.getAsJsonArray("notices")) {
            JsonObject o = e.getAsJsonObject();
            long id = o.get("id").getAsLong();
            LocalDateTime at = s.today().minusDays(o.get("daysAgo").getAsLong()).atTime(java.time.LocalTime.parse(Json.text(o, "time")));
            out.add(Json.map("id", id, "title", Json.text(o, "title"), "flag", read.contains(id) ? 1 : 0, "digest", Json.text(o, "digest"),
                    "createTime", TIME.format(at), "stick", o.get("stick").getAsInt(), "content", Json.text(o, "content"), "mark", o.get("mark").getAsInt()));
        }
        out.sort((a, b) -> {
            int st = Integer.compare((Integer) b.get("stick"), (Integer) a.get("stick"));
            return st != 0 ? st : ((String) b.get("createTime")).compareTo((String) a.get("createTime"));
        });
        return out;
    }

    int unreadCount(Data.User u) {
        int n = 0;
        for (Map<String, Object> m : notices(u)) if ((Integer) m.get("flag") == 0) n++;
        return n;
    }

    private Object noticePage(Server.Call c) {
        String title = Json.text(c.body, "title");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : notices(c.user)) if (title == null || ((String) m.get("title")).contains(title)) list.add(m);
        return Json.pageSize(list, Json.number(c.body, "page", 1), Json.number(c.body, "rows", 20));
    }

    private Object notice(Server.Call c) {
        long id = Json.number(c.body, "id", -1);
        for (Map<String, Object> m : notices(c.user)) {
            if ((Long) m.get("id") == id) {
                Set<Long> read = readNotices.get(c.user.id);
                if (read == null) readNotices.put(c.user.id, read = new HashSet<>());
                read.add(id);
                m.put("flag", 1);
                return m;
            }
        }
        throw Json.fail("公告不存在");
    }

    // ------------------------------------------------------------------ stores and bank flow

    private Object myStores(Server.Call c) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String code : c.user.storeCodes) {
            Data.Node n = s.data.stores.get(code);
            rows.add(Json.map("storeName", n.name, "storeCode", n.code, "isClose", n.closedDaysAgo >= 0 ? 0 : 1,
                    "preSettlementInfo", n.bank, "onlineMerchantBank", n.merchantBank));
        }
        return Json.pageSize(rows, Json.number(c.body, "page", 1), Json.number(c.body, "rows", 20));
    }

    private BankApp app(String store) {
        BankApp a = bankApps.get(store);
        if (a == null) bankApps.put(store, a = new BankApp());
        return a;
    }

    private Data.Node storeOf(Data.User u, String code) {
        if (!u.storeCodes.contains(code)) throw new Json.ApiError(Json.NO_AUTH, "无权操作门店" + code);
        return s.data.stores.get(code);
    }

    /** The application the step bodies (which carry no store code) belong to: the store last asked about, else the user's first store. */
    private BankApp current(Data.User u) {
        String code = currentStore.get(u.id);
        if (code == null) code = u.storeCodes.iterator().next();
        return app(code);
    }

    private Object contact(Server.Call c) {
        JsonObject b = c.body;
        Json.need(b, "contactName", "对外联系人姓名");
        Json.need(b, "legalRepresentativeName", "企业法人姓名");
        String id = Json.need(b, "enterpriseOwnerIdCard", "企业股东身份证号");
        if (Json.number(b, "contactPhone", 0) <= 0) throw new Json.ApiError(Json.EMPTY_PARAM, "对外联系人电话不能为空");
        if (Json.number(b, "enterpriseOwnerPhone", 0) <= 0) throw new Json.ApiError(Json.EMPTY_PARAM, "企业股东手机不能为空");
        if (id.length() != 18 && id.length() != 15) throw Json.fail("身份证号格式不正确");
        BankApp a = current(c.user);
        a.contact = b;
        clearErrors(a, "contactName", "contactPhone", "legalRepresentativeName", "enterpriseOwnerPhone", "enterpriseOwnerIdCard");
        return "";
    }

    private Object enterprise(Server.Call c) {
        Json.need(c.body, "enterpriseName", "企业名称");
        Json.need(c.body, "businessLicenseNo", "营业执照号");
        long type = Json.number(c.body, "merchantType", 1);
        if (type != 1 && type != 2) throw Json.fail("商户类型不正确");
        BankApp a = current(c.user);
        a.enterprise = c.body;
        clearErrors(a, "enterpriseName", "businessLicenseNo");
        return "";
    }

    private Object openAccount(Server.Call c) {
        Json.need(c.body, "bankCardCode", "银行卡号");
        Json.need(c.body, "bankAccountName", "开户名称");
        Json.need(c.body, "bankCode", "联行号");
        BankApp a = current(c.user);
        a.open = c.body;
        clearErrors(a, "bankCardCode", "bankAccountName", "bankCode");
        return "";
    }

    private static void clearErrors(BankApp a, String... keys) {
        for (String k : keys) a.errors.remove(k);
    }

    /** ImageInfo.imgUrls: each an http(s) URL or the key of an object uploaded to this server's OSS. */
    private List<String> images(Server.Call c, String errorKey) {
        List<String> urls = Json.strings(c.body, "imgUrls");
        if (urls.isEmpty()) throw new Json.ApiError(Json.EMPTY_PARAM, "请上传图片");
        for (String u : urls) if (!s.oss.exists(u)) throw Json.fail("图片未上传：" + u);
        current(c.user).errors.remove(errorKey);
        return urls;
    }

    private Object submitReview(Server.Call c) {
        String code = Json.text(c.body, "SmsVerificationCode");
        if (code == null) code = Json.text(c.body, "smsVerificationCode");
        if (code == null) throw new Json.ApiError(Json.EMPTY_PARAM, "短信验证码不能为空");
        String storeCode = currentStore.containsKey(c.user.id) ? currentStore.get(c.user.id) : c.user.storeCodes.iterator().next();
        BankApp a = app(storeCode);
        String missing = a.contact == null ? "联系人信息" : a.enterprise == null ? "企业信息" : a.open == null ? "开户信息"
                : a.idImages == null ? "身份证照片" : a.enterpriseImages == null ? "企业资质照片" : null;
        if (missing != null) throw Json.fail("请先完善" + missing);
        List<Data.Node> targets = new ArrayList<>();
        targets.add(storeOf(c.user, storeCode));
        if (c.body.has("isBatchOpen") && c.body.get("isBatchOpen").getAsBoolean()) {
            for (String x : Json.strings(c.body, "batchOpenStoreCodes")) if (!x.equals(storeCode)) targets.add(storeOf(c.user, x));
        }
        for (Data.Node n : targets) {
            if ("OPEN".equals(n.bank)) throw Json.fail(n.name + "已开通，无需重复申请");
            if ("APPLYING".equals(n.bank)) throw Json.fail(n.name + "正在审核中");
        }
        s.auth.checkSms("bank", c.user.mobile, code);
        for (Data.Node n : targets) {
            n.bank = "APPLYING";
            if (n.code.equals(storeCode)) continue;
            BankApp copy = app(n.code);
            copy.contact = a.contact;
            copy.enterprise = a.enterprise;
            copy.open = a.open;
            copy.idImages = a.idImages;
            copy.enterpriseImages = a.enterpriseImages;
        }
        return "";
    }

    /** [StepInfo] for the pages filled in so far (1 contact, 2 enterprise, 3 account, 4 ID images, 5 enterprise images). */
    private Object settlementInfo(Server.Call c) {
        String code = Json.text(c.body, "storeCode");
        if (code != null) {
            storeOf(c.user, code);
            currentStore.put(c.user.id, code);
        }
        BankApp a = current(c.user);
        List<Object> steps = new ArrayList<>();
        if (a.contact != null) steps.add(step(1, a, a.contact, "contactPhone", "对外联系人电话", "contactName", "对外联系人姓名",
                "legalRepresentativeName", "企业法人姓名", "enterpriseOwnerPhone", "企业股东手机", "enterpriseOwnerIdCard", "企业股东身份证号"));
        if (a.enterprise != null) steps.add(step(2, a, a.enterprise, "merchantType", "商户类型", "enterpriseName", "企业名称", "businessLicenseNo", "营业执照号"));
        if (a.open != null) steps.add(step(3, a, a.open, "bankAccountType", "账号类型", "bankCardCode", "银行卡号", "bankAccountName", "开户名称", "bankCode", "联行号"));
        if (a.idImages != null) steps.add(imageStep(4, a.idImages, "身份证照片", a.errors.get("idImg")));
        if (a.enterpriseImages != null) steps.add(imageStep(5, a.enterpriseImages, "企业资质照片", a.errors.get("enterpriseImg")));
        return steps;
    }

    private Map<String, Object> step(int page, BankApp a, JsonObject o, String... keyAndName) {
        List<Object> options = new ArrayList<>();
        for (int i = 0; i < keyAndName.length; i += 2) {
            String v = Json.text(o, keyAndName[i]);
            if ("0".equals(v)) v = "";
            options.add(Json.map("error", a.errors.get(keyAndName[i]), "optionName", keyAndName[i + 1], "optionValue", v == null ? "" : v));
        }
        return Json.map("appPageNumber", page, "optionInfos", options);
    }

    private Map<String, Object> imageStep(int page, List<String> images, String name, String error) {
        List<Object> options = new ArrayList<>();
        int i = 1;
        for (String img : images) options.add(Json.map("error", error, "optionName", name + (i++), "optionValue", s.oss.url(img)));
        return Json.map("appPageNumber", page, "optionInfos", options);
    }
}
