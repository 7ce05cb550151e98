package cn.i9i9.reactlib;

/**
 * Body of the bundle upgrade and register requests.
 */
public class UpgradeEntity {
    public String appKey;
    public String appSecret;
    public String appVersion;

    public UpgradeEntity(String appKey, String appSecret, String appVersion) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appVersion = appVersion;
    }
}
