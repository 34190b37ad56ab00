/*
 * Gives every list bean one int viewType, which is 0 until set. It also makes them Serializable,
 * so nested beans travel with their parent.
 */
package cn.garromex.www0315cn.model.base;

import java.io.Serializable;

/**
 * Base of the beans shown in lists. The view type picks the row layout of an adapter.
 */
public class BaseBean implements Serializable {
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
