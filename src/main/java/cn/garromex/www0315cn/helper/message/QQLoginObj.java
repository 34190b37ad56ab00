/*
 * Holds the access token and open id under their JSON names; with getters only, they stay null
 * unless a parser fills them.
 */
package cn.garromex.www0315cn.helper.message;

/**
 * The part of the QQ login answer that the server login needs.
 */
public class QQLoginObj {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
