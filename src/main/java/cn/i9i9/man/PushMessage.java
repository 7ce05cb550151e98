/*
 * Holds one analytics record as flat public string fields. The constructor stamps the current time
 * and copies app, device, network, user and location values from ManService's constants at
 * creation. Because only the references are copied, later reassignments on the constants do not
 * change a message that has already been built. Fields the constructor doesn't set, such as ds,
 * hh, imei, imsi, carrier, client_ip, school, the short user fields, event_id, args, page, arg1 to
 * arg3 and reach_time, stay null unless they are assigned elsewhere.
 */
package cn.i9i9.man;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class PushMessage {
    /**
     * The "Android" default is overwritten by the constructor with the constants' os value.
     */
    public String os = "Android";//操作系统
    //时间，用户行为类型及页面相关参数
    public String local_time;//本机时间，格式为yyyy-MM-dd HH:mm:ss
    public String local_timestamp;//本机时间戳，毫秒
    public String ds;//时间分区
    public String hh;//小时分区
    // app版本和唯一标记，设备码等
    public String session_id;//用户会话ID
    public String access;//客户端访问网络类型
    public String access_subtype ;//网络子类型
    public String app_id ;// app的id
    public String app_name ;// app的简称
    public String app_version;//app版本
    public String brand ;//手机品牌
    public String device_model ;//手机型号
    public String resolution ;//设备分辨率
    public String network_type ;//网络类型
    public String channel ;//渠道号
    public String utdid ;//设备唯一标记
    public String imei ;//国际移动设备身份码
    public String imsi ;//国际移动用户识别码
    public String carrier ;//运营商
    //地址
    public String country ;//国家
    public String province ;//省份
    public String city ;//城市
    public String district ;//区县
    public String latitude ;// 纬度
    public String longitude ;// 经度
    public String client_ip ;//客户端IP地址
    //用户
    public String user_id;//用户ID
    public String school ;//学校
    public String user_nick;//用户昵称
    public String short_user_id;//短用户ID
    public String short_user_nick;//短用户昵称
    public String os_version;//操作系统版本
    //用户行为
    public String event_id;//用户行为事件ID
    public String args;//请求参数
    public String page;//页面
    public String arg1;//行为事件的属性
    public String arg2;//行为事件的属性
    public String arg3;//行为事件的属性
    public String reach_time;

    /**
     * Must run after ManService is available, because every copied field is read from its
     * constants.
     */
    PushMessage() {
        this.os = ManService.getInstance().getConstants().os;
        // local_timestamp is assigned inside the expression and then parsed back into a long, so
        // both fields describe the same instant. The formatter uses the device's default time
        // zone, and Locale.US keeps the digits ASCII.
        this.local_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Long.valueOf(this.local_timestamp = String.valueOf(System.currentTimeMillis()))));
        this.session_id = ManService.getInstance().getConstants().session_id;
        this.access = ManService.getInstance().getConstants().access;
        this.access_subtype = ManService.getInstance().getConstants().access_subtype;
        this.app_id = ManService.getInstance().getConstants().app_id;
        this.app_name = ManService.getInstance().getConstants().app_name;
        this.app_version = ManService.getInstance().getConstants().app_version;
        this.brand = ManService.getInstance().getConstants().brand;
        this.device_model = ManService.getInstance().getConstants().device_model;
        this.resolution = ManService.getInstance().getConstants().resolution;
        this.network_type = ManService.getInstance().getConstants().network_type;
        this.channel = ManService.getInstance().getConstants().channel;
        this.app_version = ManService.getInstance().getConstants().app_version;
        this.utdid = ManService.getInstance().getConstants().utdid;
        this.user_id = ManService.getInstance().getConstants().user_id;
        this.user_nick = ManService.getInstance().getConstants().user_nick;
        this.os_version = ManService.getInstance().getConstants().os_version;
        this.country = ManService.getInstance().getConstants().country;
        this.province = ManService.getInstance().getConstants().province;
        this.city = ManService.getInstance().getConstants().city;
        this.district = ManService.getInstance().getConstants().district;
        this.latitude = ManService.getInstance().getConstants().latitude;
        this.longitude = ManService.getInstance().getConstants().longitude;
    }
}
