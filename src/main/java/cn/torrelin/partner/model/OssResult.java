/*
 * Plain holder for temporary OSS access credentials, bucket, endpoint and expiration.
 */
package cn.torrelin.partner.model;

public class OssResult {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;

    public String bucketName;
    public String endpoint;

    public String expiration;
}
