/*
 * Helpers for Robolectric tests: a polling wait that also runs queued main-thread work, a
 * depth-first search of a view tree for an exact text, and a local HTTPS server whose certificate
 * the JVM's default trust store names. The server helper changes JVM-wide system properties, so it
 * affects every later HTTPS connection in the same JVM.
 */
package com.zaltedex.parent;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.robolectric.Shadows.shadowOf;

public class TestSupport {
    /** Runs the main looper until the condition holds: ClientApi answers on the main thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds. The condition is checked before any sleep, so one already true
        // returns at once; otherwise each round sleeps 20 ms and then runs everything queued on
        // the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The view under root that shows exactly this text, or null. */
    public static View findText(View root, String text) {
        // The search is depth-first in child order and the first match wins, including root
        // itself; the text must match exactly, not just contain the string.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // The loop condition doubles as the type check, so a view that is not a ViewGroup is a
        // leaf.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A local HTTPS server for the school domain ("https://" + domain_url), with a certificate
     * that the JVM's default trust manager, and so ClientApi, accepts.
     */
    public static MockWebServer httpsServer() throws Exception {
        // A fresh self-signed certificate and key for localhost on each call.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("school", certificate.certificate());
        // Each call writes a new store holding only its own certificate, and the properties below
        // then name only the latest server's store.
        File trustStore = File.createTempFile("trust", ".jks");
        trustStore.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            // "changeit" protects the store and is repeated in the password property below; the
            // two must match.
            trusted.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        MockWebServer server = new MockWebServer();
        // false means the server answers HTTPS directly rather than acting as a tunnelling proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.start();
        return server;
    }
}
