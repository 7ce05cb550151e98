/*
 * Calls RNAliyunOSS through Host.js as JS would, against the server's OSS. Calls made before
 * initWithSecurityToken reject. After it, the test fetches STS credentials over plain OkHttp,
 * uploads a cache file, reads it through two presigned URLs, deletes it and checks it is gone.
 * Host.js lists fill as each promise settles, so asynchronous calls are awaited with waitFor until
 * their list is non-empty.
 */
package cn.i9i9.reactlib.oss;

import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.ui.react.ReactActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.server.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** RNAliyunOSS, called as the JS of the app's RN screen calls it, against the server stand-in's OSS. */
@RunWith(RobolectricTestRunner.class)
public class RNAliyunOssModuleTest {
    /**
     * Makes the requests the test sends outside the app's own clients.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    @Test
    public void stsLoginThenUploadPrivateUrlsThatServeItAndDelete() throws Exception {
        Server server = Host.start();
        // Setting up the partner screen gives Host.rn() a React context.
        Robolectric.buildActivity(ReactActivity.class).setup();
        ReactContext rn = Host.rn();
        // Without credentials, both calls settle by rejecting.
        assertEquals("reject", Host.js(rn, "RNAliyunOSS", "privateUrl", "partner-files", "a.txt").get(0));
        assertEquals("reject", Host.js(rn, "RNAliyunOSS", "asyncUpload", "partner-files", "a.txt", "a.txt", null).get(0));
        // JS asks the app's API for STS credentials, then hands them to the module.
        JsonObject sts = JsonParser.parseString(HTTP.newCall(new Request.Builder().url(server.baseUrl() + "rest/common/sts/getStsAccessKeyInfo")
                .header(Server.TOKEN_HEADER, server.issueToken("13800000003")).post(RequestBody.create(MediaType.parse("application/json"), "{}")).build())
                .execute().body().string()).getAsJsonObject().getAsJsonObject("data");
        // The module takes token, key id, secret and endpoint in that order, unlike ossPrivateUrl
        // below.
        Host.js(rn, "RNAliyunOSS", "initWithSecurityToken", sts.get("securityToken").getAsString(), sts.get("accessKeyId").getAsString(),
                sts.get("accessKeySecret").getAsString(), sts.get("endpoint").getAsString(), null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
        // Non-ASCII UTF-8 content makes the byte comparison catch any re-encoding in the upload.
        Files.write(file.toPath(), "收银小票".getBytes(StandardCharsets.UTF_8));
        // The arguments are bucket, object key and local file path.
        List<Object> upload = Host.js(rn, "RNAliyunOSS", "asyncUpload", "partner-files", "rn/a.txt", file.getPath(), null);
        Host.waitFor(() -> !upload.isEmpty());
        // The full list is the failure message, so a rejection's code and text show.
        assertEquals(upload.toString(), "resolve", upload.get(0));
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.ossObject("rn/a.txt"));
        // privateUrl settles before returning: index 1 is the URL, after "resolve" at index 0.
        String url = (String) Host.js(rn, "RNAliyunOSS", "privateUrl", "partner-files", "rn/a.txt").get(1);
        // A bare GET on the presigned URL must serve the stored bytes.
        assertArrayEquals(server.ossObject("rn/a.txt"), HTTP.newCall(new Request.Builder().url(url).build()).execute().body().bytes());
        // RNDeviceInfos presigns (key first, bucket fifth, as both of its versions pass them on) with the endpoint as the
        // STS reply gives it, scheme included.
        String signed = (String) Host.js(rn, "RNDeviceInfos", "ossPrivateUrl", "rn/a.txt", sts.get("accessKeyId").getAsString(),
                sts.get("accessKeySecret").getAsString(), sts.get("securityToken").getAsString(), "partner-files", sts.get("endpoint").getAsString()).get(1);
        assertArrayEquals(server.ossObject("rn/a.txt"), HTTP.newCall(new Request.Builder().url(signed).build()).execute().body().bytes());

        List<Object> delete = Host.js(rn, "RNAliyunOSS", "asyncDeleteObject", "partner-files", "rn/a.txt");
        Host.waitFor(() -> !delete.isEmpty());
        assertEquals(delete.toString(), "resolve", delete.get(0));
        List<Object> exists = Host.js(rn, "RNAliyunOSS", "doesObjectExist", "partner-files", "rn/a.txt");
        Host.waitFor(() -> !exists.isEmpty());
        // After the delete resolves, doesObjectExist must resolve false, leaving exactly
        // ["resolve", false].
        assertEquals(List.of("resolve", false), exists);
    }
}
