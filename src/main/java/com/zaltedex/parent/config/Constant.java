/*
 * Holds the shared string key "chat_info" for other classes to use.
 */
package com.zaltedex.parent.config;

public class Constant {
    public static String CHAT_INFO = "chat_info";
}
