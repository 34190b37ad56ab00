/*
 * Serves as the HTTPDNS entry point, as a lazily created singleton. Its constructor starts
 * logging, links the shared Config, HostCache, ObjectStore, NetworkMonitor and Stats singletons,
 * creates its own RequestExecutor, and then runs Config.reportIfNeeded. removeHost skips excluded
 * hosts and passes the rest to HostCache.removeHostFromOrigin.
 */
package com.selrenix.sdk;

import android.content.Context;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * HTTPDNS 域名解析
 */
public final class HttpDns {

    /*************************************** 1.单例实现 **********************************************/

    /**
     * 单例
     */
    public static HttpDns getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 内部类单例
     */
    private static final class InstanceHolder {
        static HttpDns instance = new HttpDns();
    }

    /****************************************2.rw lock 读写锁*******************************************/

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /*************************************        3.组件         **********************************************/

    // 上下文
    private Context context = null;
    // 核心组件
    private Config config;
    private HostCache hostCache;
    private ObjectStore objectStore;
    // 网络监听器
    private NetworkMonitor networkMonitor;
    // 执行器
    private RequestExecutor executor;
    // 监控
    Stats stats;

    /*********************************** 4.构造 ****************************************/

    private HttpDns() {
        DnsLog.init();
        // Config is created here, which sets the static sampleValue before reportIfNeeded reads it
        // below.
        config = Config.getInstance();  // 初始化 Config
        hostCache = HostCache.InstanceHolder.instance;
        objectStore = ObjectStore.InstanceHolder.instance;
        networkMonitor = NetworkMonitor.InstanceHolder.instance;
        // Unlike the other components, the executor is a new instance rather than a shared
        // singleton.
        executor = new RequestExecutor();
        stats = Stats.InstanceHolder.instance;  // 单例 监控服务
        Config.reportIfNeeded();
    }

    /***********************************5.Api**********************************************/
    /**
     * 删除指定解析域名
     */
    public final void removeHost(String host) {
        // Excluded hosts are ignored, so the cache is never touched for them.
        if (HostUtils.isExcluded(host)) {
            return;
        }
        // Whether the host was actually removed is discarded.
        hostCache.removeHostFromOrigin(host);
    }

}
