/*
 * Keeps the SDK's host name lists behind one read-write lock. addHost validates a host and queues
 * it into addedHosts when it is not already pending, added or recently resolved. resolvedHosts is
 * emptied once clearIntervalMillis has passed since the last clear. removeHostFromOrigin drops a
 * host from originMap and pendingHosts and puts it back into addedHosts for resolving again.
 */
package com.selrenix.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 域名缓存
 *
 */
public final class HostCache {

    /*********************************1.rw lock 读写锁********************************************/
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private Map<String, ArrayList<Object>> cacheMap = null;
    private ArrayList<String> pendingHosts = null;
    private ArrayList<String> addedHosts = null;
    /**
     * Hosts in this set are refused by addHost until the periodic clear empties it.
     */
    private Set<String> resolvedHosts = null;
    private Map<String, ArrayList<Object>> originMap = null;
    private Set<String> blockedHosts = null;
    /**
     * Start of the current clear interval, reset on each clear.
     */
    private long lastClearTime = 0;

    /***************************2.构造****************************/
    private HostCache() {
        pendingHosts = new ArrayList<>();
        addedHosts = new ArrayList<>();
        resolvedHosts = new HashSet<>();

        originMap = new HashMap<>();

        blockedHosts = new HashSet<>();
        lastClearTime = System.currentTimeMillis();
    }

    /***************************3.Api****************************/
    public final boolean isNotReady() {
        // Only a read lock is taken, because this method just checks that the collections exist.
        lock.readLock().lock();
        boolean bool = false;
        if ((this.pendingHosts == null) || (this.addedHosts == null) || (this.resolvedHosts == null) || (this.originMap == null)) {
            bool = true;
        }
        lock.readLock().unlock();
        return bool;
    }

    /**
     * 添加域名
     */
    public final boolean addHost(String host) {
        boolean isExist = false;
        // isNotReady takes and releases its read lock before the write lock is taken.
        // ReentrantReadWriteLock cannot upgrade a held read lock, so this order must be kept. A
        // null host throws NullPointerException here.
        if ((!isNotReady()) && (!host.equals(""))) {
            lock.writeLock().lock();
            // Clears only when the set is non-empty and the interval has passed. With an interval
            // of 3600000 ms, a call at lastClearTime + 3600001 clears it.
            if ((this.resolvedHosts.size() > 0) && (System.currentTimeMillis() > this.lastClearTime + Config.clearIntervalMillis)) {
                DnsLog.log("httpdns", "clear empty table");
                this.resolvedHosts.clear();
                this.lastClearTime = System.currentTimeMillis();
            }
            // Pending and added hosts together must stay below maxCacheSize (50). For example, 30
            // pending plus 19 added still accepts a host, but 30 plus 20 refuses it.
            if (
                    (this.pendingHosts.size() + this.addedHosts.size() < Config.getInstance().maxCacheSize)
                        && (!HostUtils.isExcluded(host))
                        && (checkHostValid(host))
                        && (!this.resolvedHosts.contains(host))
                        && (!this.addedHosts.contains(host))
                        && (!this.pendingHosts.contains(host))
            ) {
                this.addedHosts.add(host);
                isExist = true;
            }
            lock.writeLock().unlock();
        }
        return isExist;
    }

    /**
     * 检查域名规范：长度 1~255，只含字母、数字、'.' 和 '-'
     */
    private boolean checkHostValid(String host) {
        char[] arrayOfChar = host.toCharArray();
        if ((arrayOfChar.length <= 0) || (arrayOfChar.length > 255)) {
            return false;
        }
        for (char c : arrayOfChar) {
            // Only ASCII letters, digits, '.' and '-' pass. For example, "a_b.com" fails on the
            // underscore.
            if (((c < 'A') || (c > 'Z')) && ((c < 'a') || (c > 'z')) && ((c < '0') || (c > '9')) && (c != '.') && (c != '-')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除域名
     */
    public final boolean removeHostFromOrigin(String host) {
        boolean removed = false;
        lock.writeLock().lock();
        // Hosts missing from originMap change nothing, and the method returns false.
        if (this.originMap.containsKey(host)) {
            removed = true;
            this.originMap.remove(host);
            this.pendingHosts.remove(host);
            // The contains check keeps addedHosts free of duplicates.
            if (!this.addedHosts.contains(host)) {
                this.addedHosts.add(host);
            }
            DnsLog.log("httpdns", "removeHostFromOrigin" + host);
        }
        lock.writeLock().unlock();
        return removed;
    }
    static final class InstanceHolder {
        static HostCache instance = new HostCache();
    }
}
