/*
 * Holds the url field of a push's extras JSON, readable only through getUrl.
 */
package com.zaltedex.parent.http;

/**
 * The extras JSON of a push, e.g. {"url": "/notice/1"}.
 */
public class JPushExtras {
    private String url;

    public String getUrl() {
        return url;
    }
}
