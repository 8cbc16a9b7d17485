/*
 * Lists the IM blacklist, with a title bar whose left button closes the screen and whose right
 * group is hidden. Tapping an entry opens that contact's profile, passing the ContactItemBean
 * under the "content" extra. The list is loaded when the screen is created and again each time it
 * resumes.
 */
package com.zaltedex.parent.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.parent.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

public class BlackListActivity extends AppCompatActivity {
    private TitleBarLayout mTitleBar;
    private ContactListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_blacklist);
        init();
    }

    private void init() {
        mTitleBar = findViewById(R.id.black_list_titlebar);
        mTitleBar.setTitle(getResources().getString(R.string.blacklist), ITitleBarLayout.POSITION.LEFT);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.getRightGroup().setVisibility(View.GONE);
        mListView = findViewById(R.id.black_list);
        // onResume runs right after onCreate, so the list is loaded twice on first display.
        // Reloading on every resume refreshes the list when the user returns from a profile.
        mListView.loadDataSource(ContactListView.DataSource.BLACK_LIST);
        mListView.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                Intent intent = new Intent(BlackListActivity.this, FriendProfileActivity.class);
                // FriendProfileActivity reads "content" as a Serializable, so the bean is passed
                // whole.
                intent.putExtra("content", contact);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDataSource();
    }

    /**
     * Public, so the same reload that onResume uses can be called directly.
     */
    public void loadDataSource() {
        mListView.loadDataSource(ContactListView.DataSource.BLACK_LIST);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
