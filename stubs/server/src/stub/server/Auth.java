// Part of the server stand-in (stubs/server): sessions, captcha images, SMS codes, login and gesture passwords.
package stub.server;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Auth {
    private static final long CAPTCHA_MS = 5 * 60_000L, SMS_MS = 5 * 60_000L;
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final class Session {
        final long userId;
        final long expiresAt;

        Session(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    static final class Captcha {
        final String text;
        final long expiresAt;

        Captcha(String text, long expiresAt) {
            this.text = text;
            this.expiresAt = expiresAt;
        }
    }

    private final Server s;
    private final SecureRandom rnd = new SecureRandom();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Captcha> captchas = new HashMap<>();
    /** purpose:phone → code with expiry; purposes: login, forget, bank. */
    private final Map<String, Captcha> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    /** Bank-flow captcha texts: by token when the image request carried one, else under "". */
    final Map<String, String> bankCaptchas = new HashMap<>();

    Auth(Server s) {
        this.s = s;
        s.route("common/getGifCodePic", false, c -> captcha());
        s.route("app/userservice/login/sendAuthcode", false, this::sendAuthCode);
        s.route("app/userservice/login/loginIn", false, this::login);
        s.route("app/userservice/login/autoLogin", true, c -> userInfo(c.user, c.token));
        s.route("app/userservice/login/userInfo", true, c -> userInfo(c.user, c.token));
        s.route("app/userservice/login/loginOut", true, c -> {
            sessions.remove(c.token);
            return "";
        });
        s.route("app/userservice/login/sendAuthCodeByForget", true, c -> {
            sendSms("forget", c.user.mobile);
            return "";
        });
        s.route("app/userservice/tbappuser/forgetGesturePwd", true, c -> {
            checkSms("forget", c.user.mobile, Json.need(c.body, "authCode", "验证码"));
            c.user.gestureHash = null;
            c.user.gestureSwitch = 2;
            return "";
        });
        s.route("app/userservice/tbappuser/userGesturePwdSwitch", true, c -> {
            long v = Json.number(c.body, "gestureSwitch", 0);
            if (v != 1 && v != 2) throw new Json.ApiError(Json.EMPTY_PARAM, "gestureSwitch应为1（开启）或2（关闭）");
            if (v == 1 && c.user.gestureHash == null) throw new Json.ApiError(Json.GESTURE, "请先设置手势密码");
            c.user.gestureSwitch = (int) v;
            return "";
        });
        s.route("app/userservice/tbappuser/userGesturePwdSave", true, c -> {
            c.user.gestureHash = Json.need(c.body, "newgesturePwd", "手势密码");
            return "";
        });
        s.route("app/userservice/tbappuser/userGesturePwdVerify", true, this::verifyGesture);
        s.route("app/userservice/tbappuser/userGesturePwdVerifyFromUpdate", true, this::verifyGesture);
    }

    // ------------------------------------------------------------------ sessions

    String newSession(Data.User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long days = s.data.seed.has("sessionDays") ? s.data.seed.get("sessionDays").getAsLong() : 7;
        sessions.put(token, new Session(u.id, System.currentTimeMillis() + days * 86_400_000L));
        return token;
    }

    Data.User userFor(String token) {
        Session ss = token == null ? null : sessions.get(token.trim());
        if (ss == null) throw new Json.ApiError(Json.NOT_LOGGED_IN, "未登录");
        if (ss.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token.trim());
            throw new Json.ApiError(Json.EXPIRED, "登录已过期，请重新登录");
        }
        return s.data.users.get(ss.userId);
    }

    /** The user of a token if it is a live session, else null (for paths that work with or without login). */
    Data.User userOrNull(String token) {
        try {
            return userFor(token);
        } catch (Json.ApiError e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ captcha and SMS

    private Object captcha() {
        String text = randomText();
        String uuid = UUID.randomUUID().toString();
        captchas.put(uuid, new Captcha(text, System.currentTimeMillis() + CAPTCHA_MS));
        return Json.map("picCode", Base64.getEncoder().encodeToString(png(text)), "uuid", uuid);
    }

    byte[] bankCaptchaImage(String token) {
        String text = randomText();
        synchronized (s) {
            bankCaptchas.put(userOrNull(token) == null ? "" : token.trim(), text);
        }
        return png(text);
    }

    private String randomText() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) b.append(CAPTCHA_CHARS.charAt(rnd.nextInt(CAPTCHA_CHARS.length())));
        return b.toString();
    }

    private byte[] png(String text) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 244, 250));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + rnd.nextInt(80), 150 + rnd.nextInt(80), 150 + rnd.nextInt(80)));
            g.setStroke(new BasicStroke(1.5f));
            g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
        }
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            for (int i = 0; i < text.length(); i++) {
                g.setColor(new Color(20 + rnd.nextInt(100), 40 + rnd.nextInt(80), 90 + rnd.nextInt(120)));
                double angle = (rnd.nextDouble() - 0.5) * 0.5;
                int x = 10 + i * 26, y = 33;
                g.rotate(angle, x + 8, y - 10);
                g.drawString(String.valueOf(text.charAt(i)), x, y);
                g.rotate(-angle, x + 8, y - 10);
            }
        } catch (Throwable noFonts) {
            System.out.println("captcha: no font to draw with (" + noFonts + "), image left blank");
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    void sendSms(String purpose, String phone) {
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        smsCodes.put(purpose + ":" + phone, new Captcha(code, System.currentTimeMillis() + SMS_MS));
        lastSms.put(phone, code);
        System.out.println("SMS " + phone + " " + code + " (" + purpose + ")");
    }

    /** Checks and uses up an SMS code. */
    void checkSms(String purpose, String phone, String code) {
        Captcha c = smsCodes.get(purpose + ":" + phone);
        if (c == null || c.expiresAt < System.currentTimeMillis()) throw Json.fail("验证码已失效，请重新获取");
        if (!c.text.equals(code.trim())) throw Json.fail("验证码错误");
        smsCodes.remove(purpose + ":" + phone);
    }

    /** Bank flow: the captcha typed by the user must match the last image drawn for this session (or, failing that, the last anonymous one); with no image ever drawn, any text is taken. */
    void checkBankCaptcha(String token, String text) {
        String want = bankCaptchas.containsKey(token) ? bankCaptchas.get(token) : bankCaptchas.get("");
        if (want != null && !want.equalsIgnoreCase(text.trim())) throw Json.fail("图形验证码错误");
        bankCaptchas.remove(token);
        bankCaptchas.remove("");
    }

    private Object sendAuthCode(Server.Call c) {
        String phone = Json.need(c.body, "phoneNum", "手机号");
        String text = Json.need(c.body, "code", "图形验证码");
        String uuid = Json.need(c.body, "uuid", "验证码标识");
        Captcha cap = captchas.get(uuid);
        if (cap == null || cap.expiresAt < System.currentTimeMillis()) {
            captchas.remove(uuid);
            throw Json.fail("图形验证码已失效，请刷新");
        }
        if (!cap.text.equalsIgnoreCase(text)) throw Json.fail("图形验证码错误");
        captchas.remove(uuid);
        if (s.data.userByPhone(phone) == null) throw new Json.ApiError(Json.NO_USER, "该手机号未注册");
        sendSms("login", phone);
        return "";
    }

    private Object login(Server.Call c) {
        String phone = Json.need(c.body, "phoneNum", "手机号");
        String code = Json.need(c.body, "authCode", "验证码");
        String system = s.data.seed.has("loginSystem") ? s.data.seed.get("loginSystem").getAsString() : null;
        if (system != null && !system.equals(Json.text(c.body, "loginSystem"))) throw Json.fail("登录系统不正确");
        Data.User u = s.data.userByPhone(phone);
        if (u == null) throw new Json.ApiError(Json.NO_USER, "该手机号未注册");
        checkSms("login", phone, code);
        String token = newSession(u);
        return Json.map("authToken", token, "accessToken", u.openBank == 1 ? u.accessToken : null, "userInfo", userInfo(u, token));
    }

    Map<String, Object> userInfo(Data.User u, String token) {
        StringBuilder codes = new StringBuilder(), names = new StringBuilder();
        for (Data.Node n : u.orgNodes) {
            codes.append(codes.length() > 0 ? "," : "").append(n.code);
            names.append(names.length() > 0 ? "," : "").append(n.name);
        }
        return Json.map("id", u.id, "tel", u.tel, "userName", u.userName, "company", u.company,
                "terminalName", names.toString(), "terminalCode", codes.toString(),
                "unreadNoticeCount", s.office.unreadCount(u), "openBank", u.openBank, "roleName", u.roleName,
                "jobNumber", u.jobNumber, "mobile", u.mobile, "authToken", token,
                "accessToken", u.openBank == 1 ? u.accessToken : null,
                "gestureSwitch", u.gestureSwitch, "gestureExist", u.gestureHash != null);
    }

    private Object verifyGesture(Server.Call c) {
        String hash = Json.need(c.body, "gesturePwd", "手势密码");
        if (c.user.gestureHash == null) throw new Json.ApiError(Json.GESTURE, "未设置手势密码");
        if (!c.user.gestureHash.equalsIgnoreCase(hash)) throw new Json.ApiError(Json.GESTURE, "手势密码错误");
        return "";
    }
}
