// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.base;

public interface ITitleBarLayout {
    enum POSITION {
        LEFT, MIDDLE, RIGHT
    }

    void setTitle(String title, POSITION position);
}
