/*
 * Maps a network error code to a short Toast shown through the application context, so it can be
 * called without an Activity at hand. Code 0 shows the caller's own message, each listed HTTP
 * status shows its matching net_error_* string resource, and any other value shows the generic
 * net_error text.
 */
package com.lanlevan.main.libs;

import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.App;

/**
 * 按网络错误码弹出对应的Toast提示
 */
public class ToastManager {

    /**
     * msg is read only when netCode is 0; for every other code the resource text is shown and msg
     * is ignored.
     */
    public static void showNetErrorToast(final int netCode, String msg) {
        // Each branch builds a new Toast, so rapid calls queue separate toasts rather than
        // replacing the one already on screen.
        switch (netCode) {
            case 0:

                Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
                break;
            case 400:
                Toast.makeText(App.getAppContext(), R.string.net_error_400, Toast.LENGTH_SHORT).show();
                break;
            case 401:
                Toast.makeText(App.getAppContext(), R.string.net_error_401, Toast.LENGTH_SHORT).show();
                break;
            case 403:
                Toast.makeText(App.getAppContext(), R.string.net_error_403, Toast.LENGTH_SHORT).show();
                break;
            case 404:
                Toast.makeText(App.getAppContext(), R.string.net_error_404, Toast.LENGTH_SHORT).show();
                break;
            case 405:
                Toast.makeText(App.getAppContext(), R.string.net_error_405, Toast.LENGTH_SHORT).show();
                break;
            case 406:
                Toast.makeText(App.getAppContext(), R.string.net_error_406, Toast.LENGTH_SHORT).show();
                break;
            case 407:
                Toast.makeText(App.getAppContext(), R.string.net_error_407, Toast.LENGTH_SHORT).show();
                break;
            case 410:
                Toast.makeText(App.getAppContext(), R.string.net_error_410, Toast.LENGTH_SHORT).show();
                break;
            case 412:
                Toast.makeText(App.getAppContext(), R.string.net_error_412, Toast.LENGTH_SHORT).show();
                break;
            case 414:
                Toast.makeText(App.getAppContext(), R.string.net_error_414, Toast.LENGTH_SHORT).show();
                break;
            case 417:
                Toast.makeText(App.getAppContext(), R.string.net_error_417, Toast.LENGTH_SHORT).show();
                break;
            case 500:
                Toast.makeText(App.getAppContext(), R.string.net_error_500, Toast.LENGTH_SHORT).show();
                break;
            case 501:
                Toast.makeText(App.getAppContext(), R.string.net_error_501, Toast.LENGTH_SHORT).show();
                break;
            case 502:
                Toast.makeText(App.getAppContext(), R.string.net_error_502, Toast.LENGTH_SHORT).show();
                break;
            case 504:
                Toast.makeText(App.getAppContext(), R.string.net_error_504, Toast.LENGTH_SHORT).show();
                break;

            // Codes not listed above land here, e.g. 503, 408 or 409 all show the same generic
            // net_error text, as does any negative value.
            default:
                Toast.makeText(App.getAppContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
