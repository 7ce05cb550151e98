/*
 * Builds page records and sends account events. send puts the previous page name in arg1 and the
 * duration as text in arg3. login, register and logout update the user fields in the shared
 * constants as well as queuing their record.
 */
package cn.i9i9.man;

import java.util.Map;

/**
 * Page view, login, register, logout and exit records.
 */
public class PageHitBuilder {
    private String pageName, previewPageName;
    private long duration;
    private Map<String, String> properties;

    public PageHitBuilder setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public PageHitBuilder setPreviewPageName(String previewPageName) {
        this.previewPageName = previewPageName;
        return this;
    }

    public PageHitBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PageHitBuilder setProperties(Map<String, String> properties) {
        this.properties = properties;
        return this;
    }

    public void send() {
        // A duration left unset is sent as "0".
        ManQueueManager.hit("page", pageName, previewPageName, null, String.valueOf(duration), properties);
    }

    public void login(String userId, String userNick) {
        // The user fields are set before the login record is queued.
        user(userId, userNick);
        ManQueueManager.hit("login", null, userId, userNick, null, null);
    }

    public void register(String userId, String userNick) {
        user(userId, userNick);
        ManQueueManager.hit("register", null, userId, userNick, null, null);
    }

    public void logout() {
        // The logout record is queued before the user fields are cleared.
        ManQueueManager.hit("logout", null, null, null, null, null);
        user(null, null);
    }

    void exit(String page, long duration) {
        ManQueueManager.hit("exit", page, null, null, String.valueOf(duration), null);
    }

    private static void user(String userId, String userNick) {
        ManService s = ManService.instance;
        // Before init there are no constants, so the user is not recorded.
        if (s == null) return;
        s.getConstants().user_id = userId;
        s.getConstants().user_nick = userNick;
    }
}
