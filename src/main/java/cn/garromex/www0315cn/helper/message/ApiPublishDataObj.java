package cn.garromex.www0315cn.helper.message;

/**
 * Plain holder for a publish result. Both fields stay null until set, and toString then prints
 * them as null.
 */
public class ApiPublishDataObj {
    private String unionid;//动态itemid
    private String local_uniqid;//本地图花的uuid标识

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getLocal_uniqid() {
        return local_uniqid;
    }

    public void setLocal_uniqid(String local_uniqid) {
        this.local_uniqid = local_uniqid;
    }

    @Override
    public String toString() {
        return "ApiPublishDataObj{" +
                "unionid='" + unionid + '\'' +
                ", local_uniqid='" + local_uniqid + '\'' +
                '}';
    }
}
