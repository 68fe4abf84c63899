/*
 * Saves the user type string through SharedPrefsManager under the key "xml_user_type".
 */
package com.dormera.yt.app;

import com.dormera.yt.base.utils.SharedPrefsManager;

/**
 * Keeps the user type that the server gave at registration or login.
 */
public class UserTypeManager {
    public static void setUserType(String userType) {
        SharedPrefsManager.getInstance().putString("xml_user_type", userType);
    }
}
