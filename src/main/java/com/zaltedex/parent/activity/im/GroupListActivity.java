/*
 * Shows the IM kit's list of the user's groups under a title bar whose left button closes the
 * screen. Tapping a group builds a ChatInfo for a group chat from that list item and opens
 * ChatActivity with it in the intent under Constant.CHAT_INFO. The title bar's right-hand group is
 * hidden, so the left button is its only action.
 */
package com.zaltedex.parent.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.parent.R;
import com.zaltedex.parent.config.Constant;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

public class GroupListActivity extends AppCompatActivity {
    private TitleBarLayout mTitleBar;
    private ContactListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_group_list);
        // init looks views up in the layout, so it must run after setContentView.
        init();
    }

    private void init() {
        mTitleBar = findViewById(R.id.group_list_titlebar);
        mTitleBar.setTitle(getResources().getString(R.string.group_list), ITitleBarLayout.POSITION.LEFT);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hides the whole right group of the title bar, not a single button.
        mTitleBar.getRightGroup().setVisibility(View.GONE);
        mListView = findViewById(R.id.group_list);
        // GROUP_LIST makes the kit fill the list with the user's groups rather than contacts.
        mListView.loadDataSource(ContactListView.DataSource.GROUP_LIST);
        mListView.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                ChatInfo chatInfo = new ChatInfo();
                // 2: group chat
                chatInfo.setType(2);
                // The group's id becomes the chat id, and its nickname becomes the chat title.
                chatInfo.setId(contact.getId());
                chatInfo.setChatName(contact.getNickname());
                Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
                intent.putExtra(Constant.CHAT_INFO, chatInfo);
                startActivity(intent);
            }
        });
    }
}
