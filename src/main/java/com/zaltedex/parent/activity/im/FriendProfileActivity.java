/*
 * Shows a profile built from the "content" extra. When the user starts a conversation, it builds a
 * one-to-one ChatInfo from the contact's id and nickname and opens ChatActivity with it under
 * Constant.CHAT_INFO.
 */
package com.zaltedex.parent.activity.im;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.parent.ParentApp;
import com.zaltedex.parent.R;
import com.zaltedex.parent.config.Constant;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.FriendProfileLayout;

public class FriendProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_friend_profile);
        FriendProfileLayout layout = findViewById(R.id.friend_profile);
        // the extra may be a ContactItemBean or a ChatInfo
        layout.initData(getIntent().getSerializableExtra("content"));
        layout.setOnButtonClickListener(new FriendProfileLayout.OnButtonClickListener() {
            @Override
            public void onStartConversationClick(ContactItemBean contact) {
                // ChatActivity reads this object from its extras without a null check, so it must
                // always be attached.
                ChatInfo info = new ChatInfo();
                // 1: one-to-one chat
                info.setType(1);
                info.setId(contact.getId());
                // The contact's nickname is stored as the chat name.
                info.setChatName(contact.getNickname());
                Intent intent = new Intent(ParentApp.instance(), ChatActivity.class);
                intent.putExtra(Constant.CHAT_INFO, info);
                // Needed because the start goes through ParentApp.instance() rather than this
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ParentApp.instance().startActivity(intent);
            }

            @Override
            public void onDeleteFriendClick(String id) {

            }
        });
    }
}
