package com.selrenix.sdk;

/**
 * 网络类型
 */
public enum NetworkType {
    // 未连接
    HTTPDNS_NOTCONNECT,
    // WIFI
    HTTPDNS_WIFI,
    // 蜂窝网络
    HTTPDNS_MOBILE,
    // 有网，连接方式未知
    HTTPDNS_CONNECTNOTYPE
}
