// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.IMData;
import com.tencent.qcloud.tim.uikit.component.ListRow;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

/** A chat: its name over its messages. */
public class ChatLayout extends LinearLayout {
    private final TextView titleView;
    private final MessageLayout messageLayout;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setBackgroundColor(0xFF1E88E5);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setPadding(32, 28, 32, 28);
        addView(titleView);
        messageLayout = new MessageLayout(context);
        ListRow.addScrolling(this, messageLayout);
    }

    /** the stand-in's views are all built by its constructor */
    public void initDefault() {
    }

    public void setChatInfo(ChatInfo chatInfo) {
        IMData.currentChat = chatInfo;
        titleView.setText(chatInfo.getChatName() != null ? chatInfo.getChatName() : chatInfo.getId());
        messageLayout.setMessages(IMData.messagesOf(chatInfo.getId()));
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public void exitChat() {
        IMData.currentChat = null;
    }
}
