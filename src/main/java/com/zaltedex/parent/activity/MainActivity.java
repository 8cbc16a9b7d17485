/*
 * Builds the main screen from a PullWebFragment that shows the school's root page with the user's
 * session added by Urls.MakeUserUrl. When the launching intent carries has_im == 1, it also logs
 * into the TUIKit chat kit and adds a hidden IMFragment with a two-button tab bar. Both fragments
 * share one container, so switching tabs only hides one fragment and shows the other, and each
 * keeps its state. While the home page is visible, the back key first walks that page's web
 * history. The activity stores itself in CacheData on every creation.
 */
package com.zaltedex.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zaltedex.parent.R;
import com.zaltedex.parent.config.CacheData;
import com.zaltedex.parent.config.Urls;
import com.zaltedex.parent.http.Session;
import com.tencent.qcloud.tim.uikit.TUIKit;

/**
 * The school home page; with has_im == 1 the IM kit is logged in and the conversation list is a
 * second tab beside it.
 */
public class MainActivity extends AppCompatActivity {

    private PullWebFragment homeFragment;
    private IMFragment imFragment;
    private Button tabHome;
    private Button tabIm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CacheData.instance().MainActivity = this;

        homeFragment = new PullWebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("current_url", Urls.MakeUserUrl(this, Urls.SchoolDomainUrl + "/"));
        homeFragment.setArguments(arguments);
        // One transaction adds both fragments and is committed only at the end, so the IM fragment
        // is already hidden when anything first appears.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, homeFragment);

        // A missing extra reads as 0, so without it neither IM nor the tab bar is set up and
        // tabHome, tabIm and imFragment stay null.
        if (getIntent().getIntExtra("has_im", 0) == 1) {
            Session session = CacheData.instance().getSession();
            // init must run before login; a missing im_sdkid reads as 0.
            TUIKit.init(getApplicationContext(), getIntent().getIntExtra("im_sdkid", 0));
            TUIKit.login(session.getUser_id(), session.getIm_sign());

            imFragment = new IMFragment();
            // The IM fragment starts hidden, which makes home the first tab.
            transaction.add(R.id.main_content, imFragment).hide(imFragment);

            tabHome = findViewById(R.id.tab_home);
            tabIm = findViewById(R.id.tab_im);
            View.OnClickListener tabListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any view other than tabIm selects the home tab.
                    showTab(v == tabIm);
                }
            };
            tabHome.setOnClickListener(tabListener);
            tabIm.setOnClickListener(tabListener);
            // Home is the current tab at start, so its button starts disabled, the same state
            // showTab(false) leaves.
            tabHome.setEnabled(false);
            findViewById(R.id.main_tabs).setVisibility(View.VISIBLE);
        }
        transaction.commit();
    }

    private void showTab(boolean im) {
        // showTab is reached only from the tab listener, which exists only when has_im == 1, so
        // imFragment and both buttons are set here.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (im) {
            transaction.hide(homeFragment).show(imFragment);
        } else {
            transaction.hide(imFragment).show(homeFragment);
        }
        transaction.commit();
        // the current tab is disabled, so it looks apart from the other
        tabHome.setEnabled(im);
        tabIm.setEnabled(!im);
    }

    @Override
    public void onBackPressed() {
        // On the IM tab the back key leaves the activity even if the hidden page still has
        // history.
        if (!homeFragment.isHidden() && homeFragment.isBackAvailable()) {
            homeFragment.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
