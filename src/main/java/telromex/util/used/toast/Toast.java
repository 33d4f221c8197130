/*
 * A thin wrapper around the platform toast that exposes only creation and show.
 */
package telromex.util.used.toast;

import android.content.Context;

/**
 * 包装android.widget.Toast
 */
public class Toast {
    private final android.widget.Toast toast;

    /**
     * Private, so instances come only from makeText.
     */
    private Toast(android.widget.Toast toast) {
        this.toast = toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }
}
