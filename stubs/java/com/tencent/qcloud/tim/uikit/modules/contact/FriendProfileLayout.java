// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.IMData;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/** A user's profile with "send message" and "delete friend". */
public class FriendProfileLayout extends LinearLayout {
    public interface OnButtonClickListener {
        void onStartConversationClick(ContactItemBean contact);

        void onDeleteFriendClick(String id);
    }

    private final TextView nameView;
    private ContactItemBean contact;
    private OnButtonClickListener listener;

    public FriendProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(32, 32, 32, 32);
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(20);
        addView(nameView);

        Button send = new Button(context);
        send.setText("发送消息");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onStartConversationClick(contact);
            }
        });
        addView(send);

        Button delete = new Button(context);
        delete.setText("删除好友");
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IMData.friends.remove(IMData.findUser(contact.getId()));
                if (listener != null) listener.onDeleteFriendClick(contact.getId());
            }
        });
        addView(delete);
    }

    /** data: a ContactItemBean, or a ChatInfo of which only the id counts */
    public void initData(Object data) {
        if (data instanceof ChatInfo) {
            String id = ((ChatInfo) data).getId();
            contact = IMData.findUser(id);
            if (contact == null) contact = new ContactItemBean(id, id);
        } else {
            contact = (ContactItemBean) data;
        }
        nameView.setText(contact.getNickname() + "\nID: " + contact.getId());
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
