// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.component.ListRow;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

/**
 * A chat's messages under one header row: row positions count the header as 0, so a message's
 * position is its index + 1.
 */
public class MessageLayout extends LinearLayout {
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private OnItemClickListener listener;
    private List<MessageInfo> messages;

    public MessageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages;
        removeAllViews();
        addView(ListRow.make(getContext(), "没有更多消息了"));
        for (int i = 0; i < messages.size(); i++) {
            final int position = i + 1;
            final MessageInfo info = messages.get(i);
            LinearLayout row = new LinearLayout(getContext());
            TextView icon = ListRow.make(getContext(), "[" + info.getFromUser() + "]");
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onUserIconClick(v, position, info);
                }
            });
            row.addView(icon);
            row.addView(ListRow.make(getContext(), info.getText()));
            row.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onMessageLongClick(v, position, info);
                    return true;
                }
            });
            addView(row);
        }
    }

    /** The menu of the message at index (0 for the first message): delete it. */
    public void showItemPopMenu(final int index, final MessageInfo messageInfo, View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenu().add("删除");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                messages.remove(index);
                setMessages(messages);
                return true;
            }
        });
        menu.show();
    }
}
