/*
 * Runs one chat conversation. It reads a ChatInfo from the intent extras under Constant.CHAT_INFO
 * and hands it to the library's ChatLayout. Long-pressing a message opens a popup menu, and
 * tapping an avatar opens the sender's profile. Voice playback stops when the screen pauses, and
 * the chat is exited when it is destroyed.
 */
package com.zaltedex.parent.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.parent.R;
import com.zaltedex.parent.config.Constant;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ChatActivity extends AppCompatActivity {

    private ChatLayout mChatLayout;
    /**
     * Keeps this activity so the anonymous listeners below can start screens from it.
     */
    private Activity activity;
    // 聊天基本信息
    private ChatInfo mChatInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat);

        activity = this;

        // The launching intent must carry extras with a ChatInfo under Constant.CHAT_INFO, as
        // FriendProfileActivity supplies.
        mChatInfo = (ChatInfo) getIntent().getExtras().getSerializable(Constant.CHAT_INFO);
        mChatLayout = findViewById(R.id.chat_layout);
        mChatLayout.initDefault();
        mChatLayout.setChatInfo(mChatInfo);

        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // The popup is given the clicked position minus one, so a long press at position 3
                // targets index 2.
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // Avatar taps with no message attached are ignored.
                if (messageInfo == null) {
                    return;
                }
                // Only the sender id is filled in, so the profile screen receives a ChatInfo
                // rather than a ContactItemBean.
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setId(messageInfo.getFromUser());
                Intent intent = new Intent(activity, FriendProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("content", chatInfo);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice message still playing once the chat is no longer in front.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the chat layout leave the conversation as the screen is torn down.
        mChatLayout.exitChat();
    }
}
