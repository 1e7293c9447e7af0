/*
 * Base for pluggable message display. Subclasses get a context and report from show2 whether they
 * handled a message.
 */
package com.lanlevan.main.application;

import android.content.Context;

public abstract class MessageNotifier {

    public Context context;

    public MessageNotifier(Context context) {
        this.context=context;
    }

    /**
     * 提示消息
     *
     * @param message
     * @return 是否处理
     */
    public abstract boolean show2(String message);
}
