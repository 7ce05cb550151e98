/*
 * Builds one OkHttpClient and one Retrofit instance and shares them through
 * Singleton.retrofitModule; RetrofitModule2 reuses this client. The base URL is read from the
 * "HOST" preference while the instance is being constructed. Changing the preference later does
 * not move an existing Retrofit to a new host. Requests pass through CommonInterceptor. Responses
 * can be adapted to LiveData or RxJava2 types.
 */
package cn.torrelin.partner.http

import android.content.Context
import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.api.PartnerService

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitModule {

    object Singleton {
        /**
         * These values are in milliseconds, so TIMEOUT is 60000 and TIMEOUT_NORMAL is 30000. Only
         * TIMEOUT_NORMAL is applied in init.
         */
        val TIMEOUT = (1000 * 60).toLong()
        val TIMEOUT_NORMAL = (1000 * 30).toLong()

        val errorMsg = "抱歉，服务器开小差了"

        val retrofitModule = RetrofitModule()
    }

    /**
     * Each read calls retrofit.create again and returns a new service proxy.
     */
    val userService: PartnerService
        get() {
            return retrofit.create(PartnerService::class.java)
        }

    fun getHost(): String {
        // A missing or empty "HOST" entry falls back to the built-in default URL.
        return PartnerApp.getApplication().getSharedPreferences("Config_file", Context.MODE_PRIVATE).getString("HOST", "")!!.ifEmpty { "https://api-one.example" }
    }

    val client: OkHttpClient
    val retrofit: Retrofit

    /**
     * client must be assigned before retrofit, because the Retrofit builder takes it.
     */
    init {
        client = OkHttpClient.Builder()
                .connectTimeout(Singleton.TIMEOUT_NORMAL, TimeUnit.MILLISECONDS)
                .readTimeout(Singleton.TIMEOUT_NORMAL, TimeUnit.MILLISECONDS)
                .writeTimeout(Singleton.TIMEOUT_NORMAL, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .connectionPool(ConnectionPool())
                .addInterceptor(CommonInterceptor())
                .build()

        retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(getHost())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory.Builder()
                        .setDefHttpFailureMsg(Singleton.errorMsg)
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    // Overwrites the client's timeout fields via reflection
    fun modify(connectTime: Int) {
        try {
            if (client == null) {
                return
            }
            // The same connectTime value is written into all three int fields, with no unit
            // conversion.
            var timeoutField = client.javaClass.getDeclaredField("connectTimeout")
            timeoutField.isAccessible = true
            timeoutField.setInt(client, connectTime)
            timeoutField = client.javaClass.getDeclaredField("readTimeout")
            timeoutField.isAccessible = true
            timeoutField.setInt(client, connectTime)
            timeoutField = client.javaClass.getDeclaredField("writeTimeout")
            timeoutField.isAccessible = true
            timeoutField.setInt(client, connectTime)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
