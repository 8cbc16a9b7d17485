// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.IMData;
import com.tencent.qcloud.tim.uikit.component.ListRow;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

/** The conversations, a row each. */
public class ConversationListLayout extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    private OnItemClickListener listener;

    public ConversationListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void loadConversation() {
        removeAllViews();
        for (int i = 0; i < IMData.conversations.size(); i++) {
            final int position = i;
            final ConversationInfo info = IMData.conversations.get(i);
            View row = ListRow.make(getContext(), (info.isGroup() ? "[群] " : "") + info.getTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(v, position, info);
                }
            });
            addView(row);
        }
    }
}
