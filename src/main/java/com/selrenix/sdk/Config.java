/*
 * Holds the HTTPDNS SDK settings as a lazily created singleton. Process-wide switches and
 * intervals are static fields, and limits, endpoint data and session fields are instance fields.
 * The constructor sets 12 s timeouts, draws random sample and offset values from 0 to 99, and
 * seeds the server IP list, host and path. The static sampleValue is rewritten each time an
 * instance is built. reportIfNeeded adds the report domain to the HostCache singleton only when
 * sampling counts as disabled.
 */
package com.selrenix.sdk;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class Config {

    /*************************** 1.静态配置 *********************************/
    // 是否禁用
    private static boolean disabledByDefault = false;
    // 是否采样
    private static boolean sampleEnabled = true;
    // 采样值
    public static long sampleValue = 0;
    // 清除间隔： 1小时
    public static long clearIntervalMillis = 3600000;
    // 刷新中 原子布尔
    private static AtomicBoolean refreshing = new AtomicBoolean(false);
    //  刷新间隔： 2分钟
    public static long refreshIntervalMillis = 120000;
    // 上次刷新
    private static AtomicLong lastUpdate = new AtomicLong();

    /***************************************2.常量*****************************************/
    // url 请求格式
    public final String scheme = "http://";
    // 换行符
    public final String lineSeparator = "\n";
    public final int retryCount = 4;
    public final int maxConcurrent = 2;
    public final int maxHosts = 4;
    public final int minHosts = 1;
    public final int maxAttempts = 3;
    public final int batchSize = 8;
    public final int ttlSeconds = 300;
    // 上次获取时间
    private long lastFetchTime = 0;
    // 上次更新时间
    private long lastUpdateTime = 0;
    public final int timeoutRetries = 3;
    public final int maxHostsPerRequest = 25;
    // 待解析域名的上限
    public final int maxCacheSize = 50;
    public final int sampleRate = 29;
    public final int maxTasks = 10;
    // SDK 版本号
    public final String sdkVersion = "a-1.6.3";
    // sessionID
    private String sessionId = "";
    // 平台标识
    public final String platform = "android";
    // 协议版本号
    public final String protocolVersion = "2.0";
    // 调试标识
    public final boolean debug = false;
    // 读写锁
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    // 上报域名
    public final String reportDomain = "datacollection.com";
    // 开始时间
    public long startTime = 0;

    // 总开关
    private boolean enabled = true;
    // 配置 key
    public final String argsKey = "httpdns_HttpDnsArgs";
    // 原子标识
    public AtomicBoolean running = new AtomicBoolean(false);
    private boolean dirty = false;
    // 错误计数
    private int errorCount = 0;
    // 请求域名列表
    private ArrayList<String> hosts;
    // 域名
    private String serverHost;
    // 请求路径
    private String serverPath;
    // 端口 HTTP 80
    private int serverPort;
    // 连接超时 12s
    private int connectTimeoutMillis;
    // 请求超时 12s
    private int readTimeoutMillis;
    private boolean ipv6Enabled;
    // 随机数
    private int randomOffset;

    // 解析服务IP列表
    private ArrayList<String> serverIps;

    /********************************** 3.初始化 ***************************************/
    private Config() {
        // 超时时间 12s
        connectTimeoutMillis = 12 * 1000;
        // Both timeouts are 12000 ms.
        readTimeoutMillis = 12 * 1000;

        // IPV6 服务
        ipv6Enabled = false;

        // 采样标识 Random.nextInt(int bound) 生成[0,bound)的随机整数
        sampleValue = new Random().nextInt(100);

        // Drawn from its own Random, independently of sampleValue, in the range 0 to 99.
        randomOffset = new Random().nextInt(100);

        hosts = new ArrayList();

        // 解析服务IP
        serverIps = new ArrayList();
        // The two fallback server IPs are kept in insertion order.
        serverIps.add("110.75.114.7");
        serverIps.add("42.156.162.8");

        // 解析服务域名
        serverHost = "httpdns.danuoyi.tbcache.com";
        // 解析服务接口
        serverPath = "/multi_dns_resolve";
        // 服务器端口 80 -http
        serverPort = 80;

        // 开始时间
        startTime = System.currentTimeMillis();
    }

    /*********************************** 4.static *******************************/
    // 是否上报
    public static boolean isSampleDisabled() {
        // True only for values below -1. The constructor's value, 0 to 99, makes this false.
        return sampleValue < -1;
    }
    // 添加上报域名
    public static void reportIfNeeded() {
        // Returns early unless sampling is disabled, so with the constructor's value nothing is
        // added.
        if (!isSampleDisabled()) {
            return;
        }
        // Goes through HostCache.addHost, so the domain still passes its validity, capacity and
        // duplicate checks.
        HostCache.InstanceHolder.instance.addHost("datacollection.com");
    }

    /********************************* 5.Holder ****************************************/
    /**
     * 创建单例模式
     */
    public static Config getInstance() {
        // The holder class is initialized on the first call. JVM class initialization makes this
        // lazy creation happen once, even across threads.
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        static Config instance = new Config();
    }
}
