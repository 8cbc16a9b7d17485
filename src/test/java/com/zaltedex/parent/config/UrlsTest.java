/*
 * Checks Urls.MakeUserUrl. A relative path goes under SchoolDomainUrl, and an absolute URL, even
 * with an uppercase scheme, is kept with its own query. The URL gains the stored session as raw
 * JSON, app_info and device_info JSON, a value t, and sid. sid must equal the MD5 of t plus
 * Urls.TSidSalt, written as 32 lowercase hex digits. A null context is accepted.
 */
package com.zaltedex.parent.config;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import static org.junit.Assert.*;

/** Signed URLs. */
@RunWith(RobolectricTestRunner.class)
public class UrlsTest {
    @Test
    public void makeUserUrlPutsRelativeUrlsUnderTheSchoolAndSignsThem() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("session", "{\"user_id\":\"u1\"}").commit();
        Urls.SchoolDomainUrl = "https://school.example";

        String url = Urls.MakeUserUrl(RuntimeEnvironment.getApplication(), "home/index");
        assertTrue(url, url.startsWith("https://school.example/home/index?session="));
        Uri uri = Uri.parse(url);
        assertEquals("{\"user_id\":\"u1\"}", uri.getQueryParameter("session"));
        Map appInfo = (Map) JSON.parse(uri.getQueryParameter("app_info"));
        assertEquals("com.zaltedex.parent", appInfo.get("app_id"));
        assertEquals("30", appInfo.get("app_version"));
        assertEquals("android", ((Map) JSON.parse(uri.getQueryParameter("device_info"))).get("device_type"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((uri.getQueryParameter("t") + Urls.TSidSalt).getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as a positive number, and %032x pads leading zeros, so
        // a digest beginning 0x0f still yields 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), uri.getQueryParameter("sid"));

        // Parameters are joined with & after the existing query instead of adding a second ?.
        assertTrue(Urls.MakeUserUrl(null, "HTTP://other.example/p?x=1").startsWith("HTTP://other.example/p?x=1&session="));
    }
}
