// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.modules.contact;

import java.io.Serializable;

/** A friend, a blocked user or a group. */
public class ContactItemBean implements Serializable {
    private final String id;
    private final String nickname;

    public ContactItemBean(String id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
