package cn.i9i9.man;

/**
 * Upload token from /auth/getToken.
 */
class AuthEntity {
    public String accessToken;
    public long accessTokenExpireTimeMils;
    public String authVersion;
}
