/*
 * Shows the chat library's conversation list under a title bar. The left icon opens the contact
 * screen, the right icon shows or hides a popup menu, and tapping a conversation opens the chat
 * screen. onCreateView builds the view and wires all three listeners. startChatActivity turns the
 * tapped ConversationInfo into a ChatInfo and passes it as an extra under Constant.CHAT_INFO. The
 * Observer callback update is empty, so notifications have no effect.
 */
package com.zaltedex.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltedex.parent.R;
import com.zaltedex.parent.activity.im.ChatActivity;
import com.zaltedex.parent.activity.im.ContactActivity;
import com.zaltedex.parent.activity.im.Menu;
import com.zaltedex.parent.config.Constant;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.Observable;
import java.util.Observer;

public class IMFragment extends Fragment implements Observer {

    private Activity activity;
    private Menu mMenu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept in a field; the click listeners below use this reference
        // later, when they fire, instead of calling getActivity at that time.
        activity = this.getActivity();

        View view = inflater.inflate(R.layout.fragment_im, container, false);
        ConversationLayout conversationLayout = view.findViewById(R.id.conversation_layout);
        conversationLayout.initDefault();
        TitleBarLayout titleBarLayout = conversationLayout.findViewById(R.id.conversation_title);
        titleBarLayout.setTitle("家校通", ITitleBarLayout.POSITION.MIDDLE);
        titleBarLayout.getLeftGroup().setVisibility(View.VISIBLE);
        titleBarLayout.setLeftIcon(R.drawable.fx_contact_list_selected);
        titleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ContactActivity.class);
                activity.startActivity(intent);
            }
        });
        // The right group is made visible so the right-click listener set further down has
        // something to receive the tap.
        titleBarLayout.getRightGroup().setVisibility(View.VISIBLE);

        conversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                startChatActivity(conversationInfo);
            }
        });


        // The menu is created once per view and reused by every right-icon tap; the 2 is passed to
        // Menu as it stands.
        mMenu = new Menu(getActivity(), conversationLayout.getTitleBar(), 2);
        conversationLayout.getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles: a tap while the menu is showing hides it, the next one shows
                // it again.
                if (mMenu.isShowing()) {
                    mMenu.hide();
                } else {
                    mMenu.show();
                }
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void startChatActivity(ConversationInfo conversationInfo) {

        // For example, a group conversation gives a ChatInfo of type 2 that carries the
        // conversation's id, and its title as the chat name.
        ChatInfo chatInfo = new ChatInfo();
        // 2: group chat, 1: one-to-one chat
        chatInfo.setType(conversationInfo.isGroup() ? 2 : 1);
        chatInfo.setId(conversationInfo.getId());
        chatInfo.setChatName(conversationInfo.getTitle());

        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(Constant.CHAT_INFO, chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Empty body: an Observable this fragment is registered with changes nothing here.
     */
    @Override
    public void update(Observable o, Object arg) {

    }

}
