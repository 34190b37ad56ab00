/*
 * Holds a list of objects as a singleton. The list starts empty.
 */
package com.selrenix.sdk;

import java.util.ArrayList;
import java.util.List;

public final class ObjectStore {

    private List<Object> items = null;
    /**
     * 域对象存储
     */
    private ObjectStore() {
        this.items = new ArrayList<>();
    }

    /**
     * 内部类单例
     */
    static final class InstanceHolder {
        static ObjectStore instance = new ObjectStore();
    }
}
