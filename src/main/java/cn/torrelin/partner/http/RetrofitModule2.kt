/*
 * Sets up a second Retrofit instance for PartnerService2 on the OkHttpClient already built by
 * RetrofitModule, so it shares that client's timeouts, interceptor and connection pool. The base
 * URL comes from the same "HOST" preference but has its own fallback. webHost and getHttpHost
 * provide other host strings.
 */
package cn.torrelin.partner.http

import android.content.Context
import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.api.PartnerService2

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitModule2 {
    object Singleton {
        val retrofitModule = RetrofitModule2()
    }

    val userService: PartnerService2
        get() {
            return retrofit.create(PartnerService2::class.java)
        }

    fun getHost(): String {
        return PartnerApp.getApplication().getSharedPreferences("Config_file", Context.MODE_PRIVATE).getString("HOST", "")!!.ifEmpty { "https://api-two.example" }
    }

    /**
     * Returns a fixed host and ignores the "HOST" preference.
     */
    fun getHttpHost(): String {
        return "https://api-two.example"
    }

    val webHost: String
        get() {
            return PartnerApp.getApplication().getSharedPreferences("Config_file", Context.MODE_PRIVATE).getString("HOST", "")!!.trimEnd('/').ifEmpty { "https://web-two.example" }
        }

    val retrofit: Retrofit

    init {
        // Reading RetrofitModule.Singleton here forces that module to be constructed first if it
        // has not been already.
        retrofit =
            Retrofit.Builder().client(RetrofitModule.Singleton.retrofitModule.client).baseUrl(getHost())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory.Builder()
                    .setDefHttpFailureMsg(RetrofitModule.Singleton.errorMsg)
                    .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
}
