/*
 * Keeps one process-wide login session and a few flags saved in the default SharedPreferences, and
 * tells observers about changes. load parses the saved "session" JSON into a Session, points
 * Urls.SchoolDomainUrl at the saved domain and then installs the session. saveSession writes new
 * JSON and calls load, so the in-memory state follows what was stored. Installing a session whose
 * user id is not empty posts to a main-looper handler, which registers that id as the push alias.
 * The flag accessors read or write preferences on every call, so ParentApp's instance must already
 * exist.
 */
package com.zaltedex.parent.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.zaltedex.parent.ParentApp;
import com.zaltedex.parent.http.Session;
import com.zaltedex.parent.jpush.TagAliasOperatorHelper;
import com.tiger.libs.utils.LogUtil;

import java.util.Map;
import java.util.Observable;

public class CacheData extends Observable {
    /**
     * Created on the first instance() call and then shared by every caller.
     */
    private static CacheData theInstance;
    private Session session = null;
    /**
     * Raised by one for each alias request and passed as its sequence number, so each request
     * carries a distinct number.
     */
    private int jpush_sequence = 0;

    public Activity MainActivity = null;

    public static CacheData instance(){
        if (theInstance == null)
            theInstance = new CacheData();
        return theInstance;
    }

    /**
     * Rebuilds the Session from the "session" preference. Keys other than user_id, token and
     * im_sign are ignored, and when parsing yields null an empty Session is installed.
     */
    public void load(Context context){
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(context);
        String str_session = _sp.getString("session", "");
        Map m_session = (Map)JSON.parse(str_session);
        Session sess = new Session();
        if (m_session != null) {
            for (Object key : m_session.keySet()) {
                if ( ((String)key).equalsIgnoreCase("user_id"))
                    sess.setUser_id(m_session.get("user_id").toString());
                if ( ((String)key).equalsIgnoreCase("token"))
                    sess.setToken(m_session.get("token").toString());
                if ( ((String)key).equalsIgnoreCase("im_sign"))
                    sess.setIm_sign(m_session.get("im_sign").toString());
            }
        }

        LogUtil.i("initialize => "+getInitialize());
        LogUtil.i("permissions_asked => "+getPermissions_asked());
        LogUtil.i("domain_url => "+getDomain_url());
        LogUtil.i("user_id => "+sess.getUser_id());
        // Only whether the token and im_sign are present is logged, never their values.
        LogUtil.i("token => "+(sess.getToken() == null ? "null" : "***"));
        LogUtil.i("im_sign => "+(sess.getIm_sign() == null ? "null" : "***"));

        if ( getDomain_url().length()>0){
            Urls.SchoolDomainUrl = "https://"+ getDomain_url();
        }

        // Installed last, so the alias handler reads this new session through instance().
        sessionChanged(sess);
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so the
     * load call below already sees the new JSON.
     */
    public void saveSession(String json){
        LogUtil.i("[Save Session]");
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        SharedPreferences.Editor _sp_edit = _sp.edit();
        _sp_edit.putString("session", json);
        _sp_edit.apply();

        this.load(ParentApp.instance().getApplicationContext());
    }

    public Session getSession() {
        return session;
    }

    private void sessionChanged(Session session){
        LogUtil.i(String.format("setSession: %s", session.getUser_id()));
        this.session = session;

        // The alias is registered only for a non-empty user id. The handler runs later on the main
        // thread.
        if ( session.getUser_id().length()>0)
            handlerSetAlias.sendEmptyMessage(0);
    }

    /**
     * Returns false until a value has been stored, as getPermissions_asked does; getDomain_url
     * returns "" in that case.
     */
    public boolean getInitialize(){
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        return _sp.getBoolean("initialize", false);
    }

    public void setInitialize(boolean val){
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        SharedPreferences.Editor _sp_edit = _sp.edit();
        _sp_edit.putBoolean("initialize", val);
        _sp_edit.apply();
    }

    public String getDomain_url(){
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        return _sp.getString("domain_url", "");
    }

    public void setDomain_url(String val){
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        SharedPreferences.Editor _sp_edit = _sp.edit();
        _sp_edit.putString("domain_url", val);
        _sp_edit.apply();
    }

    public Boolean getPermissions_asked(){
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        return _sp.getBoolean("permissions_asked", false);
    }

    public void setPermissions_asked(Boolean val){
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        SharedPreferences.Editor _sp_edit = _sp.edit();
        _sp_edit.putBoolean("permissions_asked", val);
        _sp_edit.apply();
    }

    /**
     * Builds a set-alias request from the current user id with dashes replaced by underscores, so
     * "ab-12" becomes "ab_12". Any exception is caught and logged so it cannot crash the main
     * thread. Returning false lets Handler go on to its own handleMessage.
     */
    Handler handlerSetAlias = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
                bean.action = TagAliasOperatorHelper.ACTION_SET;
                jpush_sequence++;
                bean.alias = CacheData.instance().getSession().getUser_id().replace("-", "_");
                bean.isAliasAction = true;

                TagAliasOperatorHelper.getInstance().handleAction(ParentApp.instance().getApplicationContext(),
                        jpush_sequence, bean);
                LogUtil.i(String.format("JPUSH: SetAlias %s 成功", bean.alias));
            } catch (Exception e){
                e.printStackTrace();
                LogUtil.i(String.format("JPUSH: SetAlias 失败: %s", e.getMessage()));
            }
            return false;
        }
    });

    /* 以下是 observer */
    public static final int NOTIFICATION_REFRESH_PAGE = 0x0001;
    /**
     * setChanged must come first, because notifyObservers does nothing unless the object is marked
     * changed. Observers receive the boxed code, for example NOTIFICATION_REFRESH_PAGE.
     */
    public void notifyChanged(int what_changed){
        LogUtil.i(String.format("CacheData.notifyChanged, arg=%d", what_changed));
        setChanged();
        notifyObservers(Integer.valueOf(what_changed));
    }
}
