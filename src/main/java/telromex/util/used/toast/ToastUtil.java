/*
 * Keeps one shared instance bound to the application context and one reused Toast, so a new
 * message replaces the text of the Toast already showing. Calls from other threads are posted to
 * the main looper before the Toast is touched.
 */
package telromex.util.used.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 消息提示：共用一个Toast，后一条替换前一条；可在任意线程调用
 */
public class ToastUtil {
    private static ToastUtil toastUtil;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;

    private ToastUtil(Context context) {
        this.context = context;
    }

    /**
     * 获取对象（绑定ApplicationContext）
     */
    public static synchronized ToastUtil initToast(Context context) {
        Context app = context.getApplicationContext();
        // Contexts from any activity resolve to the same application context, so repeated calls
        // reuse the instance. synchronized guards the static field.
        if (toastUtil == null || toastUtil.context != app) {
            toastUtil = new ToastUtil(app);
        }
        return toastUtil;
    }

    /**
     * 显示消息，空消息不显示
     */
    public void showToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The handler belongs to the main looper, so the repeated call runs on the main
            // thread, passes the thread check and shows the text.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        if (toast == null) {
            // The Toast is created on the first message and reused for later ones through setText.
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * 显示字符串资源
     */
    public void showToast(int resId) {
        // The string is resolved on the calling thread; an empty resource string is then skipped
        // by the check above.
        showToast(context.getString(resId));
    }
}
