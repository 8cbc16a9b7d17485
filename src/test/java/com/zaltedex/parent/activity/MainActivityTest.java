package com.zaltedex.parent.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltedex.parent.R;
import com.zaltedex.parent.config.CacheData;
import com.zaltedex.parent.config.Urls;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, and logging out from its home page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void loggedIn() {
        // Reset first so that getLoginUser shows only this test's login.
        TUIKit.unInit();
        // MainActivity builds the home URL from this static field.
        Urls.SchoolDomainUrl = "https://school.example";
        CacheData.instance().setInitialize(true);
        CacheData.instance().setPermissions_asked(true);
        CacheData.instance().saveSession("{\"user_id\":\"u1\",\"token\":\"tk\",\"im_sign\":\"sig\"}");
    }

    static ActivityController<MainActivity> open(int hasIm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("has_im", hasIm).putExtra("im_sdkid", 1400000001);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void homePageWithImTabTurnsGoesBackInHistoryThenFinishes() {
        ActivityController<MainActivity> controller = open(1);
        MainActivity activity = controller.get();
        assertEquals("u1", TUIKit.getLoginUser());
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The fragment order follows the order of the adds in onCreate: home first, then IM.
        PullWebFragment home = (PullWebFragment) fragments.get(0);
        ShadowWebView web = shadowOf(home.webView);
        assertTrue(web.getLastLoadedUrl().startsWith("https://school.example/?session="));

        assertTrue(fragments.get(1).isHidden());
        activity.findViewById(R.id.tab_im).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(fragments.get(1).isHidden());
        assertTrue(home.isHidden());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The list equals the old one, so the same fragment objects survive the rotation, with the
        // IM fragment still shown and its tab button still disabled.
        assertEquals(fragments, controller.get().getSupportFragmentManager().getFragments());
        assertFalse(fragments.get(1).isHidden());
        assertFalse(controller.get().findViewById(R.id.tab_im).isEnabled());
        activity.findViewById(R.id.tab_home).performClick();
        ShadowLooper.idleMainLooper();

        // With history to go back to, a finished page makes the fragment's own back button
        // visible.
        web.setCanGoBack(true);
        web.getWebViewClient().onPageFinished(home.webView, "https://school.example/page2");
        assertEquals(View.VISIBLE, home.backButton.getVisibility());
        home.backButton.performClick();
        activity.onBackPressed();
        // Two goBack calls: one from the fragment's button and one from the activity's back key
        // while home is visible.
        assertEquals(2, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // With no history left, the back key finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutImLinksOpenPagesAndLogoutReturnsToSplash() {
        MainActivity activity = open(0).get();
        assertNull(TUIKit.getLoginUser());
        assertEquals(View.GONE, activity.findViewById(R.id.main_tabs).getVisibility());
        PullWebFragment home = (PullWebFragment) activity.getSupportFragmentManager().getFragments().get(0);

        // A school link opens a new page with the session added to its URL instead of loading in
        // place.
        home.processUrl("https://school.example/notice");
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").startsWith("https://school.example/notice?session="));

        // has_im 0 skipped the IM login, so the kit is logged in directly before the logout link
        // is followed.
        TUIKit.login("u1", "sig");
        shadowOf(home.webView).getWebViewClient().shouldOverrideUrlLoading(home.webView, "action://logout");
        WebProActivityTest.assertLoggedOut(activity);
    }
}
