/*
 * The photo and title of one certification. It is Serializable so that a User holding a list of
 * these can travel as an Intent extra.
 */
package cn.garromex.www0315cn.model;

import java.io.Serializable;

public class Auth implements Serializable {
    private String photo;
    private String title;

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }
}
