/*
 * Builds a time-limited GET URL for a private OSS object, signed from whichever credential
 * provider the client was configured with. The constructor keeps its own references to the
 * endpoint, provider and configuration, and privatePresignConstrainedURL reads them to build the
 * string to sign, choose the host and assemble the query. The security token of federation or STS
 * providers goes into both the signed resource and the final URL.
 */
package cn.torrelin.partner.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.HttpUtil;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.ObjectURLPresigner;

import java.net.URI;
import java.util.Calendar;

/**
 * This class is used to sign request for a private object.
 */
public class OssPrivateObjectURLPresigner extends ObjectURLPresigner {

    private URI endpoint;

    private OSSCredentialProvider credentialProvider;

    private ClientConfiguration conf;

    /**
     * The fields set here are what privatePresignConstrainedURL reads; the superclass receives the
     * same three values.
     */
    public OssPrivateObjectURLPresigner(URI endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        super(endpoint, credentialProvider, conf);
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf;
    }


    /**
     * 生成私有的 限时 有效的URL
     *
     * @param bucketName bucket名称
     * @param objectKey  object名称
     * @return 返回一个URL地址
     * @throws ClientException
     */
    public String privatePresignConstrainedURL(String bucketName, String objectKey)
            throws ClientException {

        // bucket_name is required
        String resourcePath = "/" + bucketName + "/" + objectKey;


        // Expires is in Unix seconds: 00:00 local time on day 1 of the next month, plus 30 days.
        // A URL signed on day 20 therefore has about 40 days left, and never fewer than 30. The
        // value stays the same all month, so with fixed credentials an object gets the same URL
        // throughout that month.
        long expires = 0;

        // expiration is required
        Calendar expired = Calendar.getInstance();
        // The time fields are zeroed before the month is added, so the result is exactly midnight
        // on day 1; Calendar rolls December into January of the next year.
        expired.set(Calendar.DAY_OF_MONTH, 1);
        expired.set(Calendar.HOUR_OF_DAY, 0);
        expired.set(Calendar.MINUTE, 0);
        expired.set(Calendar.SECOND, 0);
        expired.set(Calendar.MILLISECOND, 0);
        expired.add(Calendar.MONTH, 1);

        //默认为1个月
        expires = expired.getTimeInMillis() / 1000 + (60 * 60 * 24 * 30L);


        OSSCredentialProvider ossCredentialProvider = this.credentialProvider;

        OSSFederationToken federationToken = null;

        // The token must be fetched before the string to sign is built, because its security-token
        // is part of the signed resource and its temporary key pair does the signing below.
        if (ossCredentialProvider instanceof OSSFederationCredentialProvider) {
            federationToken = ((OSSFederationCredentialProvider) ossCredentialProvider).getValidFederationToken();
            if (federationToken == null) {
                throw new ClientException("Can not get a federation token!");
            }
            resourcePath += "?security-token=" + federationToken.getSecurityToken();
        } else if (ossCredentialProvider instanceof OSSStsTokenCredentialProvider) {
            federationToken = ((OSSStsTokenCredentialProvider) ossCredentialProvider).getFederationToken();

            // sign with the securityToken
            resourcePath += "?security-token=" + federationToken.getSecurityToken();
        }


        // sign string content
        String stringToSign = "GET\n"
                + "\n" + "\n"
                + expires + "\n"
                + resourcePath;


        String signature = null;
        // Token providers sign with the temporary key pair, plain providers with their fixed pair,
        // and a custom signer signs the text itself; any other provider type fails here.
        if (ossCredentialProvider instanceof OSSFederationCredentialProvider
                || ossCredentialProvider instanceof OSSStsTokenCredentialProvider) {
            signature = OSSUtils.sign(federationToken.getTempAK(), federationToken.getTempSK(), stringToSign);
        } else if (ossCredentialProvider instanceof OSSPlainTextAKSKCredentialProvider) {

            String accessKey = ((OSSPlainTextAKSKCredentialProvider) ossCredentialProvider).getAccessKeyId();
            String screctKey = ((OSSPlainTextAKSKCredentialProvider) credentialProvider).getAccessKeySecret();
            signature = OSSUtils.sign(accessKey, screctKey, stringToSign);
        } else if (ossCredentialProvider instanceof OSSCustomSignerCredentialProvider) {//定制签名
            signature = ((OSSCustomSignerCredentialProvider) ossCredentialProvider).signContent(stringToSign);
        } else {
            throw new ClientException("Unknown credentialProvider!");
        }

        // The signature is expected in the form "OSS <accessKeyId>:<signature>", so substring(4)
        // drops the four-character prefix to leave the key id.
        String accessKey = signature.split(":")[0].substring(4);

        // Base64 output has no colon, so index 1 is the whole signature.
        String signedSignature = signature.split(":")[1];

        String host = endpoint.getHost();

        String objectHost;
        // A CNAME host already maps to one bucket and is used as is, unless it is in the exclude
        // list; otherwise the bucket becomes a subdomain, so bucket "photos" on host "h" gives
        // "photos.h".
        if (OSSUtils.isCname(host) && !OSSUtils.isInCustomCnameExcludeList(host, conf.getCustomCnameExcludeList())) {
            objectHost = host;
        } else {
            objectHost = bucketName + "." + host;
        }


        // The path carries the URL-encoded key while the signature covers the raw key, and the
        // signature is encoded because Base64 can contain '+', '/' and '='.
        StringBuilder urlBuilder = new StringBuilder(endpoint.getScheme() + "://" + objectHost + "/" + HttpUtil.urlEncode(objectKey, "utf-8"))
                .append("?")
                .append("OSSAccessKeyId=").append(HttpUtil.urlEncode(accessKey, "utf-8"))
                .append("&Expires=").append(expires)
                .append("&Signature=").append(HttpUtil.urlEncode(signedSignature, "utf-8"));

        // The server checks the signature against a resource that includes the security token, so
        // the token must also travel as a query parameter.
        if (ossCredentialProvider instanceof OSSFederationCredentialProvider
                || ossCredentialProvider instanceof OSSStsTokenCredentialProvider) {
            String partSecurityToken = HttpUtil.urlEncode(federationToken.getSecurityToken(), "utf-8");
            urlBuilder.append("&security-token=").append(partSecurityToken);
        }
        return urlBuilder.toString();
    }
}
