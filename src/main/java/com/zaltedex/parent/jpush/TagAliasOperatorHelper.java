/*
 * A lazily created shared instance that passes alias requests on to JPush. Only a bean marked as
 * an alias action with action ACTION_SET reaches JPushInterface.setAlias. Any other bean is
 * dropped without a call or an error. The sequence number is passed through unchanged.
 */
package com.zaltedex.parent.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;

    private static TagAliasOperatorHelper theInstance;

    public static TagAliasOperatorHelper getInstance() {
        if (theInstance == null)
            theInstance = new TagAliasOperatorHelper();
        return theInstance;
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (bean.isAliasAction && bean.action == ACTION_SET)
            JPushInterface.setAlias(context, sequence, bean.alias);
    }
}
