/*
 * Holds the current network type as a singleton. The type starts as HTTPDNS_CONNECTNOTYPE, and the
 * context and receiver start as null.
 */
package com.selrenix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class NetworkMonitor {

    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver = null;
    /**
     * 网络类型
     */
    private NetworkType networkType = null;

    /**
     * 网络类型
     */
    private NetworkMonitor() {
        this.networkType = NetworkType.HTTPDNS_CONNECTNOTYPE;
    }

    /**
     * 内部类单例
     */
    static final class InstanceHolder {
        static NetworkMonitor instance = new NetworkMonitor();
    }
}
