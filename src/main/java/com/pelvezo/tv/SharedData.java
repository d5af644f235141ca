/*
 * Process-wide holder for one string value, reached through getInstance; setInstance replaces the
 * shared instance, so later getInstance calls return the new one.
 */
package com.pelvezo.tv;

public class SharedData {

    private static SharedData instance = new SharedData();

    private String notification_index;

    public static SharedData getInstance() {

        return instance;
    }

    public static void setInstance(SharedData dataInstance) {
        instance = dataInstance;
    }

    private SharedData() {
    }

    public String getValue() {
        return notification_index;
    }

    public void setValue(String value) {
        this.notification_index = value;
    }

}
