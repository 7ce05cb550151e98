/*
 * Temporary OSS credentials with their bucket and endpoint; isEffective needs more than ten
 * minutes left before expiration, in milliseconds.
 */
package cn.torrelin.partner.oss;

public class OssTokenEntity {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String bucket;
    public String endPoint;
    public long expiration;

    public boolean isEffective() {
        return (expiration - 10 * 60 * 1000) >= System.currentTimeMillis();
    }
}
