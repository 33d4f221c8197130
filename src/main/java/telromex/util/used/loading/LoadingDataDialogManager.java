/*
 * Wraps a LoadingDataDialog with a show/dismiss nesting counter, so overlapping loading operations
 * share one visible dialog. One of the init factories builds an instance, which creates the dialog
 * with a default or given message. Each show increments the counter and each dismiss decrements
 * it. The dialog appears only on the first show and hides only when the counter drops back to
 * zero. destroy releases the dialog.
 */
package telromex.util.used.loading;

import android.content.Context;

import telromex.util.used.R;
import telromex.util.used.log.Log;

/**
 * 显示加载数据的Dialog，按show/dismiss调用次数计数
 */
public class LoadingDataDialogManager {
    private final String TAG = LoadingDataDialogManager.class.getSimpleName();

    private LoadingDataDialog progressDialog;
    Context context;                    // 上下文
    Context context_Last;               // 上一个上下文
    private boolean isCancelable = true; // 是否可取消
    /**
     * Number of outstanding show calls; the dialog is visible while it is above 0, and dismiss
     * never lets it go below 0.
     */
    private int index = 0;

    private LoadingDataDialogManager(Context context, String loadingMsg) {
        this.context = context;
        if (!this.context.equals(context_Last)) {
            context_Last = this.context;
            index = 1;
            dismiss();
        }
        progressDialog = new LoadingDataDialog(context);
        if (loadingMsg == null) {
            // With no message given, the text_loadingdata string resource is used.
            progressDialog.setMessage(context.getString(R.string.text_loadingdata));
        } else {
            progressDialog.setMessage(loadingMsg);
        }
        progressDialog.setCancelable(isCancelable);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 获取isCancelable
     */
    public boolean isCancelable() {
        return isCancelable;
    }

    /**
     * 设置isCancelable
     *
     * @param isCancelable
     */

    public void setIsCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    /**
     * 获取对象<br>
     */
    public static LoadingDataDialogManager init(Context context) {
        return new LoadingDataDialogManager(context, null);
    }

    /**
     * 获取对象<br>
     * loadingMsg:指定Dialog显示信息<br>
     */
    public static LoadingDataDialogManager init(Context context, String loadingMsg) {
        return new LoadingDataDialogManager(context, loadingMsg);
    }

    /**
     * 获取对象<br>
     * resIdLoadingMsg:指定Dialog显示信息<br>
     */
    public static LoadingDataDialogManager init(Context context, int resIdLoadingMsg) {
        return new LoadingDataDialogManager(context, context.getResources().getString(resIdLoadingMsg));
    }

    /**
     * 销毁对象<br>
     */
    public void destroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // The counter is left unchanged here, so after destroy, show, update and dismiss only
            // log a warning.
            progressDialog = null;
        }
    }

    /**
     * 显示进度框<br>
     */
    public void show() {
        // Only the step from 0 to 1 actually shows the dialog; nested calls just count.
        if (index == 0) {
            if (progressDialog != null) {
                progressDialog.show();
            } else {
                Log.w(TAG, "progressDialog not init");
            }
        }
        index++;
    }

    /**
     * 动态更新显示信息
     *
     * @param msg
     */
    public void update(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        } else {
            Log.w(TAG, "progressDialog not init");
        }
    }

    /**
     * 隐藏进度框<br>
     */
    public void dismiss() {
        // Example: show, show gives 2; dismiss gives 1 with the dialog still shown; the next
        // dismiss hides it and resets to 0.
        if (index <= 1) {
            if (progressDialog != null) {
                // hide rather than dismiss keeps the dialog instance, so a later show can reuse
                // it.
                progressDialog.hide();
            } else {
                Log.w(TAG, "progressDialog not init");
            }
            index = 0;
        } else {
            index--;
        }
    }
}
