package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;

import com.google.gson.annotations.SerializedName;

public class AppCover extends BaseBean{
    @SerializedName(value = "coverphoto")
    private String coverPhoto;
    @SerializedName(value = "opendata")
    private String openData;//可以为空 为索引
    @SerializedName(value = "title")
    private String title;//可以为空 为类别
    @SerializedName(value = "opentype")
    private String openType;//可以为空 为打开方式

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getOpenData() {
        return openData;
    }

    public void setOpenData(String openData) {
        this.openData = openData;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    /**
     * Null fields print as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "AppCover{" +
                "coverPhoto='" + coverPhoto + '\'' +
                ", openData='" + openData + '\'' +
                ", title='" + title + '\'' +
                ", openType='" + openType + '\'' +
                '}';
    }
}
