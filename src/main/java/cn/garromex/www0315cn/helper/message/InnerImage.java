package cn.garromex.www0315cn.helper.message;

import java.io.Serializable;

public class InnerImage implements Serializable{
    private String src;//实际在设备上的路径
    private String pixel;
    private String ref;//文件的id

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /**
     * Parses pixel in the form width*height, so "640*480" gives {640, 480}. The asterisk is
     * escaped because split takes a regex.
     */
    public int[] getImageSize() {
        // A missing pixel value yields null. A value without '*' or with non-digits throws
        // instead.
        if (this.pixel==null){
            return null;
        }else {
            String[] split = pixel.split("\\*");
            return new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};
        }
    }

    public String getPixel() {
        return pixel;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
