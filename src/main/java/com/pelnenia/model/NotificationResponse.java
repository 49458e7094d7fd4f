/*
 * Result subtype holding a string-to-string map that starts as an empty ArrayMap; setNotifications
 * replaces it outright, even with null.
 */
package com.pelnenia.model;

import android.util.ArrayMap;

import java.util.Map;

public class NotificationResponse extends Result {

    Map<String, String> notifications = new ArrayMap<>();

    public void setNotifications(Map<String, String> notifications) {
        this.notifications = notifications;
    }

    public Map<String, String> getNotifications() {
        return notifications;
    }
}
