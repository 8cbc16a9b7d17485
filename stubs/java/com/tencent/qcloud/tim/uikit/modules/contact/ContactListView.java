// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.IMData;
import com.tencent.qcloud.tim.uikit.component.ListRow;

import java.util.ArrayList;
import java.util.List;

/** A list of contacts: friends (after three fixed entries), the blacklist or the groups. */
public class ContactListView extends LinearLayout {
    public static class DataSource {
        public static final int FRIEND_LIST = 1;
        public static final int BLACK_LIST = 2;
        public static final int GROUP_LIST = 3;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    private OnItemClickListener listener;

    public ContactListView(Context context) {
        this(context, null);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void loadDataSource(int dataSource) {
        List<ContactItemBean> items = new ArrayList<>();
        if (dataSource == DataSource.FRIEND_LIST) {
            // positions 0, 1, 2: new contacts, group list, blacklist
            items.add(new ContactItemBean("", "新的联系人"));
            items.add(new ContactItemBean("", "群聊"));
            items.add(new ContactItemBean("", "黑名单"));
            items.addAll(IMData.friends);
        } else if (dataSource == DataSource.BLACK_LIST) {
            items.addAll(IMData.blacklist);
        } else if (dataSource == DataSource.GROUP_LIST) {
            items.addAll(IMData.groups);
        }

        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final ContactItemBean contact = items.get(i);
            View row = ListRow.make(getContext(), contact.getNickname());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(position, contact);
                }
            });
            addView(row);
        }
    }
}
