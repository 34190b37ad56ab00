/*
 * One like: when it was made and by which user. The user has no setter, so only parsing can fill
 * it.
 */
package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;

public class Up extends BaseBean {
    private long created;
    private User user;

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public User getUser() {
        return user;
    }
}
