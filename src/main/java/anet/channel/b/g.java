/*
 * Keeps one process-wide registry of plugin objects, keyed by string. On first use, the holder
 * class instantiates each class listed in f.a and stores it under that entry's key. Callers then
 * fetch instances by key.
 */
package anet.channel.b;

import anet.channel.util.ALog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class g {
    private ConcurrentHashMap<String, anet.channel.b.a_2> a = new ConcurrentHashMap<>();

    private g(){}

    public static g a(){
        return a_2.a;
    }

    /**
     * The cast is unchecked, so a caller's wrong type fails only where the result is used. An
     * unknown key returns null.
     */
    public final<T extends anet.channel.b.a_2> T a(String type){
        return (T) a.get(type);
    }

    // Lazily creates the singleton and instantiates every registered plugin class
    private static final class a_2{
        static g a = new g();
        static{
            for(Map.Entry entry: f.a.entrySet()) {
                try {
                    // Each value must be a Class with an accessible no-arg constructor. Entries
                    // that fail are logged and skipped, so the rest still register.
                    anet.channel.b.a_2 plugin = (anet.channel.b.a_2) ((Class) entry.getValue()).newInstance();
                    a.a.put((String) entry.getKey(), plugin);
                }catch(Exception e){
                    ALog.b("instantiate plugin failed.", null, e, new Object[0]);
                }
            }
        }
    }
}
