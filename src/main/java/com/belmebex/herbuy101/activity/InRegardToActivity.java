/*
 * Shows a static screen from its layout with a back image that closes the activity, and tints the
 * status bar with the title_home colour.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;

public class InRegardToActivity extends BaseActivity {
    private ImageView in_regard_to_return_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_regard_to);
        in_regard_to_return_back= (ImageView) findViewById(R.id.in_regard_to_return_back);
        // The back image only finishes this activity and sets no result for the caller.
        in_regard_to_return_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            InRegardToActivity.this.finish();
        }});
        // 得到通知栏的实例
        ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
        // 修改颜色
        notificationBar.setStateBarColor( getResources( ).getColor( R.color.title_home));
    }
}
