/*
 * Tests the IM screens against the static lists in IMData, which imData() refills before every
 * test. Each test clicks rows found by their visible text through findText. It then follows the
 * started intent with next(), checks chat targets with chat(), and builds the next screen with
 * open(). Because the IMData lists are static, the fixture clears each one before adding, so no
 * test sees entries left by another.
 */
package com.zaltedex.parent.activity.im;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.zaltedex.parent.activity.MainActivity;
import com.zaltedex.parent.config.CacheData;
import com.zaltedex.parent.config.Constant;
import com.tencent.qcloud.tim.uikit.IMData;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.zaltedex.parent.TestSupport.findText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Conversations, contacts, groups, blacklist, profiles and chats. */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void imData() {
        // A saved session makes u1 the current user, so its own message is shown as sent.
        CacheData.instance().saveSession("{\"user_id\":\"u1\",\"im_sign\":\"sig\"}");
        IMData.conversations.clear();
        IMData.conversations.add(new ConversationInfo("G1", "三年级二班", true));
        IMData.conversations.add(new ConversationInfo("t1", "张老师", false));
        IMData.friends.clear();
        IMData.friends.add(new ContactItemBean("t1", "张老师"));
        IMData.friends.add(new ContactItemBean("t2", "李老师"));
        IMData.groups.clear();
        IMData.groups.add(new ContactItemBean("G1", "三年级二班"));
        IMData.blacklist.clear();
        IMData.blacklist.add(new ContactItemBean("b1", "陌生人"));
        IMData.messages.clear();
        // messagesOf gives the message list for one peer; here t1's chat holds one message each
        // way.
        IMData.messagesOf("t1").add(new MessageInfo("t1", "你好"));
        IMData.messagesOf("t1").add(new MessageInfo("u1", "老师好"));
    }

    /**
     * Some screens start activities through the application context rather than the activity, so
     * both shadows are checked; the result is null if neither started anything.
     */
    private Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    /**
     * Fails unless the intent targets ChatActivity, and returns the ChatInfo it carries under
     * Constant.CHAT_INFO.
     */
    private static ChatInfo chat(Intent intent) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return (ChatInfo) intent.getSerializableExtra(Constant.CHAT_INFO);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Works only for rows laid out as direct children of the list view.
     */
    private static View row(View list, int position) {
        return ((ViewGroup) list).getChildAt(position);
    }

    @Test
    public void conversationListOpensChatsContactsAndMenu() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("has_im", 1).putExtra("im_sdkid", 7));
        // With has_im=1, the conversation list sits in the second fragment.
        View view = main.getSupportFragmentManager().getFragments().get(1).getView();
        assertNotNull(findText(view, "家校通"));

        // Group conversations are labelled with a "[群] " prefix. They open chats of type 2, while
        // single chats have type 1 and carry the peer's name.
        findText(view, "[群] 三年级二班").performClick();
        ChatInfo group = chat(next(main));
        assertEquals(2, group.getType());
        assertEquals("G1", group.getId());
        findText(view, "张老师").performClick();
        ChatInfo single = chat(next(main));
        assertEquals(1, single.getType());
        assertEquals("张老师", single.getChatName());

        ViewGroup titleBar = view.findViewById(com.zaltedex.parent.R.id.conversation_title);
        // The title bar's first child opens contacts, and its third child opens the popup menu.
        titleBar.getChildAt(0).performClick();
        assertEquals(ContactActivity.class.getName(), next(main).getComponent().getClassName());

        titleBar.getChildAt(2).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        findText(shadowOf(app).getLatestPopupWindow().getContentView(), "群聊").performClick();
        assertEquals(GroupListActivity.class.getName(), next(main).getComponent().getClassName());
        // The menu button toggles the popup, so after it reopens, a second click closes it.
        titleBar.getChildAt(2).performClick();
        titleBar.getChildAt(2).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void contactsOpenGroupsBlacklistAndProfiles() {
        ContactActivity contacts = open(ContactActivity.class, new Intent(app, ContactActivity.class));
        // The list is the parent of the "新的联系人" row. Row 0 starts nothing, row 1 opens groups, row
        // 2 opens the blacklist, and row 4 opens the profile of friend t2.
        View list = (View) findText(screen(contacts), "新的联系人").getParent();
        row(list, 0).performClick();
        assertNull(next(contacts));
        row(list, 1).performClick();
        GroupListActivity groups = open(GroupListActivity.class, next(contacts));
        findText(screen(groups), "三年级二班").performClick();
        assertEquals("G1", chat(next(groups)).getId());

        row(list, 2).performClick();
        ActivityController<BlackListActivity> blacklist = Robolectric.buildActivity(BlackListActivity.class, next(contacts)).setup();
        findText(screen(blacklist.get()), "陌生人").performClick();
        // A blacklisted entry opens a screen that gets the ContactItemBean under "content".
        assertEquals("b1", ((ContactItemBean) next(blacklist.get()).getSerializableExtra("content")).getId());
        IMData.blacklist.add(new ContactItemBean("b2", "推销员"));
        // The blacklist is rebuilt from IMData on resume, so an entry added while paused appears
        // afterwards.
        blacklist.pause().resume();
        assertNotNull(findText(screen(blacklist.get()), "推销员"));
        ((View) findText(screen(blacklist.get()), "黑名单").getParent()).performClick();
        assertTrue(blacklist.get().isFinishing());

        row(list, 4).performClick();
        FriendProfileActivity profile = open(FriendProfileActivity.class, next(contacts));
        // The profile shows the name and "ID: " plus the id on two lines, and its send button
        // opens a single chat with that friend.
        assertNotNull(findText(screen(profile), "李老师\nID: t2"));
        findText(screen(profile), "发送消息").performClick();
        ChatInfo info = chat(next(profile));
        assertEquals(1, info.getType());
        assertEquals("t2", info.getId());
        assertEquals("李老师", info.getChatName());

        ((ViewGroup) findText(screen(contacts), "通讯录").getParent()).getChildAt(0).performClick();
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void chatShowsMessagesMenuAndSenderProfileAndExits() {
        ChatInfo info = new ChatInfo();
        info.setType(1);
        info.setId("t1");
        info.setChatName("张老师");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(Constant.CHAT_INFO, info)).setup();
        View screen = screen(controller.get());
        assertNotNull(findText(screen, "张老师"));

        ((View) findText(screen, "老师好").getParent()).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertNull(findText(screen, "老师好"));

        // The sender label, the id in brackets, opens that sender's profile.
        findText(screen, "[t1]").performClick();
        FriendProfileActivity profile = open(FriendProfileActivity.class, next(controller.get()));
        assertNotNull(findText(screen(profile), "张老师\nID: t1"));

        // Pausing must stop audio playback first, and destroying must clear IMData.currentChat.
        controller.pause();
        assertEquals("stopPlay", ShadowLog.getLogsForTag("AudioPlayer").get(0).msg);
        controller.stop().destroy();
        assertNull(IMData.currentChat);
    }
}
