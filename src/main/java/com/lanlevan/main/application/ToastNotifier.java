/*
 * Shows each message as a short toast on the stored context and always reports it as handled.
 */
package com.lanlevan.main.application;

import android.content.Context;
import android.widget.Toast;

public class ToastNotifier extends MessageNotifier {
    
    public ToastNotifier(Context context) {
        super(context);
    }

    @Override
    public boolean show2(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        return true;
    }
}
