// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the hosted IM service would hold: the stand-in's views read it, runs and tests fill it. */
public class IMData {
    public static final List<ConversationInfo> conversations = new ArrayList<>();
    public static final List<ContactItemBean> friends = new ArrayList<>();
    public static final List<ContactItemBean> groups = new ArrayList<>();
    public static final List<ContactItemBean> blacklist = new ArrayList<>();
    /** each chat's messages, by chat id */
    public static final Map<String, List<MessageInfo>> messages = new HashMap<>();
    /** the chat that a ChatLayout shows, null once it exits */
    public static ChatInfo currentChat;

    public static List<MessageInfo> messagesOf(String chatId) {
        List<MessageInfo> list = messages.get(chatId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(chatId, list);
        }
        return list;
    }

    public static ContactItemBean findUser(String id) {
        for (List<ContactItemBean> list : new List[]{friends, blacklist}) {
            for (ContactItemBean contact : list) {
                if (contact.getId().equals(id)) return contact;
            }
        }
        return null;
    }
}
