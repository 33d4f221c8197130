/*
 * Builds a loading box in code: a spinner above a message line on a dark panel, shown in an
 * untitled dialog window with a transparent background. setMessage changes the text at any time
 * after construction.
 */
package telromex.util.used.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载数据的Dialog：进度圈 + 提示信息，透明无标题
 */
public class LoadingDataDialog extends Dialog {
    private final TextView tv_message;

    public LoadingDataDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, so this comes first in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 16dp of panel padding; the message gets half of this as space above it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // ARGB colour: black with alpha 0xCC, so the panel is mostly opaque while the window
        // behind it is transparent.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        tv_message = new TextView(context);
        tv_message.setTextColor(Color.WHITE);
        tv_message.setPadding(0, padding / 2, 0, 0);
        layout.addView(tv_message);
        setContentView(layout);
    }

    /**
     * 更新提示信息
     */
    public void setMessage(String message) {
        tv_message.setText(message);
    }
}
