package cn.torrelin.partner.http

import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.util.ACache
import cn.torrelin.partner.util.UserCache
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the login token and the bank access token with every request. After a restart both are
 * read back from ACache, where login stored them. Each request goes to the host setting
 * (Config_file/HOST) as it is when the request is made.
 */
class CommonInterceptor : Interceptor {
    companion object {
        const val Token = "token"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val cache = UserCache.Singleton.userCache
        val aCache = ACache.get(PartnerApp.getApplication())
        if (cache.authToken.isEmpty()) cache.authToken = aCache.getAsString(Token) ?: ""
        if (cache.accessToken.isEmpty()) cache.accessToken = aCache.getAsString("accessToken") ?: ""
        val request = chain.request().newBuilder()
        HttpUrl.parse(PartnerApp.getApplication().getSharedPreferences("Config_file", 0).getString("HOST", "")!!)?.let {
            request.url(chain.request().url().newBuilder().scheme(it.scheme()).host(it.host()).port(it.port()).build())
        }
        if (cache.authToken.isNotEmpty()) request.header(Token, cache.authToken)
        if (cache.accessToken.isNotEmpty()) request.header("accessToken", cache.accessToken)
        return chain.proceed(request.build())
    }
}
