/*
 * Keeps the known event names in a static set and answers whether a given name is one of them.
 */
package cn.garromex.www0315cn.event;

import java.util.HashSet;
import java.util.Set;

public class EventTypes {

    /**
     * The set is static but filled by the constructor, so it stays empty until getInstance first
     * builds the instance.
     */
    private final static Set<String> eventTypes = new HashSet<String>();

    private static volatile EventTypes instance;

    public static EventTypes getInstance() {
        if (instance == null) {
            instance = new EventTypes();
        }
        return instance;
    }

    private EventTypes() {
        eventTypes.add("type_new_publish_dynamic");
        eventTypes.add("type_publish_dynamic_success");
        eventTypes.add("type_publish_dynamic_failure");

        eventTypes.add("type_login");
        eventTypes.add("type_logout");
        eventTypes.add("type_sync_user_up");
        eventTypes.add("type_notify_unread");
        eventTypes.add("type_notify_clean");
        eventTypes.add("type_update_user_info");

        eventTypes.add("type_new_publish_circle");
        eventTypes.add("type_publish_circle_success");
        eventTypes.add("type_publish_circle_failure");

        eventTypes.add("type_refresh_circle_tab");
        eventTypes.add("type_weichat_login_success");

        eventTypes.add("type_follow_changed");

        eventTypes.add("type_delete_myself_dynamic");
        eventTypes.add("type_delete_myself_circle");

        eventTypes.add("type_wechat_pay_succeed");
        eventTypes.add("type_wechat_pay_failure");
        eventTypes.add("type_wechat_pay_cancel");
    }

    /**
     * Uses an exact, case-sensitive match: "type_login" returns true, "TYPE_LOGIN" returns false,
     * and null returns false.
     */
    public boolean isKnownEvent(String eventType) {
        return eventTypes.contains(eventType);
    }

}
