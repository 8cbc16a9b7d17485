package com.zaltedex.parent;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.alivc.player.AliVcMediaPlayer;
import com.zaltedex.parent.config.CacheData;

public class ParentApp extends Application {
    private static ParentApp instance;

    /**
     * instance is set only in onCreate, so instance() returns null until the application has been
     * created.
     */
    public static ParentApp instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化播放器
        AliVcMediaPlayer.init(getApplicationContext());
        instance = this;

        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(this);
        // the stored session and domain, for every start: a push or a restored screen too
        CacheData.instance().load(this);
    }

}
