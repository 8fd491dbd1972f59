package com.selrifen.v5.commons;

/**
 * Maps a menu type (the float button's startup menu, a bubble's or a popup's open type) to the
 * account screen (UserFragment): its tab (0 user info, 1 inbox, 2 news/events, 3 invite code,
 * 4 support) and, for tab 2, the InfomationFragment page (0 news, 1 events).
 * Types: "ui" user info, "ib" inbox, "ne" news, "ev" events, "ic" invite code, "sp" support;
 * any other type, or news/events that the server has not switched on, opens support.
 */
public class DefineUtil {

    private static final String TYPE_USER_INFO = "ui";
    private static final String TYPE_INBOX = "ib";
    private static final String TYPE_NEWS = "ne";
    private static final String TYPE_EVENT = "ev";
    private static final String TYPE_INVITE_CODE = "ic";
    private static final String TYPE_SUPPORT = "sp";

    public static int positionModule(String menuType, GamotaPreferencesHelper preferencesHelper) {
        if (TYPE_USER_INFO.equals(menuType)) {
            return 0;
        } else if (TYPE_INBOX.equals(menuType)) {
            return 1;
        } else if (TYPE_NEWS.equals(menuType) && preferencesHelper.getFloatButtonNewsStatus()) {
            return 2;
        } else if (TYPE_EVENT.equals(menuType) && preferencesHelper.getFloatButtonEventStatus()) {
            return 2;
        } else if (TYPE_INVITE_CODE.equals(menuType)) {
            return 3;
        }
        return 4;
    }

    public static int positionTabInfomation(String menuType) {
        return TYPE_EVENT.equals(menuType) ? 1 : 0;
    }
}
