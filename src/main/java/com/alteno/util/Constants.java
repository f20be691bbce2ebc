/*
 * Holds a shared string key naming the notification message entry.
 */
package com.alteno.util;

public class Constants {


    public static final String NOTIFICATION_MESSAGE = "notification_message";

}
