/*
 * Shows the IM contact list through the library's ContactLayout. The title bar's left group closes
 * the screen and its right group is hidden. Item clicks are routed by list position: the first
 * three rows are fixed entries and every later row is a contact whose profile is opened.
 */
package com.zaltedex.parent.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.parent.ParentApp;
import com.zaltedex.parent.R;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

public class ContactActivity extends AppCompatActivity {
    /**
     * Set in onCreate so the click listener can finish this screen.
     */
    private Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_contact);

        activity = this;

        ContactLayout layout = findViewById(R.id.contact_layout);
        layout.initDefault();

       /*
        * 修改标题栏
        * 注意ContactLayout类提供的getTitleBar只是提供TitleBarLayout类对象
        * 要获取leftGroup、centerGroup、rightGroup就要调用其对应的get方法，所以这里是getTitleBar().getLeftGroup()
        */
        layout.getTitleBar().getLeftGroup().setVisibility(View.VISIBLE);
        layout.getTitleBar().getRightGroup().setVisibility(View.GONE);
        layout.getTitleBar().getLeftGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        layout.getContactListView().setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                // Position 0 does nothing, position 1 opens group chats and position 2 opens the
                // blacklist. Position 3 or higher is treated as a contact, so position 5 opens
                // that contact's profile.
                if (position == 0) {
                } else if (position == 1) {
                    // 跳转群聊页面
                    Intent intent = new Intent(ParentApp.instance(), GroupListActivity.class);
                    // Screens are started through ParentApp.instance() instead of this activity.
                    // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                    // context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ParentApp.instance().startActivity(intent);
                } else if (position == 2) {
                    //跳转到黑名单页面
                    Intent intent = new Intent(ParentApp.instance(), BlackListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ParentApp.instance().startActivity(intent);
                } else {
                    Intent intent = new Intent(ParentApp.instance(), FriendProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The contact goes under "content", which FriendProfileActivity reads as a
                    // Serializable.
                    intent.putExtra("content", contact);
                    ParentApp.instance().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
