// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.modules.message;

/** A text message and its sender's user id. */
public class MessageInfo {
    private final String fromUser;
    private final String text;

    public MessageInfo(String fromUser, String text) {
        this.fromUser = fromUser;
        this.text = text;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getText() {
        return text;
    }
}
