// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.ListRow;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

/** The contacts screen: a title bar over the friend list. */
public class ContactLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final ContactListView contactListView;

    public ContactLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar);
        contactListView = new ContactListView(context);
        ListRow.addScrolling(this, contactListView);
    }

    public void initDefault() {
        titleBar.setTitle("通讯录", ITitleBarLayout.POSITION.MIDDLE);
        contactListView.loadDataSource(ContactListView.DataSource.FRIEND_LIST);
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public ContactListView getContactListView() {
        return contactListView;
    }
}
