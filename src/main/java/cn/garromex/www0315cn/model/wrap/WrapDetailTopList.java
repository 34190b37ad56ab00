package cn.garromex.www0315cn.model.wrap;

import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.TopList;
import cn.garromex.www0315cn.model.base.BaseBean;

public class WrapDetailTopList extends BaseBean{
    public static final int TYPE_TOPLIST = 11;
    public static final int TYPE_COMMENT = 12;
    public static final int TYPE_COMMENT_TITLE = 100;

    private BaseBean obj;

    public WrapDetailTopList(BaseBean obj) {
        this.obj = obj;
    }

    public BaseBean getObj() {
        return obj;
    }

    public void setObj(BaseBean obj) {
        this.obj = obj;
    }

    /**
     * TopList gives 11 and Comment defers to the comment's own view type. Anything else, including
     * a null obj, gives 100, the comment-title row.
     */
    @Override
    public int getViewType() {
        if (obj instanceof TopList){
            return TYPE_TOPLIST;
        }else if (obj instanceof Comment){
            return ((Comment) obj).getViewType();
        }
        return TYPE_COMMENT_TITLE;
    }

    @Override
    public String toString() {
        return "WrapDetailTopList{" +
                "obj=" + obj +
                '}';
    }
}
