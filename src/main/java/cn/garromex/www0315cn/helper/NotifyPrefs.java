/*
 * Reads and writes the single push-notification switch under the key is_notify through
 * PrefsHelper, passing true as the default when reading.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.util.PrefsHelper;

/**
 * 消息通知设置
 */
public class NotifyPrefs {
    /**
     * 是否推送通知
     * @return
     */
    public static boolean isNotify(){
        return (boolean)PrefsHelper.getInstance().get("is_notify", true);
    }

    /**
     * 设置是否推送通知
     * @param is
     */
    public static void setNotify(boolean is){
        PrefsHelper.getInstance().put("is_notify", is);
    }
}
